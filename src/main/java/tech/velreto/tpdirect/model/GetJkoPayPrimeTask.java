/*
 * Asks the given URL for a JKO Pay prime. It passes the app credentials, the merchant's universal
 * links and the app launch URI on top of the shared SDK info fields. The request then goes out
 * through an HttpPostTask with fixed 4-second connect and 30-second read timeouts. The app key
 * appears in the body and again in the origin and x-api-key headers.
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
 * Requests a JKO Pay prime from the given URL, passing the merchant return links.
 */
public class GetJkoPayPrimeTask {

    /**
     * Milliseconds; static, so every call uses the same values.
     */
    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;

    public static void start(Context context, String url, int appId, String appKey, String appName, String universalLinks, String appLaunchUri, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {

        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("app_id", appId);
        requestJO.put("app_key", appKey);
        requestJO.put("app_name", appName);
        // Sent as the string "3", not as a number.
        requestJO.put("platform_type", "3");
        // A null argument removes the key under org.json's put rules, so the request then lacks
        // that field.
        requestJO.put("merchant_universal_links", universalLinks);
        requestJO.put("merchant_app_launch_uri", appLaunchUri);
        requestJO.put("tappay_sdk_version", "3.9.1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);

        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        // The context is held through a WeakReference, and the list handed over as success
        // statuses contains only 0.
        HttpPostTaskDto dto = new HttpPostTaskDto.Builder()//
                .tag("GetJkoPayPrimeTask")//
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
