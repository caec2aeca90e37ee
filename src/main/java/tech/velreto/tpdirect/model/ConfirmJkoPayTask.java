package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * Confirms a JKO Pay payment at the redirect URL given as url.
 */
public class ConfirmJkoPayTask {
    public static void start(Context context, String url, int app_id, String app_key, String rec_trade_id, String order_number, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {
        JSONObject requestJO = ConfirmEasyWalletTask.buildRequest(app_id, app_key, rec_trade_id);
        requestJO.put("order_number", order_number);
        ConfirmEasyWalletTask.post(context, "ConfirmJkoPayTask", url, app_key, requestJO, tpdTaskListener, tpdApi);
    }
}
