package tech.velreto.tpdirect.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * Confirms an Easy Wallet payment at the redirect URL given as url; the LINE Pay and JKO Pay
 * confirms post through it too.
 */
public class ConfirmEasyWalletTask {
    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;

    public static void start(Context context, String url, int app_id, String app_key, String rec_trade_id, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {
        post(context, "ConfirmEasyWalletTask", url, app_key, buildRequest(app_id, app_key, rec_trade_id), tpdTaskListener, tpdApi);
    }

    static JSONObject buildRequest(int app_id, String app_key, String rec_trade_id) throws JSONException {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("app_id", app_id);
        requestJO.put("app_key", app_key);
        requestJO.put("rec_trade_id", rec_trade_id);
        requestJO.put("tappay_sdk_version", "3.9.1");
        return requestJO;
    }

    static void post(Context context, String tag, String url, String app_key, JSONObject requestJO, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("origin", app_key);
        headers.put("x-api-key", app_key);

        // Only status 0 is accepted as success.
        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        HttpPostTaskDto dto = new HttpPostTaskDto.Builder()//
                .tag(tag)//
                .weakContext(new WeakReference<>(context))//
                .tpdApi(tpdApi)//
                .url(url)//
                .headers(headers)//
                .requestJO(requestJO)//
                .successStatus(successStatus)//
                .connectTimeout(connectTimeoutMillis)//
                .readTimeout(readTimeoutMillis)//
                .tpdTaskListener(tpdTaskListener)//
                .build();//

        new HttpPostTask(dto).startTask();
    }
}
