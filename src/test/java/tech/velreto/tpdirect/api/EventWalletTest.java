/*
 * Checks wallets whose prime and return-URI confirm answers come back through the event bus and
 * their observers. Each wallet is an anonymous Wallet subclass that sends its answer to the shared
 * answer array. The wallet holds the package to install and the status codes that wallet's
 * observer should give. call runs either the prime or the parse step and waits for any answer.
 * primeThenConfirm runs the happy path, and the last test goes through the failures in a fixed
 * order.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;

import gateway.GatewayStub;
import tech.velreto.tpdirect.StubTestBase;
import tech.velreto.tpdirect.api.pluspay.TPDPlusPay;
import tech.velreto.tpdirect.api.pluspay.TPDPlusPayResult;
import tech.velreto.tpdirect.callback.TPDAtomePayResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletResultListener;
import tech.velreto.tpdirect.callback.TPDPlusPayResultListener;

/**
 * Atome, Pi Wallet and Plus Pay answer through the event bus and their observers.
 */
public class EventWalletTest extends StubTestBase {
    /**
     * Slot 0 gets the prime, the result or a failure status; slot 1 gets the failure message.
     */
    private final Object[] answer = new Object[2];
    private final TPDGetPrimeFailureCallback onFailure = (status, msg) -> {
        answer[0] = status;
        answer[1] = msg;
    };

    /** One wallet, as a merchant app calls it. */
    private abstract class Wallet {
        final String name;
        final String app;
        final int versionCode;
        /**
         * The expected statuses with no app installed, with a return URI lacking url_id, and with
         * a confirm the gateway refuses.
         */
        final int noApp;
        final int badUri;
        final int refusedConfirm;

        Wallet(String name, String app, int versionCode, int noApp, int badUri, int refusedConfirm) {
            this.name = name;
            this.app = app;
            this.versionCode = versionCode;
            this.noApp = noApp;
            this.badUri = badUri;
            this.refusedConfirm = refusedConfirm;
        }

        abstract void getPrime() throws Exception;

        abstract void parse(Uri uri) throws Exception;

        void onResult(TPDPaymentResult result) {
            answer[0] = result;
        }

        void onParseFail(int status, String msg) {
            answer[0] = status;
            answer[1] = msg;
        }
    }

    private final Wallet atome = new Wallet("atome", "tw.atome.paylater", 1, 88020, 88021, 88021) {
        void getPrime() throws Exception {
            // The launch URI is passed to the constructor, and the prime or failure goes to
            // answer.
            new TPDAtomePay(context, "myshop://atome").getPrime(prime -> answer[0] = prime, onFailure);
        }

        void parse(Uri uri) throws Exception {
            new TPDAtomePay(context, "myshop://atome").parseToAtomePayResult(context, uri, new TPDAtomePayResultListener() {
                public void onParseSuccess(TPDAtomePayResult result) {
                    onResult(result);
                }

                public void onParseFail(int status, String msg) {
                    // Qualified with atome because an unqualified call would resolve to this
                    // listener's own onParseFail and recurse.
                    atome.onParseFail(status, msg);
                }
            });
        }
    };

    /**
     * Uses a different no-app status from the other wallets, and its own status for a refused
     * confirm.
     */
    private final Wallet piWallet = new Wallet("pi-wallet", "tw.com.pchome.android.pi.partner", 1, 88022, 88021, 88023) {
        void getPrime() throws Exception {
            new TPDPiWallet(context, "https://shop.example/pi").getPrime(prime -> answer[0] = prime, onFailure);
        }

        void parse(Uri uri) throws Exception {
            new TPDPiWallet(context, "https://shop.example/pi").parseToPiWalletResult(context, uri, new TPDPiWalletResultListener() {
                public void onParseSuccess(TPDPiWalletResult result) {
                    onResult(result);
                }

                public void onParseFail(int status, String msg) {
                    piWallet.onParseFail(status, msg);
                }
            });
        }
    };

    /**
     * Needs versionCode 2, unlike the other two, which install with 1.
     */
    private final Wallet plusPay = new Wallet("plus-pay", "tw.com.pluspay.vendor.uat", 2, 88026, 88027, 88027) {
        void getPrime() throws Exception {
            new TPDPlusPay(context, "myshop://plus").getPrime(prime -> answer[0] = prime, onFailure);
        }

        void parse(Uri uri) throws Exception {
            new TPDPlusPay(context, "myshop://plus").parseToPlusPayResult(context, uri, new TPDPlusPayResultListener() {
                public void onParseSuccess(TPDPlusPayResult result) {
                    onResult(result);
                }

                public void onParseFail(int status, String msg) {
                    plusPay.onParseFail(status, msg);
                }
            });
        }
    };

    /**
     * Clears slot 0 first, so await returns on this call's answer whether it came through success
     * or failure.
     */
    private Object call(Wallet wallet, boolean prime, Uri uri) throws Exception {
        answer[0] = null;
        if (prime) wallet.getPrime();
        else wallet.parse(uri);
        await(() -> answer[0] != null);
        return answer[0];
    }

    private void primeThenConfirm(Wallet wallet) throws Exception {
        initSdk(APP_KEY);
        // The app must be installed before getPrime, or the call fails with the wallet's noApp
        // status.
        install(wallet.app, wallet.versionCode);
        Object prime = call(wallet, true, null);
        GatewayStub.Request request = stub.received("/tpc/" + wallet.name + "/get-prime").get(0);
        assertEquals(GatewayStub.digest("prime", request.path, request.body), prime);

        // The URI's url_id U42 is what the confirm request must carry.
        TPDPaymentResult result = (TPDPaymentResult) call(wallet, false, Uri.parse("myshop://back?url_id=U42"));
        String path = "/redirect/" + wallet.name + "/mobile";
        assertEquals("U42", stub.received(path).get(0).json.get("url_id"));
        assertEquals(0, result.getStatus());
        // Each result id is a GatewayStub digest of a label, the confirm path and the url_id, cut
        // short: 20 characters for the trade and bank ids, 12 for the order number.
        assertEquals(GatewayStub.digest("trade", path, "U42").substring(0, 20), result.getRecTradeId());
        assertEquals(GatewayStub.digest("bank", path, "U42").substring(0, 20), result.getBankTransactionId());
        assertEquals(GatewayStub.digest("order", path, "U42").substring(0, 12), result.getOrderNumber());
    }

    @Test
    public void atomeGivesAPrimeAndConfirms() throws Exception {
        primeThenConfirm(atome);
    }

    @Test
    public void piWalletGivesAPrimeAndConfirms() throws Exception {
        primeThenConfirm(piWallet);
    }

    @Test
    public void plusPayGivesAPrimeAndConfirms() throws Exception {
        primeThenConfirm(plusPay);
    }

    @Test
    public void eachObserverMapsTheFailuresToItsCodes() throws Exception {
        // The wrong key makes the gateway refuse every request, so each step below fails at the
        // gateway or earlier.
        initSdk("not-the-merchants-key");
        for (Wallet wallet : new Wallet[]{atome, piWallet, plusPay}) {
            // A URI with id in place of url_id fails before any confirm is sent; the wallet name
            // labels a failing assertion.
            assertEquals(wallet.name, wallet.badUri, call(wallet, false, Uri.parse("myshop://back?id=U42")));
            assertEquals(wallet.name, wallet.refusedConfirm, call(wallet, false, Uri.parse("myshop://back?url_id=U42")));
            // Before install, each wallet gives its noApp status.
            assertEquals(wallet.name, wallet.noApp, call(wallet, true, null));
            // Installs stay for the rest of the test, so the later loops reach the network step.
            install(wallet.app, wallet.versionCode);
            // Once the app is installed, the gateway's refusal arrives as -4 with the gateway's
            // own message.
            assertEquals(wallet.name, -4, call(wallet, true, null));
            assertEquals("Invalid app key", answer[1]);
        }

        // With the server down, a prime still fails with -4, now carrying a local connection
        // message.
        stub.stop();
        for (Wallet wallet : new Wallet[]{atome, piWallet, plusPay}) {
            assertEquals(wallet.name, -4, call(wallet, true, null));
            assertTrue(((String) answer[1]).startsWith("Local connection exception"));
        }

        // Offline, both the prime and the parse fail with -3.
        goOffline();
        for (Wallet wallet : new Wallet[]{atome, piWallet, plusPay}) {
            assertEquals(wallet.name, -3, call(wallet, true, null));
            assertEquals(wallet.name, -3, call(wallet, false, Uri.parse("myshop://back?url_id=U42")));
        }
    }
}
