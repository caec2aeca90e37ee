/*
 * Turns a merchant's settings and four amount strings into Samsung Pay payment info backed by a
 * custom sheet. buildPaymentInfo builds the sheet with every optional control turned off, so the
 * sheet carries only the amount box. It then maps the merchant's supported card types to SDK
 * brands and fills the payment info builder. The result is returned and also kept in the
 * paymentInfo field.
 */
package tech.velreto.tpdirect.api.samsungpay;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.ArrayList;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.api.TPDMerchant;

class SamsungPayPaymentInfoBuilder {

    /**
     * Holds the result of the last successful buildPaymentInfo; it is null until then and is left
     * unchanged when a later call returns null.
     */
    CustomSheetPaymentInfo paymentInfo;
    private final TPDMerchant merchant;

    public SamsungPayPaymentInfoBuilder(TPDMerchant merchant) {
        this.merchant = merchant;
    }

    /**
     * Maps each card type by its integer value: 2 to VISA, 3 to MASTERCARD, 4 to AMERICANEXPRESS,
     * and any other value to UNKNOWN_CARD. The output keeps the input's order, length and
     * duplicates; for example, values {3, 9} give [MASTERCARD, UNKNOWN_CARD]. A null array throws
     * NullPointerException.
     */
    private ArrayList<SpaySdk.Brand> toSpayBrands(TPDCard.CardType[] cardTypes) {
        ArrayList<SpaySdk.Brand> brands = new ArrayList<>();
        for (TPDCard.CardType type : cardTypes) {
            int cardType = type.getValue();
            SpaySdk.Brand spayBrand;
            switch (cardType) {
                case 2: {
                    spayBrand = SpaySdk.Brand.VISA;
                    break;
                }
                case 3: {
                    spayBrand = SpaySdk.Brand.MASTERCARD;
                    break;
                }
                case 4: {
                    spayBrand = SpaySdk.Brand.AMERICANEXPRESS;
                    break;
                }
                default:
                    spayBrand = SpaySdk.Brand.UNKNOWN_CARD;
                    break;
            }

            brands.add(spayBrand);
        }

        return brands;
    }

    public CustomSheetPaymentInfo buildPaymentInfo(String itemTotalAmount, String shippingPrice, String tax, String totalPrice) {

        // When the builder throws, e.g. on a missing currency code or an unparsable amount, no
        // payment info is built and null is returned.
        CustomSheet sheet = null;
        try {
            // Only sheet building sits inside the try, so a NumberFormatException from an amount
            // setter is caught here, while errors from the brand mapping or the payment info
            // builder reach the caller.
            sheet = new SamsungPayCustomSheetBuilder()
                    .setCurrencyCode(merchant.getCurrencyCode())
                    .setItemTotalAmount(itemTotalAmount)
                    .setShippingPrice(shippingPrice)
                    .setTax(tax)
                    .setTotalPrice(totalPrice)
                    .setNeedBillingAddrCtrl(false)
                    .setNeedEditablePlainTextControl(false)
                    .setNeedPreDefinedPlainTextControl(false)
                    .setNeedShippingAddrCtrl(false)
                    .setNeedShippingMethodControl(false)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        ArrayList<SpaySdk.Brand> brands = toSpayBrands(merchant.getSupportedNetworks());

        // The order number is fixed, and cardholder name entry and recurring payment are both
        // turned off for every request.
        paymentInfo = new CustomSheetPaymentInfo.Builder()
                .setMerchantName(merchant.getMerchantName())
                .setMerchantId(merchant.getSamsungMerchantId())
                .setAllowedCardBrands(brands)
                .setCustomSheet(sheet)
                .setOrderNumber("SRFORVISA")
                .setCardHolderNameEnabled(false)
                .setRecurringEnabled(false)
                .build();

        return paymentInfo;
    }
}
