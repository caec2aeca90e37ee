/*
 * Runs the Easy Wallet flow as two requests through TPDAPIHelper. getPrime asks for a prime and
 * sends the return URL either as the universal link or as the app launch URI.
 * parseToEasyWalletResult checks the URI the app was opened with and confirms it by its url_id.
 * The constructor checks the return URL and saves it. Both replies come back to onTaskSuccess or
 * onTaskFailed, which route by the api value either to the prime callbacks or to the result
 * listener.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDEasyWalletGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDEasyWalletResultListener;
import tech.velreto.tpdirect.exception.TPDCustomException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Easy Wallet: a prime, the redirect to the wallet, then the confirm of the return URI. Serves as its
 * own listener for both requests, routing each by api.
 */
public class TPDEasyWallet extends TPDBasePaymentType implements TPDTaskListener {
    private final String returnUrl;
    private TPDEasyWalletGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;
    private TPDEasyWalletResultListener resultListener;

    /**
     * If preCheckReturnUrl throws TPDCustomException, construction stops before the URL is saved
     * or assigned.
     */
    public TPDEasyWallet(Context context, String returnUrl) throws TPDCustomException {
        super(context);
        preCheckReturnUrl(returnUrl);
        saveUriToTPDSetup(context, returnUrl);
        this.returnUrl = returnUrl;
    }

    /**
     * An http or https return URL goes as the universal link, any other as the app launch URI.
     */
    public void getPrime(TPDEasyWalletGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        boolean isUniversalLink = returnUrl.toLowerCase().startsWith("http");
        TPDSetup setup = TPDSetup.getInstance(context);
        TPDAPIHelper.getEasyWalletPrime(context, setup.getAppID(), setup.getAppKey(),
                isUniversalLink ? returnUrl : "", isUniversalLink ? "" : returnUrl, this);
    }

    public void parseToEasyWalletResult(Context context, Uri resultUri, TPDEasyWalletResultListener resultListener) {
        this.resultListener = resultListener;
        // This check is shared with TPDJkoPay, so besides url_id it also requires an action
        // parameter and the saved launch URI in the URI.
        if (!TPDJkoPay.isReturnUriValid(context, resultUri)) {
            // The listener is called directly here, not through onTaskFailed; 88010 is the status
            // for a return URI that fails the check.
            resultListener.onParseFail(88010, "Invalid data for parsing Easy Wallet Result.");
            return;
        }
        TPDSetup setup = TPDSetup.getInstance(context);
        TPDAPIHelper.confirmEasyWallet(context, setup.getAppID(), setup.getAppKey(),
                resultUri.getQueryParameter("url_id"), this);
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        try {
            if (tpdApi == TPDAPIHelper.TPDAPI.GetEasyWalletPrime) {
                String prime = response.getString("prime");
                if (successCallback != null) successCallback.onSuccess(prime);
            } else if (tpdApi == TPDAPIHelper.TPDAPI.ConfirmEasyWallet && resultListener != null) {
                // status arrives as a string and is parsed to an int; a missing field or a
                // non-numeric value falls into the catch and is reported as -4.
                resultListener.onParseSuccess(new TPDEasyWalletResult(Integer.parseInt(response.getString("status")),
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
        if (tpdApi == TPDAPIHelper.TPDAPI.GetEasyWalletPrime && failureCallback != null) {
            failureCallback.onFailure(status, message);
        } else if (tpdApi == TPDAPIHelper.TPDAPI.ConfirmEasyWallet && resultListener != null) {
            resultListener.onParseFail(status, message);
        } else {
            SDKLog.e("TPDEasyWallet", "Wrong tpdApi:" + tpdApi);
        }
    }
}
