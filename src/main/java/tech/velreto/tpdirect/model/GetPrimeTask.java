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

/**
 * Posts raw card data for a prime; request logging is switched off for this task.
 */
public class GetPrimeTask {
    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;


    public static void start(Context context, String prime, int appId, String appKey, String appName, String uuid, StringBuffer card_number, StringBuffer expiry_year, StringBuffer expiry_month, StringBuffer card_ccv, String device_id, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {
        // Builds a YYYYMM date from a two-digit year and a one- or two-digit month, e.g. year
        // "27", month "3" gives "202703".
        StringBuffer expiry_date = new StringBuffer();
        expiry_date.append("20").append(expiry_year);
        String month = expiry_month.toString();
        expiry_date.append(month.length() == 1 ? String.format("0%s", month) : month);

        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("appid", appId);
        requestJO.put("appkey", appKey);
        requestJO.put("appname", appName);
        requestJO.put("identifier", uuid);
        requestJO.put("devicetype", 2);
        requestJO.put("sdkversion", 29L);
        requestJO.put("osversion", "Android " + Build.VERSION.RELEASE);
        requestJO.put("devicemodel", Build.MODEL);
        requestJO.put("geoloc", "UNKNOWN");
        // The StringBuffer is put into the JSON, so its content is read when the request is
        // serialized.
        requestJO.put("cardnumber", card_number);
        requestJO.put("cardduedate", expiry_date);

        // The CCV is optional: it is left out when null or empty rather than sent as an empty
        // value.
        if (card_ccv != null && card_ccv.length() > 0) {
            requestJO.put("cardccv", card_ccv);
        }

        requestJO.put("tappay_sdk_version", "3.9.1");
        requestJO.put("device_id", device_id);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);

        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        HttpPostTaskDto dto = new HttpPostTaskDto.Builder()//
                .tag("GetPrimeTask")//
                .weakContext(new WeakReference<>(context))//
                .tpdApi(tpdApi)//
                .url(prime)//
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
