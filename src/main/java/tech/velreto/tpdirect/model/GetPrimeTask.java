/*
 * Sends card details to the given URL to get a prime. It builds an expiry date, adds app, device
 * and card fields under keys without underscores on top of the shared SDK info fields, and
 * includes the CCV only when one is given. The request then goes through an HttpPostTask, which,
 * unlike the sibling tasks, is given isCanLog(false).
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

public class GetPrimeTask {
    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;


    public static void start(Context context, String url, int appId, String appKey, String appName, String identifier, StringBuffer cardNumber, StringBuffer expiryYear, StringBuffer expiryMonth, StringBuffer ccv, String deviceId, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {
        // The expiry is "20", then the year, then a two-digit month; year "25" with month "3"
        // gives "202503", and month "12" stays "12". This expects a two-digit year.
        StringBuffer expiryDate = new StringBuffer();
        expiryDate.append("20").append(expiryYear);
        String month = expiryMonth.toString();
        expiryDate.append(month.length() == 1 ? String.format("0%s", month) : month);

        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("appid", appId);
        requestJO.put("appkey", appKey);
        requestJO.put("appname", appName);
        requestJO.put("identifier", identifier);
        requestJO.put("devicetype", 2);
        // Sent as a long, not an int.
        requestJO.put("sdkversion", 29L);
        // Build.VERSION.RELEASE is the Android release string and Build.MODEL is the device model.
        requestJO.put("osversion", "Android " + Build.VERSION.RELEASE);
        requestJO.put("devicemodel", Build.MODEL);
        requestJO.put("geoloc", "UNKNOWN");
        requestJO.put("cardnumber", cardNumber);
        requestJO.put("cardduedate", expiryDate);

        // A null or empty CCV leaves the cardccv key out entirely, rather than sending it empty.
        if (ccv != null && ccv.length() > 0) {
            requestJO.put("cardccv", ccv);
        }

        requestJO.put("tappay_sdk_version", "3.9.1");
        requestJO.put("device_id", deviceId);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);

        // Only 0 is passed to the task as a success status.
        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        // The context is held through a WeakReference, so the task does not keep it alive.
        HttpPostTaskDto dto = new HttpPostTaskDto.Builder()//
                .tag("GetPrimeTask")//
                .weakContext(new WeakReference<>(context))//
                .tpdApi(tpdApi)//
                .url(url)//
                .headers(headers)//
                .requestJO(requestJO)//
                .successStatus(successStatus)//
                .connectTimeout(connectTimeoutMillis)//
                .readTimeout(readTimeoutMillis)//
                .tpdTaskListener(tpdTaskListener)//
                .isCanLog(false)//
                .build();//

        new HttpPostTask(dto).startTask();
    }
}
