/*
 * A single shared instance receives Plus Pay events from the EventBus and hands them to merchant
 * callbacks, always on the main thread. Get-prime events go to the callbacks stored by
 * setPrimeCallbacks, and confirm events go to the listener stored by setTPDPlusPayResultListener.
 * Because there is only one instance, each TPDPlusPay call overwrites the callbacks set by any
 * earlier one. Prime callbacks are invoked without a null check, so they must be set before a
 * prime event arrives. Confirm events that arrive with no listener are only logged and then
 * dropped.
 */
package tech.velreto.tpdirect.api.pluspay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayResultListener;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.utils.SDKLog;

public class PlusPayEventObserver implements IEventObserverable {
    private static final String TAG = PlusPayEventObserver.class.getSimpleName();

    private static PlusPayEventObserver instance = null;
    private TPDPlusPayGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback getPrimeFailureCallback;
    private TPDPlusPayResultListener resultListener;

    /**
     * Posted by PlusPayConfirmTask. The reason selects the error code in postConfirmFailure, and
     * the message is passed on only for Unknown.
     */
    public static class PlusPayConfirmFailureEvent {
        public enum FAILURE_REASON {
            ConfirmPlusPayFailure,
            Unknown
        }

        private final FAILURE_REASON reason;
        private String message;

        public PlusPayConfirmFailureEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "PlusPayConfirmFailureEvent{" +
                    "reason=" + reason +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Carries the prime from a successful get-prime response. json holds the response's content
     * object, but handlePrimeSuccess reads only prime.
     */
    public static class PlusPayGetPrimeSuccessEvent {
        private final String prime;
        private JSONObject json;

        public PlusPayGetPrimeSuccessEvent(String prime, JSONObject json) {
            this.prime = prime;
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }
    }

    /**
     * Posted by TPDPlusPay's pre-checks, by PlusPayUtils.getPrime and by PlusPayGetPrimeTask. The
     * message is passed on only for the reasons mapped to code -4.
     */
    public static class PlusPayGetPrimeFailEvent {
        private final FAILURE_REASON reason;
        private String message;

        public enum FAILURE_REASON {
            NoNetwork,
            NoPlusPayAPP,
            Unknown,
            GetPrimeFailed,
            Android_Version_Not_Support
        }

        public PlusPayGetPrimeFailEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    private PlusPayEventObserver() {
    }

    /**
     * Creates the instance on first use, and every later call returns that same object.
     */
    public static PlusPayEventObserver getInstance() {
        if (instance == null) {
            synchronized (PlusPayEventObserver.class) {
                if (instance == null) {
                    instance = new PlusPayEventObserver();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleEvent(Object event) {
        // The event types are unrelated classes, so at most one of these branches runs for a given
        // event.
        if (event instanceof PlusPayGetPrimeSuccessEvent) {
            // The lambda captures the event as an Object, and handlePrimeSuccess casts it back to
            // read the prime.
            new Handler(Looper.getMainLooper()).post(() -> handlePrimeSuccess(event));
        }

        if (event instanceof TPDPlusPayResult) {
            handleConfirmResult((TPDPlusPayResult) event);
        }

        if (event instanceof PlusPayGetPrimeFailEvent) {
            handlePrimeFailureEvent((PlusPayGetPrimeFailEvent) event);
        }

        if (event instanceof PlusPayConfirmFailureEvent) {
            handleConfirmFailureEvent((PlusPayConfirmFailureEvent) event);
        }
    }

    public void setPrimeCallbacks(TPDPlusPayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback getPrimeFailureCallback) {
        this.successCallback = successCallback;
        this.getPrimeFailureCallback = getPrimeFailureCallback;
    }

    public void setTPDPlusPayResultListener(TPDPlusPayResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 處理得到 prime 的結果
     * @param event
     */
    private void handlePrimeSuccess(Object event){
        // Runs on the main looper. successCallback must already be set, which TPDPlusPay.getPrime
        // does before it starts any request.
        successCallback.onSuccess(((PlusPayGetPrimeSuccessEvent) event).prime);
    }

    private void handlePrimeFailureEvent(PlusPayGetPrimeFailEvent event) {
        PlusPayGetPrimeFailEvent.FAILURE_REASON reason = event.reason;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Example: NoPlusPayAPP reports 88026 with fixed text and ignores the event
                // message, while GetPrimeFailed reports -4 with the server's message.
                switch (reason) {
                    case GetPrimeFailed:
                    case Unknown:
                    case Android_Version_Not_Support:
                        // For Android_Version_Not_Support, TPDPlusPay never sets a message, so the
                        // callback receives -4 with a null message.
                        getPrimeFailureCallback.onFailure(-4, event.message);
                        break;
                    case NoPlusPayAPP:
                        getPrimeFailureCallback.onFailure(88026, "Plus Pay is unavailable");
                        break;
                    case NoNetwork:
                        getPrimeFailureCallback.onFailure(-3, "Internet Unavailable");
                        break;
                    default:
                        // no-op
                }
            }
        });
    }

    /**
     * Package-private. With no listener set, the result is logged and not delivered anywhere.
     */
    void handleConfirmResult(TPDPlusPayResult info) {
        if (resultListener == null) {
            SDKLog.e(TAG, "resultListener is null!");
            SDKLog.e(TAG, info.toString());
        } else {
            // Delivery is moved to the main looper, so the listener runs on the UI thread
            // whichever thread posted the event.
            new Handler(Looper.getMainLooper()).post(() -> deliverParseSuccess(info)
            );

        }
    }

    private void deliverParseSuccess(TPDPlusPayResult info) {
        resultListener.onParseSuccess(info);
    }

    private void handleConfirmFailureEvent(PlusPayConfirmFailureEvent event) {
        // Reason and message are copied out before posting, so the runnable does not depend on the
        // event object.
        final PlusPayConfirmFailureEvent.FAILURE_REASON reason = event.reason;
        final String message = event.message;
        if (resultListener == null) {
            SDKLog.e(TAG, "resultListener is null!");
            SDKLog.e(TAG, event.toString());
        } else {
            new Handler(Looper.getMainLooper()).post(() -> postConfirmFailure(reason, message));
        }
    }

    private void postConfirmFailure(PlusPayConfirmFailureEvent.FAILURE_REASON reason, String message) {
        // Example: a confirm result_code outside [0, 924] becomes ConfirmPlusPayFailure and
        // reaches the listener as onParseFail(88027, fixed text), with the server message dropped.
        switch (reason) {
            case Unknown:
                resultListener.onParseFail(-4, message);
                break;
            case ConfirmPlusPayFailure:
                resultListener.onParseFail(88027, "Invalid data for parsing Plus Pay Result.");
                break;
        }
    }
}
