/*
 * Builds and starts the wallet's two HTTP requests and checks incoming return URIs. getPrime reads
 * the app ID and key from TPDSetup and picks the production or sandbox base URL. It then sends SDK
 * info plus the merchant's links. confirmPiWallet sends a url_id to the confirm API. Both run
 * through task classes that report by posting bus events rather than returning values, so
 * PiWalletEventObserver must be registered to receive results.
 */
package tech.velreto.tpdirect.api.piwallet;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.TPDUrls;
import tech.velreto.tpdirect.api.piwallet.PiWalletEventObserver.PiWalletGetPrimeFailEvent;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.model.TPNetworkHelper;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PiWalletUtils {
    /**
     * Extends the shared SDK info object with app identity and the merchant's return targets;
     * platform_type and the SDK version are fixed values.
     */
    private static JSONObject buildSdkInfo(int appId, String appKey, String appName, String universalLinks, String appLaunchUri) throws JSONException {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("app_id", appId);
        requestJO.put("app_key", appKey);
        requestJO.put("app_name", appName);
        requestJO.put("platform_type", "3");
        requestJO.put("can_open_atome_app", true);
        requestJO.put("merchant_universal_links", universalLinks);
        requestJO.put("merchant_app_launch_uri", appLaunchUri);
        requestJO.put("tappay_sdk_version", "3.9.1");
        return requestJO;
    }

    static JSONObject buildUrlIdInfo(String urlId) throws JSONException {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("url_id", urlId);
        return requestJO;
    }

    /**
     * Uses fixed timeouts of 4000 ms to connect and 30000 ms to read. The weak reference lets the
     * context be collected while a request is pending.
     */
    private static HttpPostTaskDto createDefaultPostTask(Context context, String url, JSONObject requestJO, Map<String, String> headers, List<Integer> successStatus) {
        return new HttpPostTaskDto.Builder().tag(PiWalletUtils.class.getSimpleName()).weakContext(new WeakReference<>(context)).url(url).headers(headers).requestJO(requestJO).successStatus(successStatus).connectTimeout(4000).readTimeout(30000).build();
    }

    private static HttpPostTaskDto createPostTask(Context context, String url, JSONObject requestJO, Map<String, String> headers, List<Integer> successStatus) {
        return createDefaultPostTask(context, url, requestJO, headers, successStatus);
    }

    /**
     * Always returns 0, because the outcome arrives later as an event. A JSONException from
     * building the body propagates before any task starts.
     */
    public static int confirmPiWallet(Context context, String appKey, String urlId) throws JSONException {
        // Masks the key, so the log only shows whether it was null.
        SDKLog.d("PiWalletUtils", "appkey = " + (appKey == null ? null : "***"));
        SDKLog.d("PiWalletUtils", "urlId = " + urlId);
        HttpPostTaskDto dto = createPostTask(context, TPDAPIHelper.url(TPDSetup.getServerType(), TPDAPIHelper.TPDAPI.ConfirmPiWallet), buildUrlIdInfo(urlId), buildHeaders(appKey), confirmSuccessStatuses());
        new PiWalletConfirmTask(dto).startTask();
        return 0;
    }

    /**
     * Puts the same key in both headers.
     */
    private static Map<String, String> buildHeaders(String key) {
        Map<String, String> map = new HashMap<>();
        map.put("origin", key);
        map.put("x-api-key", key);
        return map;
    }

    /**
     * Result codes 0 and 924 count as confirm success; PiWalletConfirmTask turns any other code
     * into ConfirmPiWalletFailure.
     */
    private static List<Integer> confirmSuccessStatuses() {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(924);
        return list;
    }

    /**
     * Unlike confirmPiWallet, this never throws: any exception while building or starting the
     * request is posted as an Unknown get-prime failure.
     */
    public static void getPrime(Context context, String universalLinks, String appLaunchUri) {
        String baseUrl;
        String packageName = context.getPackageName();
        int appID = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();
        TPDSetup.getInstance(context);
        // Any server type other than Production falls through to the sandbox URL.
        if (TPDSetup.getServerType().equals(TPDServerType.Production)) {
            baseUrl = TPDUrls.PRODUCTION_URL;
        } else {
            baseUrl = TPDUrls.SANDBOX_URL;
        }
        String url = baseUrl + "/tpc/pi-wallet/get-prime";
        try {
            HttpPostTaskDto dto = createDefaultPostTask(context, url, buildSdkInfo(appID, appKey, packageName, universalLinks, appLaunchUri), buildHeaders(appKey), primeSuccessStatuses());
            new PiWalletGetPrimeTask(dto).startTask();
        } catch (Exception e) {
            PiWalletGetPrimeFailEvent failEvent = new PiWalletGetPrimeFailEvent(PiWalletGetPrimeFailEvent.FAILURE_REASON.Unknown);
            failEvent.setMessage(e.getMessage());
            EventBus.getDefault().post(failEvent);
        }
    }

    public static boolean isUriInvalid(Uri uri) {
        boolean hasUrlId = true;
        if (uri == null || uri.toString().isEmpty()) {
            return true;
        }
        try {
            String urlId = uri.getQueryParameter("url_id");
            if (urlId == null) {
                hasUrlId = false;
            }
            return !hasUrlId;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only result code 0 counts as get-prime success.
     */
    private static List<Integer> primeSuccessStatuses() {
        List<Integer> arrayList = new ArrayList<>();
        arrayList.add(0);
        return arrayList;
    }
}
