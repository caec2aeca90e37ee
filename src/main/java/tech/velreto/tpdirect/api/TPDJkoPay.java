/*
 * Runs the JKO Pay flow as two requests through TPDAPIHelper. getPrime asks for a prime and sends
 * the return URL either as the universal link or as the launch URI. parseToJkoPayResult checks the
 * URI the app was opened with and confirms it by its action and url_id. The constructor checks and
 * saves the return URL. Both replies come back to this object's listener methods, which route by
 * the api value. isReturnUriValid is package-private, and TPDEasyWallet reuses it.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDJkoPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDJkoPayResultListener;
import tech.velreto.tpdirect.exception.TPDCustomException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * JKO Pay: a prime, the redirect to the wallet, then the confirm of the return URI. Serves as its
 * own listener for both requests, routing each by api.
 */
public class TPDJkoPay extends TPDBasePaymentType implements TPDTaskListener {
    /**
     * Kept as given; the http prefix test in getPrime decides how it is sent.
     */
    private final String returnUrl;
    private TPDJkoPayGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;
    private TPDJkoPayResultListener resultListener;

    /**
     * If preCheckReturnUrl throws, construction stops before the URL is saved or assigned.
     */
    public TPDJkoPay(Context context, String returnUrl) throws TPDCustomException {
        super(context);
        preCheckReturnUrl(returnUrl);
        saveUriToTPDSetup(context, returnUrl);
        this.returnUrl = returnUrl;
    }

    /**
     * An http or https return URL goes as the universal link, any other as the app launch URI.
     */
    public void getPrime(TPDJkoPayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        boolean isUniversalLink = returnUrl.toLowerCase().startsWith("http");
        TPDSetup setup = TPDSetup.getInstance(context);
        TPDAPIHelper.getJkoPayPrime(context, setup.getAppID(), setup.getAppKey(),
                isUniversalLink ? returnUrl : "", isUniversalLink ? "" : returnUrl, this);
    }

    public void parseToJkoPayResult(Context context, Uri resultUri, TPDJkoPayResultListener resultListener) {
        this.resultListener = resultListener;
        if (!isReturnUriValid(context, resultUri)) {
            // 88010 goes straight to the listener and skips onTaskFailed.
            resultListener.onParseFail(88010, "Invalid data for parsing JKO Pay Result.");
            return;
        }
        TPDSetup setup = TPDSetup.getInstance(context);
        // isReturnUriValid has already made sure that neither query parameter is null.
        TPDAPIHelper.confirmJkoPay(context, setup.getAppID(), setup.getAppKey(),
                resultUri.getQueryParameter("action"), resultUri.getQueryParameter("url_id"), this);
    }

    /**
     * The checks of TPDLinePay.parseToLinePayResult: the return URI holds the saved launch URI,
     * and both its action and url_id.
     */
    static boolean isReturnUriValid(Context context, Uri resultUri) {
        try {
            return resultUri != null && !resultUri.toString().isEmpty()
                    && resultUri.toString().contains(TPDSetup.getInstance(context).getMerchantAppLaunchUri())
                    && resultUri.getQueryParameter("action") != null
                    && resultUri.getQueryParameter("url_id") != null;
        } catch (Exception e) {
            // Any exception, such as one from a null saved launch URI passed to contains, counts
            // as invalid and does not propagate.
            return false;
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        try {
            if (tpdApi == TPDAPIHelper.TPDAPI.GetJkoPayPrime) {
                String prime = response.getString("prime");
                if (successCallback != null) successCallback.onSuccess(prime);
            } else if (tpdApi == TPDAPIHelper.TPDAPI.ConfirmJkoPay && resultListener != null) {
                // status arrives as a string and is parsed to an int; a missing field or a
                // non-numeric value falls into the catch and becomes -4.
                resultListener.onParseSuccess(new TPDJkoPayResult(Integer.parseInt(response.getString("status")),
                        response.getString("rec_trade_id"), response.getString("bank_transaction_id"),
                        response.getString("order_number")));
            }
        } catch (Exception e) {
            onTaskFailed(-4, "Unknown Error", tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        // A failure whose api has no matching callback set, or is neither of the two, is only
        // logged.
        if (tpdApi == TPDAPIHelper.TPDAPI.GetJkoPayPrime && failureCallback != null) {
            failureCallback.onFailure(status, message);
        } else if (tpdApi == TPDAPIHelper.TPDAPI.ConfirmJkoPay && resultListener != null) {
            resultListener.onParseFail(status, message);
        } else {
            SDKLog.e("TPDJkoPay", "Wrong tpdApi:" + tpdApi);
        }
    }
}
