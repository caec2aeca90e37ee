/*
 * Merchant-facing entry point for Plus Pay. The constructor checks and saves the return URL, then
 * getPrime and parseToPlusPayResult register the shared observer, store the caller's callbacks in
 * it, and start requests through PlusPayUtils. getPrime first checks the network and the installed
 * Plus Pay app. It then decides whether returnUrl is sent as a universal link (it starts with
 * http, which needs API 23 or later) or as an app launch URI. parseToPlusPayResult reads url_id
 * from the URI Plus Pay returns to and confirms it. Early failures there reach the listener
 * directly on the calling thread, while request results arrive on the main thread through the
 * observer.
 */
package tech.velreto.tpdirect.api.pluspay;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayResultListener;
import tech.velreto.tpdirect.exception.TPDCustomException;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class TPDPlusPay extends TPDBasePaymentType {
    private final static String TAG = TPDPlusPay.class.getSimpleName();

    private final String returnUrl;
    private final PlusPayEventObserver observer;
    private TPDPlusPayResultListener resultListener;

    /**
     * The return URL is checked and saved before any field is assigned. The observer is the
     * singleton shared by every TPDPlusPay.
     */
    public TPDPlusPay(Context context, String returnUrl) throws TPDCustomException {
        super(context);
        preCheckReturnUrl(returnUrl);
        saveUriToTPDSetup(context, returnUrl);
        this.returnUrl = returnUrl;
        this.observer = PlusPayEventObserver.getInstance();
        setEventBus(EventBus.getDefault());
    }

    /**
     * get prime for Plus Pay
     *
     * @param successCallback getPrime success callback
     * @param failureCallback getPrime failure callback
     */
    public void getPrime(TPDPlusPayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        // The observer is registered and its callbacks set before the checks, because the checks
        // report failure by posting events that must find the callbacks in place.
        ensureEventObserverIsRegistered(observer);
        observer.setPrimeCallbacks(successCallback, failureCallback);
        if (!checkPlusPayReady()) {
            return;
        }
        String universalLinks = "";
        String appLaunchUri = "";
        // Build.VERSION.SDK is the API level as a string. Example: on API 22 with an https
        // returnUrl, this reports Android_Version_Not_Support, which the caller sees as -4 with a
        // null message.
        int api = Integer.parseInt(Build.VERSION.SDK);
        if (returnUrl.toLowerCase().startsWith("http")) {
            if (api < Build.VERSION_CODES.M) {
                postPrimeFailure(PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support);
                return;
            }
            universalLinks = returnUrl;
        } else {
            appLaunchUri = returnUrl;
        }
        PlusPayUtils.getPrime(context, universalLinks, appLaunchUri);
    }

    private void postPrimeFailure(PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON reason) {
        PlusPayEventObserver.PlusPayGetPrimeFailEvent event = new PlusPayEventObserver.PlusPayGetPrimeFailEvent(reason);
        eventBus.post(event);
    }

    /**
     * Check if online / client canUsePlusPay.
     *
     * @return boolean
     */
    private boolean checkPlusPayReady() {
        // The network is checked first, so an offline device gets -3 even when the Plus Pay app is
        // also missing.
        if (!TPDUtil.isNetworkAvailable(context)) {
            postPrimeFailure(PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.NoNetwork);
            return false;
        }
        if (isPlusPayAvailable(context)) {
            return true;
        }
        postPrimeFailure(PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.NoPlusPayAPP);
        return false;
    }

    /**
     * A stored skip_pay_available preference forces true. Otherwise the required package name and
     * minimum version depend on whether the server type is Sandbox or any other type.
     */
    public static boolean isPlusPayAvailable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        boolean isOnSkipCheckPlusPayAvailable = preferences.getBoolean("skip_pay_available", false);
        if (isOnSkipCheckPlusPayAvailable) {
            return true;
        }
        String packageName;
        int versionCode;
        SDKLog.d(TAG, "ServerType: " + TPDSetup.getServerType());
        if (TPDSetup.getServerType() == TPDServerType.Sandbox) {
            packageName = "tw.com.pluspay.vendor.uat";
            versionCode = 2;

        } else {
            packageName = "grasea.familife";
            versionCode = 434;
        }
        return TPDUtil.isPackageSupported(context, packageName, versionCode);
    }

    public void parseToPlusPayResult(Context context, Uri uri, TPDPlusPayResultListener resultListener) {
        if (resultListener == null) {
            Log.e(TAG, "TPDPlusPayResultListener must be given.");
            return;
        }
        // The listener is stored before the URI is validated so that notifyParamError can use it.
        // It is also given to the shared observer for the later confirm result.
        this.resultListener = resultListener;
        ensureEventObserverIsRegistered(observer);
        observer.setTPDPlusPayResultListener(resultListener);
        String urlId;
        // Invalid URIs are reported synchronously as 88027 and no request is sent.
        if (PlusPayUtils.isUriInvalid(uri)) {
            notifyParamError();
            return;
        }
        // Offline gives -3 directly to this listener, without going through the observer.
        if (!TPDUtil.isNetworkAvailable(context)) {
            this.resultListener.onParseFail(-3, "Internet Unavailable");
            return;
        }
        final String appKey = TPDSetup.getInstance(context).getAppKey();
        urlId = uri.getQueryParameter("url_id");
        try {
            // The return value is ignored. An exception while building the request is reported as
            // 88028.
            PlusPayUtils.confirmPlusPay(context, appKey, urlId);
        } catch (Exception e) {
            SDKLog.e(TAG, e.getMessage());
            this.resultListener.onParseFail(88028,
                    "Error occurs when sending request to confirm result.");
        }
    }

    private void notifyParamError() {
        resultListener.onParseFail(88027, "parameter error, Invalid data for parsing Plus Pay Result.");
    }
}
