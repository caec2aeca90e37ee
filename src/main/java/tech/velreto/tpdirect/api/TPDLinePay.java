/*
 * Runs a wallet-app payment in two phases on one object. getPrime checks that the device can pay
 * and asks the API helper for a prime. parseToLinePayResult checks the URI the app is reopened
 * with and asks the helper to confirm it. Both requests name this object as their listener, so
 * replies come back through onTaskSuccess and onTaskFailed, which route by the TPDAPI value to the
 * callbacks stored by the matching request. The launch URI saved in TPDSetup at construction is
 * sent with the prime request and later used to accept only result URIs that contain it.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDLinePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDLinePayResultListener;
import tech.velreto.tpdirect.exception.TPDLinePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

/**
 * Holds only the last callbacks and listener given, so a later getPrime or parse call replaces
 * whatever pending replies will be routed to.
 */
public class TPDLinePay implements TPDTaskListener {
    private Context context;
    private TPDGetPrimeFailureCallback failureCallback;
    private TPDLinePayGetPrimeSuccessCallback successCallback;
    private TPDLinePayResultListener resultListener;

    public TPDLinePay(Context context, String paymentUrl) throws TPDLinePayException {
        if (!Validation.isUriValid(paymentUrl)) {
            throw new TPDLinePayException("This app uri is invalid. : " + paymentUrl);
        }
        // Keeping the application context rather than the caller's lets the object outlive an
        // activity, and it is the reason redirectWithUrl must add FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        // The saved URI is what getPrime sends and what parseToLinePayResult later requires every
        // result URI to contain.
        TPDSetup.getInstance(context).saveMerchantAppLaunchUri(paymentUrl);
    }

    private static boolean isLinePayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("jp.naver.line.android", 0);
            // Counts as installed only when the package exists with versionCode 230 or more; for
            // example versionCode 229 returns false, the same as a missing package.
            return 230 <= packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLinePayAvailable(Context context) {
        // Tablets are reported available even without the app, so getPrime goes ahead and passes
        // isLinePayInstalled separately, which is false in that case.
        if (TPDUtil.isTablet(context)) {
            return true;
        }
        return isLinePayInstalled(context);
    }

    public void getPrime(TPDLinePayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        try {
            if (isLinePayAvailable(context)) {
                // Callbacks are stored only on this branch, because replies from the helper arrive
                // later through onTaskSuccess or onTaskFailed and need them there.
                this.successCallback = successCallback;
                this.failureCallback = failureCallback;
                TPDAPIHelper.getLinePayPrime(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        isLinePayInstalled(context),
                        TPDSetup.getInstance(context).getMerchantAppLaunchUri(),
                        this);
            } else {
                // When unavailable, no request is sent and code 88008 goes straight to the
                // callback passed in, not to a stored one.
                if (failureCallback != null) {
                    failureCallback.onFailure(88008, "Line Pay is unavailable");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetLinePayPrime:
                try {
                    // The cs_key is saved before the prime is handed out, so code reached from the
                    // success callback can already read it from TPDSetup; a missing cs_key or
                    // prime field gives code -4 and no success call.
                    String csKey = response.getString("cs_key");
                    TPDSetup.getInstance(context).saveCsKey(csKey);
                    String prime = response.getString("prime");
                    if (successCallback != null) {
                        successCallback.onSuccess(prime);
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(-4, "Unknown Error");
                    }
                }
                break;
            case ConfirmLinePay:
                try {
                    String status = response.getString("status");
                    String recTradeId = response.getString("rec_trade_id");
                    String bankTransactionId = response.getString("bank_transaction_id");
                    String orderNumber = response.getString("order_number");
                    if (resultListener != null) {
                        // status arrives as a string and is parsed to int; a non-numeric value
                        // throws NumberFormatException, which the broad catch turns into code -4
                        // just like a missing field.
                        resultListener.onParseSuccess(TPDLinePayResult.generateTPDLinePayResult(Integer.parseInt(status),
                                recTradeId, bankTransactionId, orderNumber));
                    }
                } catch (Exception e) {
                    if (resultListener != null) {
                        resultListener.onParseFail(-4, "Unknown Error");
                    }
                }
                break;
            default:
                SDKLog.e("TPDLinePay", "Wrong tpdApi:" + tpdApi);
                break;
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        // Errors from the helper pass through unchanged, going to the prime failure callback or to
        // the result listener depending on which request failed.
        switch (tpdApi) {
            case GetLinePayPrime:
                if (failureCallback != null) {
                    failureCallback.onFailure(status, message);
                }
                break;
            case ConfirmLinePay:
                if (resultListener != null) {
                    resultListener.onParseFail(status, message);
                }
                break;
            default:
                SDKLog.e("TPDLinePay", "Wrong tpdApi:" + tpdApi);
                break;
        }
    }

    public void parseToLinePayResult(Context context, Uri resultUri, TPDLinePayResultListener resultListener) {
        if (resultListener == null) {
            Log.e("TPDLinePay", "TPDLinePayResultListener must be given.");
        }

        // Stored so that the confirm reply, which arrives later in onTaskSuccess or onTaskFailed,
        // reaches this listener.
        this.resultListener = resultListener;

        String errMsg = "Invalid data for parsing LINE Pay Result.";
        if (resultUri == null || resultUri.toString().isEmpty()) {
            resultListener.onParseFail(88010, errMsg);
            return;
        }

        SDKLog.d("TPDLinePay", "Now parsing incoming intent:" + resultUri.toString());

        String merchantAppLaunchUri = TPDSetup.getInstance(context).getMerchantAppLaunchUri();
        // A plain substring test: the result URI passes if the saved launch URI appears anywhere
        // inside it, not only as a prefix.
        if (!resultUri.toString().contains(merchantAppLaunchUri)) {
            resultListener.onParseFail(88010, errMsg);
            return;
        }
        try {
            // Both action and url_id are required; getQueryParameter throws for a non-hierarchical
            // URI, and the catch maps that to the same 88010 failure.
            if (resultUri.getQueryParameter("action") == null) {
                resultListener.onParseFail(88010, errMsg);
                return;
            }
            if (resultUri.getQueryParameter("url_id") == null) {
                resultListener.onParseFail(88010, errMsg);
                return;
            }
        } catch (Exception e) {
            resultListener.onParseFail(88010, errMsg);
            return;
        }

        // The outcome comes back asynchronously as ConfirmLinePay through onTaskSuccess or
        // onTaskFailed, not as a return value.
        TPDAPIHelper.confirmLinePay(context,
                TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(),
                resultUri.getQueryParameter("action"),
                resultUri.getQueryParameter("url_id"),
                this);
    }

    public void redirectWithUrl(String paymentUrl) {
        Uri uri = Uri.parse(paymentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the stored context is the application context, and starting an activity
        // from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
