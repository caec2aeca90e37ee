/*
 * Sends a CCV to the given URL. The request JSON starts from the shared SDK info fields and adds
 * the app id, key and name, the device id and the CCV. It is then wrapped with headers, timeouts
 * and the listener into an HttpPostTask. The app key travels twice, once in the body and once as
 * both the origin and x-api-key headers.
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
 * Sends the CCV with the app credentials to the given URL and reports through the listener.
 */
public class GetCcvPrimeTask {

    /**
     * Timeouts in milliseconds: 4 seconds to connect and 30 seconds to read. They are static and
     * shared by every call.
     */
    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;

    public static void start(Context context, String url, int appId, String appKey, String appName, String deviceId, StringBuffer ccv, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {

        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("app_id", appId);
        requestJO.put("app_key", appKey);
        requestJO.put("app_name", appName);
        requestJO.put("device_id", deviceId);
        // Sent as the integer 2, while some sibling tasks send platform_type as a string.
        requestJO.put("platform_type", 2);
        requestJO.put("tappay_sdk_version", "3.9.1");
        requestJO.put("ccv", ccv);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);

        // The list passed to the task as success statuses; here it holds only 0.
        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        // The context is wrapped in a WeakReference, so holding the task does not keep the context
        // from being garbage-collected.
        HttpPostTaskDto dto = new HttpPostTaskDto.Builder()//
                .tag("GetCcvPrimeTask")//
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
