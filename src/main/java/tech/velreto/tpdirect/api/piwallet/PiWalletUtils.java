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
     * platform_type and tappay_sdk_version are fixed values. The two merchant links are sent as
     * given, including null.
     */
    private static JSONObject buildSdkInfo(int i, String str, String str2, String str3, String str4) throws JSONException {
        JSONObject sDKInfoJO = TPNetworkHelper.getSDKInfoJO();
        sDKInfoJO.put("app_id", i);
        sDKInfoJO.put("app_key", str);
        sDKInfoJO.put("app_name", str2);
        sDKInfoJO.put("platform_type", "3");
        sDKInfoJO.put("can_open_atome_app", true);
        sDKInfoJO.put("merchant_universal_links", str3);
        sDKInfoJO.put("merchant_app_launch_uri", str4);
        sDKInfoJO.put("tappay_sdk_version", "3.9.1");
        return sDKInfoJO;
    }

    static JSONObject buildUrlIdInfo(String str) throws JSONException {
        JSONObject sDKInfoJO = TPNetworkHelper.getSDKInfoJO();
        sDKInfoJO.put("url_id", str);
        return sDKInfoJO;
    }

    private static HttpPostTaskDto createDefaultPostTask(Context context, String str, JSONObject jSONObject, Map<String, String> map, List<Integer> list) {
        // Connect timeout is 4 s and read timeout is 30 s. The context is held through a
        // WeakReference so a pending request does not keep it alive.
        return new HttpPostTaskDto.Builder().tag(PiWalletUtils.class.getSimpleName()).weakContext(new WeakReference<>(context)).url(str).headers(map).requestJO(jSONObject).successStatus(list).connectTimeout(4000).readTimeout(30000).build();
    }

    private static HttpPostTaskDto createPostTask(Context context, String str, JSONObject jSONObject, Map<String, String> map, List<Integer> list) {
        return createDefaultPostTask(context, str, jSONObject, map, list);
    }

    /**
     * Always returns 0. The outcome arrives later as an event on the bus, not as this return
     * value.
     */
    public static int confirmPiWallet(Context context, String appkey, String urlId) throws JSONException {
        String appkey1 = appkey;
        // The app key is masked in logs; only whether it is null is shown.
        SDKLog.d("PiWalletUtils", "appkey = " + (appkey1 == null ? null : "***"));
        SDKLog.d("PiWalletUtils", "urlId = " + urlId);
        // Confirm treats result codes 0 and 924 as success.
        HttpPostTaskDto createPostTask = createPostTask(context, TPDAPIHelper.url(TPDSetup.getServerType(), TPDAPIHelper.TPDAPI.ConfirmPiWallet), buildUrlIdInfo(urlId), buildHeaders(appkey1), confirmSuccessStatuses());
        new PiWalletConfirmTask(createPostTask).startTask();
        return 0;
    }

    /**
     * The same key fills both the origin and x-api-key headers.
     */
    private static Map<String, String> buildHeaders(String key) {
        Map<String, String> map = new HashMap<>();
        map.put("origin", key);
        map.put("x-api-key", key);
        return map;
    }

    private static List<Integer> confirmSuccessStatuses() {
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(924));
        return list;
    }

    public static void getPrime(Context context, String str, String str2) {
        String url;
        String packageName = context.getPackageName();
        int appID = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();
        TPDSetup.getInstance(context);
        // Chooses the base URL by server type. Any type other than Production uses the sandbox
        // URL.
        if (TPDSetup.getServerType().equals(TPDServerType.Production)) {
            url = TPDUrls.PRODUCTION_URL;
        } else {
            url = TPDUrls.SANDBOX_URL;
        }
        String stringBuilder = url + "/tpc/pi-wallet/get-prime";
        try {
            HttpPostTaskDto createDefaultPostTask = createDefaultPostTask(context, stringBuilder, buildSdkInfo(appID, appKey, packageName, str, str2), buildHeaders(appKey), primeSuccessStatuses());
            new PiWalletGetPrimeTask(createDefaultPostTask).startTask();
        } catch (Exception e) {
            PiWalletGetPrimeFailEvent piWalletGetPrimeFailEvent = new PiWalletGetPrimeFailEvent(PiWalletGetPrimeFailEvent.FAILURE_REASON.Unknown);
            piWalletGetPrimeFailEvent.setMessage(e.getMessage());
            EventBus.getDefault().post(piWalletGetPrimeFailEvent);
        }
    }

    /**
     * Returns true for a null or empty URI, a URI without a url_id query parameter, or a URI whose
     * parsing throws. It returns false only when url_id is present.
     */
    public static boolean isUriInvalid(Uri uri) {
        boolean z = true;
        if (uri == null || uri.toString().isEmpty()) {
            return true;
        }
        try {
            String queryParameter = uri.getQueryParameter("url_id");
            if (queryParameter == null) {
                z = false;
            }
            return !z;
        } catch (Exception unused) {
            return true;
        }
    }

    private static List<Integer> primeSuccessStatuses() {
        List<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf(0));
        return arrayList;
    }
}
