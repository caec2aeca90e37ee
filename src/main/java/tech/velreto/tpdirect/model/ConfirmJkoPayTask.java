/*
 * Confirms a payment by posting the shared confirm body plus order_number, under the tag
 * ConfirmJkoPayTask, through ConfirmEasyWalletTask.post.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * Confirms a JKO Pay payment at the redirect URL given as url.
 */
public class ConfirmJkoPayTask {
    public static void start(Context context, String url, int appId, String appKey, String recTradeId, String orderNumber, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {
        JSONObject requestJO = ConfirmEasyWalletTask.buildRequest(appId, appKey, recTradeId);
        // org.json put removes the key when given null, so a null orderNumber leaves order_number
        // out of the body.
        requestJO.put("order_number", orderNumber);
        ConfirmEasyWalletTask.post(context, "ConfirmJkoPayTask", url, appKey, requestJO, tpdTaskListener, tpdApi);
    }
}
