/*
 * Checks the redirect wallets TPDLinePay, TPDJkoPay and TPDEasyWallet through three steps.
 * getPrime sends the merchant return address to the gateway. redirectWithUrl starts an ACTION_VIEW
 * activity. The parse step reads the return URI and confirms it with the gateway. Return URIs that
 * fail the check are rejected before a request is sent, and assertConfirmed checks the ids derived
 * from the confirm.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import gateway.GatewayStub;
import tech.velreto.tpdirect.StubTestBase;
import tech.velreto.tpdirect.callback.TPDEasyWalletResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDJkoPayResultListener;
import tech.velreto.tpdirect.callback.TPDLinePayResultListener;

/**
 * LINE Pay, JKO Pay and Easy Wallet: the prime, the redirect, and the confirm of the
 * return URI.
 */
public class RedirectWalletTest extends StubTestBase {
    /**
     * Slot 0 takes a prime, a result or a status; the failure callback records only the status.
     */
    private final Object[] answer = new Object[2];
    private final TPDGetPrimeFailureCallback onFailure = (status, msg) -> answer[0] = status;

    private void awaitAnswer() {
        await(() -> answer[0] != null);
    }

    private TPDLinePayResultListener linePayListener() {
        return new TPDLinePayResultListener() {
            public void onParseSuccess(TPDLinePayResult result) {
                answer[0] = result;
            }

            public void onParseFail(int status, String msg) {
                answer[0] = status;
            }
        };
    }

    /**
     * Robolectric records started activities on the shadow application, so the next one is the
     * intent redirectWithUrl sent.
     */
    private void assertRedirects(Runnable redirect, String url) {
        redirect.run();
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    /**
     * The trade and bank ids are 20-character GatewayStub digests of the path and the trade value;
     * the order number is compared as given.
     */
    private void assertConfirmed(TPDPaymentResult result, String path, String trade, String order) {
        assertEquals(0, result.getStatus());
        assertEquals(GatewayStub.digest("trade", path, trade).substring(0, 20), result.getRecTradeId());
        assertEquals(GatewayStub.digest("bank", path, trade).substring(0, 20), result.getBankTransactionId());
        assertEquals(order, result.getOrderNumber());
    }

    @Test
    public void linePayGivesAPrimeRedirectsAndConfirms() throws Exception {
        initSdk(APP_KEY);
        // With versionCode 230 the app counts as available; the next test shows 229 does not.
        install("jp.naver.line.android", 230);
        assertTrue(TPDLinePay.isLinePayAvailable(context));
        TPDLinePay linePay = new TPDLinePay(context, "myshop://linepay");
        linePay.getPrime(prime -> answer[0] = prime, onFailure);
        awaitAnswer();
        GatewayStub.Request request = stub.received("/tpc/line-pay/get-prime").get(0);
        assertEquals(GatewayStub.digest("prime", request.path, request.body), answer[0]);
        // The prime answer also sets TPDSetup's cs key, which must match the GatewayStub's cs_key
        // digest of the request body.
        assertEquals(GatewayStub.digest("cs_key", request.body), TPDSetup.getInstance(context).getCsKey());
        assertEquals("myshop://linepay", request.json.get("merchant_app_launch_uri"));

        assertRedirects(() -> linePay.redirectWithUrl("https://pay.example/line/1"), "https://pay.example/line/1");

        answer[0] = null;
        // action=T123 feeds the trade digest, and url_id=O456 comes back as the order number.
        linePay.parseToLinePayResult(context, Uri.parse("myshop://linepay?action=T123&url_id=O456"), linePayListener());
        awaitAnswer();
        assertConfirmed((TPDLinePayResult) answer[0], "/redirect/line-pay/mobile", "T123", "O456");
    }

    @Test
    public void linePayUnavailableOrABadReturnUriFails() throws Exception {
        initSdk(APP_KEY);
        install("jp.naver.line.android", 229);
        assertFalse(TPDLinePay.isLinePayAvailable(context));
        TPDLinePay linePay = new TPDLinePay(context, "myshop://linepay");
        linePay.getPrime(prime -> answer[0] = prime, onFailure);
        // With LINE Pay unavailable, getPrime fails at once with 88008.
        assertEquals(88008, answer[0]);

        // Each URI fails with 88010: one lacks url_id, one has the wrong scheme, and one is empty.
        for (String uri : new String[]{"myshop://linepay?action=T123", "othershop://linepay?action=T123&url_id=O456", ""}) {
            answer[0] = null;
            linePay.parseToLinePayResult(context, Uri.parse(uri), linePayListener());
            assertEquals(88010, answer[0]);
        }
        assertTrue(stub.received("/redirect/line-pay/mobile").isEmpty());
    }

    @Test
    public void refusedConfirmReachesOnParseFailWithItsStatus() throws Exception {
        // The return URI is valid, so the refusal comes from the gateway confirm and reaches
        // onParseFail with status 2.
        initSdk("not-the-merchants-key");
        new TPDLinePay(context, "myshop://linepay")
                .parseToLinePayResult(context, Uri.parse("myshop://linepay?action=T123&url_id=O456"), linePayListener());
        awaitAnswer();
        assertEquals(2, answer[0]);
    }

    @Test
    public void jkoPayGivesAPrimeRedirectsAndConfirms() throws Exception {
        initSdk(APP_KEY);
        TPDJkoPay jkoPay = new TPDJkoPay(context, "https://shop.example/jko");
        jkoPay.getPrime(prime -> answer[0] = prime, onFailure);
        awaitAnswer();
        GatewayStub.Request request = stub.received("/tpc/jko-pay/get-prime").get(0);
        assertEquals(GatewayStub.digest("prime", request.path, request.body), answer[0]);
        // A universal link is sent as merchant_universal_links, and the app launch URI is sent
        // empty.
        assertEquals("https://shop.example/jko", request.json.get("merchant_universal_links"));
        assertEquals("", request.json.get("merchant_app_launch_uri"));

        assertRedirects(() -> jkoPay.redirectWithUrl("https://pay.example/jko/1"), "https://pay.example/jko/1");

        TPDJkoPayResultListener listener = new TPDJkoPayResultListener() {
            public void onParseSuccess(TPDJkoPayResult result) {
                answer[0] = result;
            }

            public void onParseFail(int status, String msg) {
                answer[0] = status;
            }
        };
        answer[0] = null;
        // Without action the URI is rejected at once with 88010.
        jkoPay.parseToJkoPayResult(context, Uri.parse("https://shop.example/jko?url_id=O9"), listener);
        assertEquals(88010, answer[0]);
        answer[0] = null;
        jkoPay.parseToJkoPayResult(context, Uri.parse("https://shop.example/jko?action=T9&url_id=O9"), listener);
        awaitAnswer();
        assertConfirmed((TPDJkoPayResult) answer[0], "/redirect/jko-pay/mobile", "T9", "O9");
    }

    @Test
    public void easyWalletGivesAPrimeRedirectsAndConfirms() throws Exception {
        initSdk(APP_KEY);
        TPDEasyWallet easyWallet = new TPDEasyWallet(context, "myshop://easy");
        easyWallet.getPrime(prime -> answer[0] = prime, onFailure);
        awaitAnswer();
        GatewayStub.Request request = stub.received("/tpc/easy-wallet/get-prime").get(0);
        assertEquals(GatewayStub.digest("prime", request.path, request.body), answer[0]);
        assertEquals("myshop://easy", request.json.get("merchant_app_launch_uri"));

        assertRedirects(() -> easyWallet.redirectWithUrl("https://pay.example/easy/1"), "https://pay.example/easy/1");

        answer[0] = null;
        // Here action is "pay" and url_id is E77.
        easyWallet.parseToEasyWalletResult(context, Uri.parse("myshop://easy?action=pay&url_id=E77"), new TPDEasyWalletResultListener() {
            public void onParseSuccess(TPDEasyWalletResult result) {
                answer[0] = result;
            }

            public void onParseFail(int status, String msg) {
                answer[0] = status;
            }
        });
        awaitAnswer();
        String path = "/redirect/easy-wallet/mobile";
        // Unlike the others, the trade and bank digests use the url_id E77, and the order number
        // is a 12-character GatewayStub digest of it.
        assertConfirmed((TPDEasyWalletResult) answer[0], path, "E77", GatewayStub.digest("order", path, "E77").substring(0, 12));
        // The confirm request carries no order_number.
        assertNull(stub.received(path).get(0).json.get("order_number"));
    }
}
