/*
 * Stand-in for the Samsung Pay SDK and wallet app (com.samsung.android.sdk.samsungpay.v2), which no
 * registry serves: only the members that the SDK calls. Not shipped in the jar.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * The payment sheet of the stand-in wallet: the user picks the first card whose brand the
 * payment allows, and pays.
 */
public class PaymentManager {
    private CustomSheet sheet;

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    public interface CardInfoListener {
        void onResult(java.util.List<CardInfo> cardInfoList);

        void onFailure(int errorCode, Bundle errorData);
    }

    public interface CustomSheetTransactionInfoListener {
        void onCardInfoUpdated(CardInfo selectedCardInfo, CustomSheet customSheet);

        void onSuccess(CustomSheetPaymentInfo info, String paymentCredential, Bundle extraPaymentData);

        void onFailure(int errorCode, Bundle errorData);
    }

    public void requestCardInfo(Bundle data, CardInfoListener listener) {
        listener.onResult(new ArrayList<>(SamsungPay.getCards()));
    }

    public void updateSheet(CustomSheet customSheet) {
        sheet = customSheet;
    }

    public void startInAppPayWithCustomSheet(CustomSheetPaymentInfo info, CustomSheetTransactionInfoListener listener) {
        if (!SamsungPay.isReady()) {
            listener.onFailure(SamsungPay.ERROR_SPAY_SETUP_NOT_COMPLETED, new Bundle());
            return;
        }
        CardInfo card = null;
        for (CardInfo candidate : SamsungPay.getCards()) {
            if (info.getAllowedCardBrands().contains(candidate.getBrand())) {
                card = candidate;
                break;
            }
        }
        if (card == null) {
            listener.onFailure(SamsungPay.ERROR_NO_ALLOWED_CARD, new Bundle());
            return;
        }
        sheet = info.getCustomSheet();
        listener.onCardInfoUpdated(card, sheet);
        if (SamsungPay.isUserCancelling()) {
            listener.onFailure(SamsungPay.ERROR_USER_CANCELED, new Bundle());
            return;
        }
        try {
            listener.onSuccess(info, credential(card, info), new Bundle());
        } catch (Exception e) {
            listener.onFailure(SamsungPay.ERROR_NO_ALLOWED_CARD, new Bundle());
        }
    }

    /**
     * The card's brand and last four, and 3DS data derived from the sheet's total and the
     * merchant.
     */
    private String credential(CardInfo card, CustomSheetPaymentInfo info) throws Exception {
        AmountBoxControl amount = (AmountBoxControl) sheet.getSheetControl("amountControlId");
        String paid = info.getMerchantId() + ":" + amount.getCurrencyCode() + ":" + amount.getAmountTotal();
        StringBuilder data = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(paid.getBytes(StandardCharsets.UTF_8))) {
            data.append(String.format("%02x", b));
        }
        JSONObject threeDS = new JSONObject().put("type", "S").put("version", "100").put("data", data.toString());
        JSONObject credential = new JSONObject()
                .put("payment_card_brand", card.getBrand().name())
                .put("3DS", threeDS);
        if (card.getLastFour() != null) credential.put("payment_last4_fpan", card.getLastFour());
        return credential.toString();
    }
}
