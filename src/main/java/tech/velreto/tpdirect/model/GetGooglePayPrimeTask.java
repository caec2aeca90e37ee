/*
 * Sends a Google Pay token to the given URL to get a prime. It parses the raw payment data JSON
 * and accepts two layouts: a wrapped one with signature, protocolVersion and a nested
 * signedMessage string, and a flat one carrying the encrypted fields at the top level. Both
 * layouts are rebuilt into the same five-key pay_token_data object, which is sent with the app
 * credentials through an HttpPostTask.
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

public class GetGooglePayPrimeTask {

    private static int connectTimeoutMillis = 4000;
    private static int readTimeoutMillis = 30000;

    public static void start(Context context, String url, int appId, String appKey, String appName, String payData, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws JSONException {

        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("app_id", appId);
        requestJO.put("app_key", appKey);
        requestJO.put("app_name", appName);

        // Malformed payData throws JSONException to the caller before any request is made.
        JSONObject payJSON = new JSONObject(payData); // payData 為 google pay 原始資料
        // These start empty, so the flat layout still sends both keys, as empty strings.
        String signature = "";
        String protocolVersion = "";
        String ephemeralPublicKey;
        String encryptedMessage;
        String tag;

        // The presence of signedMessage picks the layout; in that case signature and
        // protocolVersion must also be present, or getString throws JSONException.
        if(payJSON.has("signedMessage")) {
            // signedMessage 欄位存在時，從 signedMessage 取出加密資料
            signature = payJSON.getString("signature");
            protocolVersion = payJSON.getString("protocolVersion");
            // signedMessage holds JSON text rather than an object, so it is parsed a second time.
            JSONObject signedJSON = new JSONObject(payJSON.getString("signedMessage"));
            ephemeralPublicKey = signedJSON.getString("ephemeralPublicKey");
            encryptedMessage = signedJSON.getString("encryptedMessage");
            tag = signedJSON.getString("tag");
        } else {
            // In the flat layout, a missing ephemeralPublicKey, encryptedMessage or tag throws
            // JSONException before anything is sent.
            ephemeralPublicKey = payJSON.getString("ephemeralPublicKey");
            encryptedMessage = payJSON.getString("encryptedMessage");
            tag = payJSON.getString("tag");
        }

        // Both layouts end in the same key set, so the request shape does not depend on which
        // layout arrived.
        JSONObject payTokenData = new JSONObject();
        payTokenData.put("signature", signature);
        payTokenData.put("protocolVersion", protocolVersion);
        payTokenData.put("ephemeralPublicKey", ephemeralPublicKey);
        payTokenData.put("encryptedMessage", encryptedMessage);
        payTokenData.put("tag", tag);

        requestJO.put("pay_token_data", payTokenData);
        // Sent as the integer 1.
        requestJO.put("platform_type", 1);
        requestJO.put("tappay_sdk_version", "3.9.1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);

        List<Integer> successStatus = new ArrayList<Integer>();
        successStatus.add(0);

        // The context is wrapped in a WeakReference, and only status 0 is listed as success.
        HttpPostTaskDto dto = new HttpPostTaskDto.Builder()//
                .tag("GetGooglePayPrimeTask")//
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
