/*
 * Receives events from the shared event bus and forwards them to the app's callbacks on the main
 * looper, through one shared instance. Prime successes and failures come from AtomePayGetPrimeTask
 * and AtomePayUtil and go to the callbacks given to setPrimeCallbacks. Confirm results and
 * failures from AtomePayConfirmTask go to the listener given to setTPDAtomePayResultListener. The
 * callbacks are fields of the single instance, so setting them again replaces the earlier ones for
 * every later event.
 */
package tech.velreto.tpdirect.api.atomepay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAtomePayResult;
import tech.velreto.tpdirect.callback.TPDAtomePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDAtomePayResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.model.IEventObserverable;

@SuppressWarnings({"FieldCanBeLocal"})
public class AtomePayEventObserver implements IEventObserverable {
    private static AtomePayEventObserver instance;
    private TPDAtomePayResultListener resultListener;
    private TPDAtomePayGetPrimeSuccessCallback primeSuccessCallback;
    private TPDGetPrimeFailureCallback primeFailureCallback;

    // Carries the prime from a successful get-prime reply together with the reply's content
    // object.
    public static class AtomePayGetPrimeSuccessEvent {
        private JSONObject json;
        private final String prime;

        public AtomePayGetPrimeSuccessEvent(String prime, JSONObject json) {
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
     * Prime fail
     */
    public static class AtomePayGetPrimeFailEvent {
        private String message;

        /**
         * Reasons a prime request can fail; handlePrimeFail turns each one into an error code and
         * a text.
         */
        public enum FAILURE_REASON {
            NoNetwork, NoAtomeApp, Unknown, GetPrimeFailed, Android_Version_Not_Support
        }

        private final FAILURE_REASON reason;

        public AtomePayGetPrimeFailEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    private AtomePayEventObserver(Context context) {

    }

    // The reason is read now and the message when the Runnable runs on the main looper. NoNetwork
    // and NoAtomeApp send fixed codes and texts. The other three reasons send -4 with the event's
    // message, for example an exception message from AtomePayGetPrimeTask. primeFailureCallback is
    // called without a null check, so it must be set before a prime request.
    private void handlePrimeFail(final AtomePayGetPrimeFailEvent event) {
        final AtomePayGetPrimeFailEvent.FAILURE_REASON reason = event.reason;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (reason) {
                    case NoNetwork:
                        primeFailureCallback.onFailure(-3, "Internet Unavailable");
                        break;
                    case NoAtomeApp:
                        primeFailureCallback.onFailure(88020, "Atome Pay is unavailable");
                        break;
                    case Android_Version_Not_Support:
                    case GetPrimeFailed:
                    case Unknown:
                        primeFailureCallback.onFailure(-4, event.message);
                        break;
                }
            }
        });
    }

    public static class ConfirmAtomePayFailureEvent {
        public enum FAILURE_REASON {
            ConfirmAtomeFailure, Unknown
        }

        private final FAILURE_REASON reason;
        private String message;

        public ConfirmAtomePayFailureEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    // Unknown passes the event's message through with code -4. ConfirmAtomeFailure replaces the
    // message with code 88021 and a fixed text.
    private void notifyParseFail(ConfirmAtomePayFailureEvent.FAILURE_REASON failReason, String msg) {
        if (resultListener == null) return;
        switch (failReason) {
            case Unknown:
                resultListener.onParseFail(-4, msg);
                break;
            case ConfirmAtomeFailure:
                resultListener.onParseFail(88021, "Invalid data for parsing ATOME Pay Result.");
                break;
        }
    }

    private void handleConfirmFail(final ConfirmAtomePayFailureEvent event) {
        final ConfirmAtomePayFailureEvent.FAILURE_REASON reason = event.reason;
        final String message = event.message;
        // The null check runs now and again inside the Runnable, so a listener cleared after
        // posting is not called.
        if (resultListener == null) {
            return;
        }
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyParseFail(reason, message);
            }
        });
    }

    private void deliverResult(final TPDAtomePayResult result) {
        if (resultListener != null) resultListener.onParseSuccess(result);
    }

    // Creates the shared instance on the first call and checks again under the class lock. Later
    // calls return that instance and ignore their context, which the constructor does not use.
    public static AtomePayEventObserver getInstance(final Context context) {
        if (instance == null) {
            synchronized (AtomePayEventObserver.class) {
                if (instance == null) {
                    instance = new AtomePayEventObserver(context);
                }
            }
        }

        return instance;
    }

    // Only posts when a listener is set; the listener is read again when the Runnable runs, and a
    // listener cleared by then is not called.
    void postResult(final TPDAtomePayResult result) {
        if (resultListener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> AtomePayEventObserver.this.deliverResult(result));
        }
    }

    // Each event type is tested separately, with no else, and only the branch for the matching
    // type does anything.
    @Override
    public void handleEvent(Object event) {

        if (event instanceof AtomePayGetPrimeSuccessEvent) {
            // The prime is read inside the Runnable. primeSuccessCallback is not null-checked, so
            // it must be set before a success arrives.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String prime = ((AtomePayGetPrimeSuccessEvent) event).prime;
                    primeSuccessCallback.onSuccess(prime);
                }
            });
        }
        if (event instanceof TPDAtomePayResult) {
            postResult((TPDAtomePayResult) event);
        }

        if (event instanceof AtomePayGetPrimeFailEvent) {
            handlePrimeFail((AtomePayGetPrimeFailEvent) event);
        }

        if (event instanceof ConfirmAtomePayFailureEvent) {
            handleConfirmFail((ConfirmAtomePayFailureEvent) event);
        }
    }

    // Both callbacks are stored together; passing null for either leaves that field null for later
    // prime events.
    public void setPrimeCallbacks(TPDAtomePayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        primeSuccessCallback = successCallback;
        primeFailureCallback = failureCallback;
    }

    // Passing null turns off delivery of confirm results and failures, because postResult,
    // handleConfirmFail and notifyParseFail all check this field.
    public void setTPDAtomePayResultListener(TPDAtomePayResultListener resultListener) {
        this.resultListener = resultListener;
    }

}
