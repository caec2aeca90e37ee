/*
 * Exchanges a Google Pay token string for a prime. getPrime stores the callbacks, reads the app id
 * and key from the TPDSetup singleton, and passes the token to TPDAPIHelper.getGooglePayPrime with
 * this object as the listener. onTaskSuccess reads prime and card_info and calls the success
 * callback; onTaskFailed forwards the status and message.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDGooglePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.model.TPDTaskListener;

/**
 * Gets a prime for the Google Pay token JSON that the merchant app received from Google Pay.
 */
public class TPDGooglePay implements TPDTaskListener {
    private final Context context;
    private TPDGooglePayGetPrimeSuccessCallback successCallback;
    /**
     * Overwritten by each getPrime call; a null callback means the result is dropped without
     * notice.
     */
    private TPDGetPrimeFailureCallback failureCallback;

    public TPDGooglePay(Context context) {
        this.context = context;
    }

    /**
     * Unlike the card and CCV requests, this one passes no device id.
     */
    public void getPrime(String googlePayToken, TPDGooglePayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        TPDSetup setup = TPDSetup.getInstance(context);
        TPDAPIHelper.getGooglePayPrime(context, setup.getAppID(), setup.getAppKey(), googlePayToken, this);
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        try {
            String prime = response.getString("prime");
            TPDCardInfoDto cardInfo = TPDCardInfoDto.valueOf(response.getJSONObject("card_info"));
            if (successCallback != null) successCallback.onSuccess(prime, cardInfo);
        } catch (JSONException e) {
            // A reply that lacks prime or card_info is reported as status -4, "Unknown Error".
            onTaskFailed(-4, "Unknown Error", tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        if (failureCallback != null) failureCallback.onFailure(status, message);
    }
}
