/*
 * Singleton receiver for wallet events posted on the default bus, routing each to callbacks the
 * app has set. handleEvent checks the event's type: prime success and prime failure go to the
 * prime callbacks, while confirm results and confirm failures go to the result listener. Every
 * callback runs on the main thread through a Handler on the main looper. The callbacks sit in
 * instance fields shared by all events, so the app sets them before the matching events arrive.
 * For confirm events, a missing listener is only logged. The nested event classes carry a reason
 * and an optional message from the network tasks to this class.
 */
package tech.velreto.tpdirect.api.piwallet;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDPiWalletResult;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletResultListener;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.utils.SDKLog;

public class PiWalletEventObserver implements IEventObserverable {
    /**
     * Created lazily in getInstance; the private constructor leaves that method as the only way to
     * obtain it.
     */
    private static PiWalletEventObserver instance;
    private TPDGetPrimeFailureCallback primeFailureCallback;
    private TPDPiWalletGetPrimeSuccessCallback primeSuccessCallback;
    private TPDPiWalletResultListener resultListener;

    /**
     * Posted by PiWalletConfirmTask when the confirm reply is rejected or cannot be parsed. The
     * message is set after construction and may stay null.
     */
    public static class PiWalletConfirmFailureEvent {
        private String message;
        private final FAILURE_REASON reason;

        public PiWalletConfirmFailureEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "PiWalletConfirmFailureEvent{reason=" + this.reason + ", message='" + this.message + "'}";
        }

        /**
         * notifyConfirmFailure turns each reason into a listener error code.
         */
        public enum FAILURE_REASON {
            ConfirmPiWalletFailure,
            Unknown
        }
    }

    /**
     * Posted by PiWalletGetPrimeTask and by PiWalletUtils.getPrime; handlePrimeFailEvent maps the
     * reason to a code and message.
     */
    public static class PiWalletGetPrimeFailEvent {
        private String message;
        private final FAILURE_REASON reason;

        public PiWalletGetPrimeFailEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public enum FAILURE_REASON {
            NoNetwork,
            NoPiWalletAPP,
            Unknown,
            GetPrimeFailed,
            Android_Version_Not_Support
        }
    }

    /**
     * Carries both the prime and the full content object of the get-prime reply, but only the
     * prime reaches the success callback.
     */
    public static class PiWalletGetPrimeSuccessEvent {
        private JSONObject json;
        private final String prime;

        public PiWalletGetPrimeSuccessEvent(String prime, JSONObject json) {
            this.prime = prime;
            this.json = json;
        }

        public JSONObject getJson() {
            return this.json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }
    }

    private PiWalletEventObserver() {
    }

    private void deliverConfirmFailure(PiWalletConfirmFailureEvent.FAILURE_REASON failureReason, String message) {
        notifyConfirmFailure(failureReason, message);
    }

    private void deliverConfirmResult(TPDPiWalletResult result) {
        this.resultListener.onParseSuccess(result);
    }

    /**
     * The unlocked check skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static PiWalletEventObserver getInstance() {
        if (instance == null) {
            synchronized (PiWalletEventObserver.class) {
                if (instance == null) {
                    instance = new PiWalletEventObserver();
                }
            }
        }
        return instance;
    }

    /**
     * The reason and message are read on the posting thread. The listener is checked before
     * anything is queued, so with no listener the event is logged rather than delivered.
     */
    private void handleConfirmFailureEvent(PiWalletConfirmFailureEvent event) {
        PiWalletConfirmFailureEvent.FAILURE_REASON failureReason = event.reason;
        String message = event.message;
        if (this.resultListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverConfirmFailure(failureReason, message));
        } else {
            SDKLog.e("PiWalletEventObserver", "piWalletResultListener is null!");
            SDKLog.e("PiWalletEventObserver", event.toString());
        }
    }

    private void handlePrimeFailEvent(PiWalletGetPrimeFailEvent event) {
        PiWalletGetPrimeFailEvent.FAILURE_REASON reason = event.reason;
        // Trace of the mapping: NoNetwork calls onFailure(-3, "Internet Unavailable"), and
        // NoPiWalletAPP calls it with 88022 and a fixed unavailable message. GetPrimeFailed,
        // Android_Version_Not_Support and Unknown call onFailure(-4, event message) with the
        // server or parser text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TPDGetPrimeFailureCallback callback;
                int code;
                String message;
                if (reason != PiWalletGetPrimeFailEvent.FAILURE_REASON.NoNetwork) {
                    if (reason == PiWalletGetPrimeFailEvent.FAILURE_REASON.NoPiWalletAPP) {
                        callback = PiWalletEventObserver.this.primeFailureCallback;
                        code = 88022;
                        message = "PI WALLET is unavailable";
                    } else {
                        if (reason == PiWalletGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed || reason == PiWalletGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support || reason == PiWalletGetPrimeFailEvent.FAILURE_REASON.Unknown) {
                            PiWalletEventObserver.this.primeFailureCallback.onFailure(-4, event.message);
                            return;
                        }
                        return;
                    }
                } else {
                    callback = PiWalletEventObserver.this.primeFailureCallback;
                    code = -3;
                    message = "Internet Unavailable";
                }
                callback.onFailure(code, message);
            }
        });
    }

    /**
     * Takes Object because handleEvent's lambda passes the raw event; the instanceof check there
     * makes this cast hold.
     */
    private void handlePrimeSuccessEvent(Object event) {
        this.primeSuccessCallback.onSuccess(((PiWalletGetPrimeSuccessEvent) event).prime);
    }

    /**
     * ConfirmPiWalletFailure ignores the server's message and reports 88023 with a fixed text.
     * Unknown forwards the parser message with -4.
     */
    private void notifyConfirmFailure(PiWalletConfirmFailureEvent.FAILURE_REASON failureReason, String message) {
        switch (failureReason) {
            case ConfirmPiWalletFailure:
                this.resultListener.onParseFail(88023, "Invalid data for parsing PI WALLET Result.");
                break;
            case Unknown:
                this.resultListener.onParseFail(-4, message);
                break;
            default:
                break;
        }
    }

    /**
     * Reached from handleEvent when a TPDPiWalletResult is posted. The listener is checked here,
     * so a null listener only logs the result.
     */
    void handleConfirmResult(TPDPiWalletResult result) {
        if (this.resultListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverConfirmResult(result));
        } else {
            SDKLog.e("PiWalletEventObserver", "piWalletResultListener is null!");
            SDKLog.e("PiWalletEventObserver", result.toString());
        }
    }

    /**
     * Each type check runs in turn. Prime success is moved to the main thread here, while the
     * other three handlers queue their own main-thread work.
     */
    @Override
    public void handleEvent(Object event) {
        if (event instanceof PiWalletGetPrimeSuccessEvent) {
            new Handler(Looper.getMainLooper()).post(() -> handlePrimeSuccessEvent(event));
        }
        if (event instanceof TPDPiWalletResult) {
            handleConfirmResult((TPDPiWalletResult) event);
        }
        if (event instanceof PiWalletGetPrimeFailEvent) {
            handlePrimeFailEvent((PiWalletGetPrimeFailEvent) event);
        }
        if (event instanceof PiWalletConfirmFailureEvent) {
            handleConfirmFailureEvent((PiWalletConfirmFailureEvent) event);
        }
    }

    /**
     * Sets both prime callbacks together. The pair serves every later get-prime event until it is
     * set again.
     */
    public void setPrimeCallbacks(TPDPiWalletGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        this.primeSuccessCallback = successCallback;
        this.primeFailureCallback = failureCallback;
    }

    /**
     * A single listener receives both confirm results and confirm failures.
     */
    public void setTPDPiWalletResultListener(TPDPiWalletResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
