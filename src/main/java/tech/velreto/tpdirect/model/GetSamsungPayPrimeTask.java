/*
 * Sends a Samsung Pay token to the given URL to get a prime. It parses the raw payment data JSON
 * and copies the 3DS data, type and version, plus the card brand and last four digits, to
 * top-level keys in that same object. The enlarged object is sent as pay_token_data, together with
 * the app credentials and the merchant id, through an HttpPostTask.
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

public class GetSamsungPayPrimeTask {

    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;

    public static void start(Context context, String url, int appId, String appKey, String appName, String payData, String samsungMerchantId, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {

        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("app_id", appId);
        requestJO.put("app_key", appKey);
        requestJO.put("app_name", appName);
        requestJO.put("samsung_merchant_id", samsungMerchantId);

        JSONObject payJSON = new JSONObject(payData); // payData 為 samsung pay 原始資料
        // The 3DS object and both payment_ fields must exist; otherwise getJSONObject or getString
        // throws JSONException and nothing is sent.
        String threeDsData = payJSON.getJSONObject("3DS").getString("data");
        String threeDsType = payJSON.getJSONObject("3DS").getString("type");
        String threeDsVersion = payJSON.getJSONObject("3DS").getString("version");
        String cardBrand = payJSON.getString("payment_card_brand");
        String cardLast4Fpan = payJSON.getString("payment_last4_fpan");
        // Copies are added beside the originals, so the 3DS object and the payment_ keys stay in
        // what is sent; existing top-level keys with these names are overwritten.
        payJSON.put("data", threeDsData);
        payJSON.put("type", threeDsType);
        payJSON.put("version", threeDsVersion);
        payJSON.put("card_brand", cardBrand);
        payJSON.put("card_last_four", cardLast4Fpan);

        requestJO.put("pay_token_data", payJSON);
        // Sent as the integer 1.
        requestJO.put("platform_type", 1);
        requestJO.put("tappay_sdk_version", "3.9.1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);

        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        // The context is wrapped weakly, and only status 0 is listed as success.
        HttpPostTaskDto dto = new HttpPostTaskDto.Builder()//
                .tag("GetSamsungPayPrimeTask")//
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
