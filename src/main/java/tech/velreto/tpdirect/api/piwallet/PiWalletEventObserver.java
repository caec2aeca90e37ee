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

/**
 * Process-wide singleton that routes bus events to the merchant's callbacks on the main thread.
 * The callbacks are replaced by each set call and not cleared here.
 */
public class PiWalletEventObserver implements IEventObserverable {
    private static PiWalletEventObserver instance;
    private TPDGetPrimeFailureCallback primeFailureCallback;
    private TPDPiWalletGetPrimeSuccessCallback primeSuccessCallback;
    private TPDPiWalletResultListener resultListener;

    public static class PiWalletConfirmFailureEvent {
        private String message;
        private final FAILURE_REASON reason;

        public PiWalletConfirmFailureEvent(FAILURE_REASON failure_reason) {
            this.reason = failure_reason;
        }

        public void setMessage(String str) {
            this.message = str;
        }

        @Override
        public String toString() {
            return "PiWalletConfirmFailureEvent{reason=" + this.reason + ", message='" + this.message + "'}";
        }

        public enum FAILURE_REASON {
            ConfirmPiWalletFailure,
            Unknown
        }
    }

    public static class PiWalletGetPrimeFailEvent {
        private String message;
        private final FAILURE_REASON reason;

        public PiWalletGetPrimeFailEvent(FAILURE_REASON failure_reason) {
            this.reason = failure_reason;
        }

        public void setMessage(String str) {
            this.message = str;
        }

        public enum FAILURE_REASON {
            NoNetwork,
            NoPiWalletAPP,
            Unknown,
            GetPrimeFailed,
            Android_Version_Not_Support
        }
    }

    public static class PiWalletGetPrimeSuccessEvent {
        private JSONObject json;
        private final String prime;

        public PiWalletGetPrimeSuccessEvent(String str, JSONObject jSONObject) {
            this.prime = str;
            this.json = jSONObject;
        }

        public JSONObject getJson() {
            return this.json;
        }

        public void setJson(JSONObject jSONObject) {
            this.json = jSONObject;
        }
    }

    private PiWalletEventObserver() {
    }

    private void deliverConfirmFailure(PiWalletConfirmFailureEvent.FAILURE_REASON failure_reason, String str) {
        notifyConfirmFailure(failure_reason, str);
    }

    private void deliverConfirmResult(TPDPiWalletResult tPDPiWalletResult) {
        this.resultListener.onParseSuccess(tPDPiWalletResult);
    }

    /**
     * Double-checked lazy creation.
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

    private void handleConfirmFailureEvent(PiWalletConfirmFailureEvent piWalletConfirmFailureEvent) {
        PiWalletConfirmFailureEvent.FAILURE_REASON failure_reason = piWalletConfirmFailureEvent.reason;
        String str = piWalletConfirmFailureEvent.message;
        // With no listener set, the failure is only logged and the event is dropped.
        if (this.resultListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverConfirmFailure(failure_reason, str));
        } else {
            SDKLog.e("PiWalletEventObserver", "piWalletResultListener is null!");
            SDKLog.e("PiWalletEventObserver", piWalletConfirmFailureEvent.toString());
        }
    }

    private void handlePrimeFailEvent(PiWalletGetPrimeFailEvent piWalletGetPrimeFailEvent) {
        PiWalletGetPrimeFailEvent.FAILURE_REASON reason = piWalletGetPrimeFailEvent.reason;
        // Every prime failure is delivered on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            String message;

            @Override
            public void run() {
                TPDGetPrimeFailureCallback tPDGetPrimeFailureCallback;
                int i;
                String str;
                PiWalletGetPrimeFailEvent.FAILURE_REASON failure_reason = reason;
                // NoNetwork maps to -3 and NoPiWalletAPP to 88022. GetPrimeFailed,
                // Android_Version_Not_Support and Unknown map to -4 with the event's message. Any
                // other reason is not reported.
                if (failure_reason != PiWalletGetPrimeFailEvent.FAILURE_REASON.NoNetwork) {
                    if (failure_reason == PiWalletGetPrimeFailEvent.FAILURE_REASON.NoPiWalletAPP) {
                        tPDGetPrimeFailureCallback = PiWalletEventObserver.this.primeFailureCallback;
                        i = 88022;
                        str = "PI WALLET is unavailable";
                    } else {
                        PiWalletGetPrimeFailEvent.FAILURE_REASON failure_reason2 = reason;
                        if (failure_reason2 == PiWalletGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed || failure_reason2 == PiWalletGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support || failure_reason2 == PiWalletGetPrimeFailEvent.FAILURE_REASON.Unknown) {
                            this.message = piWalletGetPrimeFailEvent.message;
                            PiWalletEventObserver.this.primeFailureCallback.onFailure(-4, this.message);
                            return;
                        }
                        return;
                    }
                } else {
                    tPDGetPrimeFailureCallback = PiWalletEventObserver.this.primeFailureCallback;
                    i = -3;
                    str = "Internet Unavailable";
                }
                tPDGetPrimeFailureCallback.onFailure(i, str);
            }
        });
    }

    /**
     * Passes only the prime string to the callback; the rest of the response JSON is not passed
     * on.
     */
    private void handlePrimeSuccessEvent(Object obj) {
        this.primeSuccessCallback.onSuccess(((PiWalletGetPrimeSuccessEvent) obj).prime);
    }

    /**
     * ConfirmPiWalletFailure reports 88023 with fixed text and drops the server message. Unknown
     * reports -4 with the exception message.
     */
    private void notifyConfirmFailure(PiWalletConfirmFailureEvent.FAILURE_REASON failure_reason, String str) {
        switch (failure_reason) {
            case ConfirmPiWalletFailure:
                this.resultListener.onParseFail(88023, "Invalid data for parsing PI WALLET Result.");
                break;
            case Unknown:
                this.resultListener.onParseFail(-4, str);
                break;
            default:
                break;
        }
    }

    void handleConfirmResult(TPDPiWalletResult tPDPiWalletResult) {
        if (this.resultListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverConfirmResult(tPDPiWalletResult));
        } else {
            SDKLog.e("PiWalletEventObserver", "piWalletResultListener is null!");
            SDKLog.e("PiWalletEventObserver", tPDPiWalletResult.toString());
        }
    }

    /**
     * Checks are independent rather than else-if; an object matches at most one of these types.
     * Types that match none are ignored.
     */
    @Override
    public void handleEvent(Object obj) {
        // Prime success is posted to the main thread here. Confirm results and failures are posted
        // inside their own handlers.
        if (obj instanceof PiWalletGetPrimeSuccessEvent) {
            new Handler(Looper.getMainLooper()).post(() -> handlePrimeSuccessEvent(obj));
        }
        if (obj instanceof TPDPiWalletResult) {
            handleConfirmResult((TPDPiWalletResult) obj);
        }
        if (obj instanceof PiWalletGetPrimeFailEvent) {
            handlePrimeFailEvent((PiWalletGetPrimeFailEvent) obj);
        }
        if (obj instanceof PiWalletConfirmFailureEvent) {
            handleConfirmFailureEvent((PiWalletConfirmFailureEvent) obj);
        }
    }

    public void setPrimeCallbacks(TPDPiWalletGetPrimeSuccessCallback tPDPiWalletGetPrimeSuccessCallback, TPDGetPrimeFailureCallback tPDGetPrimeFailureCallback) {
        this.primeSuccessCallback = tPDPiWalletGetPrimeSuccessCallback;
        this.primeFailureCallback = tPDGetPrimeFailureCallback;
    }

    public void setTPDPiWalletResultListener(TPDPiWalletResultListener tPDPiWalletResultListener) {
        this.resultListener = tPDPiWalletResultListener;
    }
}
