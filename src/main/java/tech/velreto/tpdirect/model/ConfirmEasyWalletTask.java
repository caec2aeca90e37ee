/*
 * Builds a confirm request body and posts it to a caller-given URL through HttpPostTask, which
 * reports the outcome to the listener. start joins buildRequest and post; the JKO Pay and LINE Pay
 * confirm tasks call both package-private helpers themselves and add order_number to the body
 * before posting. A reply counts as a success only when its status is 0.
 */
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
    /**
     * Both timeouts are in milliseconds and apply to every post made through this class, including
     * those of the two other confirm tasks.
     */
    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;

    public static void start(Context context, String url, int appId, String appKey, String recTradeId, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {
        post(context, "ConfirmEasyWalletTask", url, appKey, buildRequest(appId, appKey, recTradeId), tpdTaskListener, tpdApi);
    }

    /**
     * Starts from a fresh getSDKInfoJO object, so sdk_version and os sit beside the app
     * credentials and rec_trade_id in every confirm body.
     */
    static JSONObject buildRequest(int appId, String appKey, String recTradeId) throws JSONException {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("app_id", appId);
        requestJO.put("app_key", appKey);
        requestJO.put("rec_trade_id", recTradeId);
        // This fixed literal is separate from the sdk_version that getSDKInfoJO reads from
        // TPDSetup.
        requestJO.put("tappay_sdk_version", "3.9.1");
        return requestJO;
    }

    static void post(Context context, String tag, String url, String appKey, JSONObject requestJO, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) {
        Map<String, String> headers = new HashMap<String, String>();
        // The app key is sent twice, as the origin header and as the x-api-key header.
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);

        // With 0 as the only entry, HttpPostTask sends any other reply status to onTaskFailed.
        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        // The context is held only through a WeakReference, so a pending post alone does not keep
        // it from being collected.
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

        // Returns at once; the listener is called later, on the main thread.
        new HttpPostTask(dto).startTask();
    }
}
