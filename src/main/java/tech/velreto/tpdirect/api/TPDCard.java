/*
 * Requests a prime for a card. getPrime stores the two callbacks, reads the app id, key and device
 * id from the TPDSetup singleton, and passes the card fields to TPDAPIHelper.getPrime with this
 * object as the listener. The reply returns through onTaskSuccess or onTaskFailed. onTaskSuccess
 * reads prime and card_info and calls the success callback. onTaskFailed forwards the status and
 * message. Each getPrime call overwrites the callback fields, so if calls on one instance overlap,
 * every reply goes to the latest pair.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDCardGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.model.TPDTaskListener;

/**
 * A card to get a prime for. The four fields are StringBuffers so that a failure can wipe them.
 */
public class TPDCard implements TPDConstants, TPDTaskListener {
    private final Context context;
    private final StringBuffer cardNumber;
    private final StringBuffer dueMonth;
    private final StringBuffer dueYear;
    private final StringBuffer ccv;
    private TPDCardGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;

    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {
        this.context = context;
        this.cardNumber = cardNumber;
        this.dueMonth = dueMonth;
        this.dueYear = dueYear;
        this.ccv = ccv;
    }

    public void getPrime(TPDCardGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        TPDSetup setup = TPDSetup.getInstance(context);
        TPDAPIHelper.getPrime(context, setup.getAppID(), setup.getAppKey(), cardNumber, dueMonth, dueYear, ccv,
                setup.getRbaDeviceId(), this);
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        try {
            String prime = response.getString("prime");
            TPDCardInfoDto cardInfo = TPDCardInfoDto.valueOf(response.getJSONObject("card_info"));
            // A null success callback means the prime is dropped without notice.
            if (successCallback != null) successCallback.onSuccess(prime, cardInfo);
        } catch (JSONException e) {
            // A reply that lacks prime or card_info, or whose card_info is not an object, becomes
            // status -4, "Unknown Error".
            onTaskFailed(-4, "Unknown Error", tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        if (failureCallback != null) failureCallback.onFailure(status, message);
    }
}
