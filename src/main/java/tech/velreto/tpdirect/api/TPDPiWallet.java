/*
 * Drives a wallet payment whose outcomes travel over an event bus rather than direct calls.
 * getPrime and parseToPiWalletResult first register the shared PiWalletEventObserver and hand it
 * their callbacks, then start the work in PiWalletUtils. Readiness problems before a prime request
 * are posted as a PiWalletGetPrimeFailEvent with a reason. Problems while parsing a result are
 * reported straight to the result listener. The payment URL checked in the constructor is saved in
 * TPDSetup and kept to choose between app-link and deep-link launching.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.api.piwallet.PiWalletEventObserver;
import tech.velreto.tpdirect.api.piwallet.PiWalletEventObserver.PiWalletGetPrimeFailEvent;
import tech.velreto.tpdirect.api.piwallet.PiWalletUtils;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletResultListener;
import tech.velreto.tpdirect.exception.TPDPiWalletException;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class TPDPiWallet extends TPDBasePaymentType {
    private final Context context;
    private final String appUri;
    private final PiWalletEventObserver eventObserver;
    private TPDPiWalletResultListener resultListener;

    public TPDPiWallet(Context context, String paymentUrl) throws TPDPiWalletException {
        super(context);
        if (!Validation.isUriValid(paymentUrl)) {
            throw new TPDPiWalletException("This app uri is invalid. : " + paymentUrl);
        }
        this.context = context;
        this.saveUriToTPDSetup(context, paymentUrl);
        this.appUri = paymentUrl;
        // The observer comes from getInstance, so instances share it along with the callbacks last
        // set on it.
        this.eventObserver = PiWalletEventObserver.getInstance();
        this.setEventBus(EventBus.getDefault());
    }

    private void reportInvalidUri() {
        // Reports code 88021 through the listener set by parseToPiWalletResult, which assigns it
        // before calling here.
        resultListener.onParseFail(88021, "parameter error, Invalid data for parsing ATOME Pay Result.");
    }

    private void postGetPrimeFailEvent(PiWalletGetPrimeFailEvent.FAILURE_REASON reason) {
        PiWalletGetPrimeFailEvent event = new PiWalletGetPrimeFailEvent(reason);
        eventBus.post(event);
    }

    private boolean checkPiWalletReady() {
        PiWalletGetPrimeFailEvent.FAILURE_REASON reason;
        // Network is checked before the app, so with neither present the reason is NoNetwork; only
        // when both checks pass does the request go ahead.
        if (!TPDUtil.isNetworkAvailable(context)) {
            reason = PiWalletGetPrimeFailEvent.FAILURE_REASON.NoNetwork;
        } else if (!isPiWalletAvailable(context)) {
            reason = PiWalletGetPrimeFailEvent.FAILURE_REASON.NoPiWalletAPP;
        } else {
            return true;
        }
        postGetPrimeFailEvent(reason);
        return false;
    }

    public static boolean isPiWalletAvailable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "tech.velreto.tpdirect", Context.MODE_PRIVATE);
        // A true skip_pay_available flag in the SDK preferences makes the check pass without
        // looking for any app.
        if (sharedPreferences.getBoolean("skip_pay_available", false)) {
            return true;
        }

        PackageManager pm = context.getPackageManager();
        // The package looked for depends on the stored server type, so Sandbox and Production look
        // for different apps; any installed versionCode of 1 or more counts.
        String targetPackageName = TPDSetup.getServerType() == TPDServerType.Sandbox
                ? "tw.com.pchome.android.pi.partner" : "tw.com.pchome.android.pi";

        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(targetPackageName, 0);
            return 1 <= packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("TPDPiWallet", e.toString());
            return false;
        }
    }

    public void getPrime(TPDPiWalletGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        // Registering and setting the callbacks comes before the readiness check, so the observer
        // already holds them when that check posts a failure event.
        ensureEventObserverIsRegistered(eventObserver);
        eventObserver.setPrimeCallbacks(successCallback, failureCallback);

        if (!checkPiWalletReady()) {
            return;
        }
        String paymentUri = "";
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

        String paymentUrl = "";
        // Exactly one of paymentUrl and paymentUri is filled. A value beginning with http in any
        // letter case, such as one starting HTTPS, goes in paymentUrl as an app link. Any other
        // scheme goes in paymentUri as a deep link.
        if (appUri.toLowerCase().startsWith("http")) {// paymentUrl is https(http) app link
            // App links need Android M or later; on older versions a version failure event is
            // posted and nothing is sent.
            if (sdkVersion < Build.VERSION_CODES.M) {
                // This version not support PiWallet Auto-link
                postGetPrimeFailEvent(PiWalletGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support);
                return;
            } else {
                paymentUrl = appUri;
            }
        } else {// deep link
            paymentUri = appUri;
        }

        PiWalletUtils.getPrime(context, paymentUrl, paymentUri);
    }

    public void parseToPiWalletResult(Context context, Uri resultUri, TPDPiWalletResultListener resultListener) {
        // A missing listener stops the method here, since every failure below is reported through
        // it.
        if (resultListener == null) {
            Log.e("TPDPiWallet", "TPDPiWalletResultListener must be given.");
            return;
        }

        this.resultListener = resultListener;
        ensureEventObserverIsRegistered(eventObserver);
        eventObserver.setTPDPiWalletResultListener(resultListener);

        // Failures are checked in order: a bad URI gives 88021, then no network gives -3, and only
        // after both pass is confirmation requested.
        if(PiWalletUtils.isUriInvalid(resultUri)){
            reportInvalidUri();
            return;
        }

        if(!TPDUtil.isNetworkAvailable(context)){
            this.resultListener.onParseFail(-3, "Internet Unavailable");
            return;
        }

        String appKey = TPDSetup.getInstance(context).getAppKey();
        String urlId = resultUri.getQueryParameter("url_id");
        try {
            // Only an exception thrown while starting the confirm request is reported here, as
            // 88024; this method produces no other outcome.
            PiWalletUtils.confirmPiWallet(context, appKey, urlId);
        } catch (Exception e) {
            SDKLog.e("TPDPiWallet", e.getMessage());
            this.resultListener.onParseFail(88024, "Error occurs when sending request to confirm result.");
        }
    }
}
