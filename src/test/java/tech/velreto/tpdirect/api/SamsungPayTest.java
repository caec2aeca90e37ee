/*
 * Covers TPDSamsungPay against the SamsungPay class that the base resets. Tests set SamsungPay's
 * readiness, cards and cancel flag, then check the availability callback and the prime or failure
 * status. A prime exists only if the SDK sent the payment data to the GatewayStub.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import org.junit.Test;

import java.util.Map;

import gateway.GatewayStub;
import tech.velreto.tpdirect.StubTestBase;
import tech.velreto.tpdirect.callback.dto.TPDCardDto;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;

/**
 * Samsung Pay, from the readiness check through the payment sheet to a prime.
 */
public class SamsungPayTest extends StubTestBase {
    /**
     * Slots 0 to 2 hold the prime or status, the card info and the card.
     */
    private final Object[] answer = new Object[4];

    /**
     * Registers the device first, then builds a merchant that accepts only Visa and MasterCard.
     */
    private TPDSamsungPay samsungPay() {
        initSdk(APP_KEY);
        TPDMerchant merchant = new TPDMerchant();
        merchant.setMerchantName("Velreto Shop");
        merchant.setSamsungMerchantId("SM-1");
        merchant.setCurrencyCode("TWD");
        merchant.setSupportedNetworks(new TPDCard.CardType[]{TPDCard.CardType.Visa, TPDCard.CardType.MasterCard});
        return new TPDSamsungPay(context, "service-1", merchant);
    }

    private Object pay(TPDSamsungPay samsungPay, String totalAmount) {
        answer[0] = null;
        // Success fills three slots, failure only the status; await ends on either.
        samsungPay.getPrime("100", "60", "5", totalAmount, (prime, cardInfo, reference, card) -> {
            answer[0] = prime;
            answer[1] = cardInfo;
            answer[2] = card;
        }, (status, msg) -> answer[0] = status);
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void readyWalletPaysThroughTheSheetForAPrime() {
        SamsungPay.setReady(true);
        SamsungPay.addCard(SpaySdk.Brand.VISA, "1111");
        TPDSamsungPay samsungPay = samsungPay();
        samsungPay.isSamsungPayAvailable((ready, msg) -> answer[0] = ready);
        await(() -> answer[0] != null);
        assertEquals(true, answer[0]);

        Object prime = pay(samsungPay, "165");
        GatewayStub.Request request = stub.received("/tpc/samsung-pay/get-prime-mobile").get(0);
        assertEquals(GatewayStub.digest("prime", request.path, request.body), prime);
        assertEquals("SM-1", request.json.get("samsung_merchant_id"));
        Map<?, ?> token = (Map<?, ?>) request.json.get("pay_token_data");
        // The amount "165" goes into the token as 165.0, after the merchant id and currency:
        // "SM-1:TWD:165.0".
        assertEquals(GatewayStub.digest("SM-1:TWD:165.0"), token.get("data"));
        assertEquals("1111", ((TPDCardInfoDto) answer[1]).getLastFour());
        assertEquals(TPDCard.CardType.Visa.getValue(), ((TPDCardInfoDto) answer[1]).getCardType());
        assertEquals("1111", ((TPDCardDto) answer[2]).getLastFour());
    }

    @Test
    public void walletNotSetUpIsNotReadyAndAsksForActivation() {
        // setReady is not called here, so the wallet reports not ready.
        samsungPay().isSamsungPayAvailable((ready, msg) -> {
            answer[0] = ready;
            answer[1] = msg;
        });
        await(() -> answer[0] != null);
        assertEquals(false, answer[0]);
        assertEquals("ERROR_SPAY_SETUP_NOT_COMPLETED", answer[1]);
        // The not-ready path also asks the wallet to activate itself.
        assertTrue(SamsungPay.getAsked().contains("activateSamsungPay"));
    }

    @Test
    public void walletErrorsMapToTheirCodes() {
        SamsungPay.setReady(true);
        SamsungPay.addCard(SpaySdk.Brand.DISCOVER, "2222");
        TPDSamsungPay samsungPay = samsungPay();
        // "16,5" fails as 88004, and the DISCOVER card, which is outside the supported networks,
        // gives 88011.
        assertEquals(88004, pay(samsungPay, "16,5"));
        assertEquals(88011, pay(samsungPay, "165"));

        SamsungPay.addCard(SpaySdk.Brand.MASTERCARD, null);
        // After a MASTERCARD with a null last four is added, the test expects 88004.
        assertEquals(88004, pay(samsungPay, "165"));

        SamsungPay.setUserCancels(true);
        assertEquals(88012, pay(samsungPay, "165"));
        // None of these failures sends a request to the gateway.
        assertTrue(stub.received("/tpc/samsung-pay/get-prime-mobile").isEmpty());
    }
}
