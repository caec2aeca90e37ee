/*
 * Covers primes from TPDCard, TPDCcv and TPDGooglePay. Each test calls getPrime with callbacks
 * that write into one-element arrays, then waits for the GatewayStub answer. It compares the prime
 * with the GatewayStub digest of the request it recorded. Failures checked with no await are
 * reported before getPrime returns.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

import gateway.GatewayStub;
import tech.velreto.tpdirect.StubTestBase;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;

/**
 * Card, CCV and Google Pay primes, and the failures that they rest on.
 */
public class CardPrimeTest extends StubTestBase {
    /**
     * Arrays stand in for locals because a lambda cannot assign a captured local.
     */
    private final String[] prime = new String[1];
    private final TPDCardInfoDto[] cardInfo = new TPDCardInfoDto[1];
    /**
     * Slot 0 holds the status and slot 1 the message.
     */
    private final Object[] failure = new Object[2];
    private final TPDGetPrimeFailureCallback onFailure = (status, msg) -> {
        failure[0] = status;
        failure[1] = msg;
    };

    private static String dueYear() {
        // Adds three years so the date is not expired, and keeps the last two digits to match the
        // two-digit year field.
        return String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 3) % 100);
    }

    /**
     * Clears prime and failure so awaitAnswer waits for this call only; cardInfo is not cleared.
     * The buffers are returned so callers can check the SDK wiped them.
     */
    private StringBuffer[] getCardPrime(String number, String month, String year, String ccv) {
        prime[0] = null;
        failure[0] = null;
        StringBuffer[] fields = {new StringBuffer(number), new StringBuffer(month), new StringBuffer(year), new StringBuffer(ccv)};
        new TPDCard(context, fields[0], fields[1], fields[2], fields[3]).getPrime((p, info) -> {
            prime[0] = p;
            cardInfo[0] = info;
        }, onFailure);
        return fields;
    }

    private void awaitAnswer() {
        await(() -> prime[0] != null || failure[0] != null);
    }

    @Test
    public void cardPrimeIsTheGatewaysAnswerToTheCardWithItsDueDateAsYYYYMM() {
        initSdk(APP_KEY);
        getCardPrime("4242424242424242", "3", dueYear(), "123");
        awaitAnswer();
        GatewayStub.Request request = stub.received("/tpc/directpay/getprimeforapp").get(0);
        // The month "3" is sent as "03" after a four-digit year, so two-digit year 28 with month 3
        // gives "202803".
        assertEquals("20" + dueYear() + "03", request.json.get("cardduedate"));
        assertEquals(TPDSetup.getInstance(context).getRbaDeviceId(), request.json.get("device_id"));
        // The prime must be the GatewayStub digest of the exact path and body it got, which shows
        // it came from the gateway answer.
        assertEquals(GatewayStub.digest("prime", request.path, request.body), prime[0]);
        // The BIN is the number's first six digits and the last four are its tail.
        assertEquals("424242", cardInfo[0].getBincode());
        assertEquals("4242", cardInfo[0].getLastFour());
        assertEquals(TPDCard.CardType.Visa.getValue(), cardInfo[0].getCardType());
    }

    @Test
    public void invalidCardOrOfflineWipesTheFourBuffers() {
        initSdk(APP_KEY);
        // This number differs from the accepted one only in its last digit.
        StringBuffer[] fields = getCardPrime("4242424242424241", "3", dueYear(), "123");
        // Asserted with no await, so the failure callback ran before getPrime returned.
        assertEquals(88004, failure[0]);
        for (StringBuffer field : fields) assertEquals("", field.toString());

        fields = getCardPrime("4242424242424242", "13", dueYear(), "123");
        assertEquals(88004, failure[0]);

        goOffline();
        fields = getCardPrime("4242424242424242", "3", dueYear(), "123");
        // Offline gives status -3, and the next assertion shows nothing reached the gateway.
        assertEquals(-3, failure[0]);
        for (StringBuffer field : fields) assertEquals("", field.toString());
        assertTrue(stub.received("/tpc/directpay/getprimeforapp").isEmpty());
    }

    @Test
    public void gatewayRefusalAndServerDownReachTheFailureCallback() {
        // The device registers with a key that the GatewayStub refuses.
        initSdk("not-the-merchants-key");
        // An empty CCV still sends a request, since the answer below comes from the gateway.
        getCardPrime("4242424242424242", "3", dueYear(), "");
        awaitAnswer();
        assertEquals(2, failure[0]);
        assertEquals("Invalid app key", failure[1]);

        // With the server stopped the request fails locally, giving status 1005 and no prime.
        stub.stop();
        getCardPrime("4242424242424242", "3", dueYear(), "");
        awaitAnswer();
        assertEquals(1005, failure[0]);
        assertTrue(((String) failure[1]).startsWith("Local connection exception"));
        assertNull(prime[0]);
    }

    @Test
    public void ccvPrimeChecksTheLengthByCardType() {
        initSdk(APP_KEY);
        // Three digits fail at once for AmericanExpress; four digits are sent, as the next call
        // shows.
        new TPDCcv(context, new StringBuffer("123"), TPDCard.CardType.AmericanExpress).getPrime(p -> prime[0] = p, onFailure);
        assertEquals(88004, failure[0]);
        assertNull(prime[0]);

        new TPDCcv(context, new StringBuffer("1234"), TPDCard.CardType.AmericanExpress).getPrime(p -> prime[0] = p, onFailure);
        await(() -> prime[0] != null);
        GatewayStub.Request request = stub.received("/tpc/direct-pay/ccv/get-prime").get(0);
        assertEquals("1234", request.json.get("ccv"));
        assertEquals(GatewayStub.digest("prime", request.path, request.body), prime[0]);
    }

    @Test
    public void googlePayPrimeReadsBothTokenShapes() {
        initSdk(APP_KEY);
        // The flat token carries the three fields at top level; the signed one carries them inside
        // signedMessage, a JSON string, next to signature and protocolVersion.
        String flat = "{\"ephemeralPublicKey\":\"key1\",\"encryptedMessage\":\"msg1\",\"tag\":\"tag1\"}";
        String signed = "{\"signature\":\"sig\",\"protocolVersion\":\"ECv2\",\"signedMessage\":"
                + "\"{\\\"ephemeralPublicKey\\\":\\\"key2\\\",\\\"encryptedMessage\\\":\\\"msg2\\\",\\\"tag\\\":\\\"tag2\\\"}\"}";
        TPDGooglePay googlePay = new TPDGooglePay(context);
        for (String token : new String[]{flat, signed}) {
            prime[0] = null;
            googlePay.getPrime(token, (p, info) -> {
                prime[0] = p;
                cardInfo[0] = info;
            }, onFailure);
            awaitAnswer();
            assertEquals(4, cardInfo[0].getLastFour().length());
        }
        // Index 1 is the request for the signed token, which also set prime[0] last.
        GatewayStub.Request second = stub.received("/tpc/google-pay/get-prime").get(1);
        assertEquals(GatewayStub.digest("prime", second.path, second.body), prime[0]);
        // The request carries the inner message's fields and keeps the outer signature.
        assertTrue(second.body.contains("\"encryptedMessage\":\"msg2\""));
        assertTrue(second.body.contains("\"signature\":\"sig\""));
        assertTrue(stub.received("/tpc/google-pay/get-prime").get(0).body.contains("\"encryptedMessage\":\"msg1\""));

        // A token that is not JSON fails with 88004 before getPrime returns.
        googlePay.getPrime("not a token", (p, info) -> prime[0] = p, onFailure);
        assertEquals(88004, failure[0]);
    }
}
