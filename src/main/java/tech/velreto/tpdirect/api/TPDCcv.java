/*
 * Requests a prime for a CCV alone. getPrime stores the callbacks, reads the app id, key and
 * device id from the TPDSetup singleton, and hands the CCV and card type to
 * TPDAPIHelper.getCcvPrime with this object as the listener. onTaskSuccess reads the prime field
 * and calls the success callback; onTaskFailed forwards the status and message to the failure
 * callback.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDCcvGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.model.TPDTaskListener;

/**
 * Gets a prime for a card's CCV alone; its length is checked by the card type.
 */
public class TPDCcv implements TPDTaskListener {
    private final Context context;
    private final StringBuffer ccv;
    private final TPDConstants.CardType cardType;
    private TPDCcvGetPrimeSuccessCallback successCallback;
    /**
     * Replaced on every getPrime call, so a reply still pending from an earlier call reaches the
     * newer callbacks.
     */
    private TPDGetPrimeFailureCallback failureCallback;

    public TPDCcv(Context context, StringBuffer ccv, TPDConstants.CardType cardType) {
        this.context = context;
        this.ccv = ccv;
        this.cardType = cardType;
    }

    public void getPrime(TPDCcvGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        TPDSetup setup = TPDSetup.getInstance(context);
        TPDAPIHelper.getCcvPrime(context, setup.getAppID(), setup.getAppKey(), setup.getRbaDeviceId(), ccv, cardType, this);
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        try {
            String prime = response.getString("prime");
            if (successCallback != null) successCallback.onSuccess(prime);
        } catch (JSONException e) {
            // A reply with no prime string is reported as status -4, "Unknown Error".
            onTaskFailed(-4, "Unknown Error", tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        if (failureCallback != null) failureCallback.onFailure(status, message);
    }
}
