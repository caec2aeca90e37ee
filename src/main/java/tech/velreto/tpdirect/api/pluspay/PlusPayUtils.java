/*
 * Builds and starts the two Plus Pay HTTP requests, whose outcomes come back only as EventBus
 * events. getPrime sends SDK and merchant info to the get-prime endpoint and runs
 * PlusPayGetPrimeTask. confirmPlusPay sends the url_id from the return URI to the redirect
 * endpoint and runs PlusPayConfirmTask. In both, Production server type selects the production
 * host and any other type selects sandbox. Both requests send the app key as headers, use a 4 s
 * connect and 30 s read timeout, and carry a success-status list that the task checks against
 * result_code.
 */
package tech.velreto.tpdirect.api.pluspay;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.TPDUrls;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.model.TPNetworkHelper;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PlusPayUtils {
    private static final String TAG = PlusPayUtils.class.getSimpleName();

    /**
     * Only result_code 0 counts as a successful get-prime.
     */
    private static List<Integer> getPrimeSuccessStatus() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(0);
        return successStatus;
    }

    /**
     * Both 0 and 924 count as a successful confirm, and in either case PlusPayConfirmTask still
     * requires a full content object.
     */
    private static List<Integer> getConfirmSuccessStatus() {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(924);
        return list;
    }

    /**
     * Starts from TPNetworkHelper's SDK info object and adds the merchant fields. One of
     * universalLinks and appLaunchUri arrives as an empty string from TPDPlusPay.getPrime.
     * is_web_on_pc is sent as the string "false", not as a JSON boolean.
     */
    private static JSONObject buildSdkInfo(int appId, String appKey, String packageName, String universalLinks, String appLaunchUri) throws JSONException {
        JSONObject result = TPNetworkHelper.getSDKInfoJO();
        result.put("app_id", appId);
        result.put("app_key", appKey);
        result.put("app_name", packageName);
        result.put("is_web_on_pc", String.valueOf(false));
        result.put("platform_type", 3);
        result.put("merchant_universal_links", universalLinks);
        result.put("merchant_app_launch_uri", appLaunchUri);
        result.put("tappay_sdk_version", "3.9.1");
        return result;
    }

    /**
     * Package-private. Only url_id is added to the body, and the app is identified through the
     * headers built by buildHeaders.
     */
    static JSONObject buildUrlIdInfo(String urlId) throws JSONException {
        JSONObject result = TPNetworkHelper.getSDKInfoJO();
        result.put("url_id", urlId);
        return result;
    }

    /**
     * The same app key fills both the origin and the x-api-key header.
     */
    private static Map<String, String> buildHeaders(String appKey) {
        Map<String, String> result = new HashMap<>();
        result.put("origin", appKey);
        result.put("x-api-key", appKey);
        return result;
    }

    /**
     * The context is held through a WeakReference, so a pending request does not keep it
     * reachable. buildConfirmTaskDto below sets exactly the same options.
     */
    private static HttpPostTaskDto buildPrimeTaskDto(Context context, String url, JSONObject requestJO, Map<String, String> headers, List<Integer> successStatus) {
        return new HttpPostTaskDto.Builder()
                .tag(TAG)
                .weakContext(new WeakReference<>(context))
                .url(url)
                .headers(headers)
                .requestJO(requestJO)
                .successStatus(successStatus)
                .connectTimeout(4000)
                .readTimeout(30000).build();
    }

    private static HttpPostTaskDto buildConfirmTaskDto(Context context, String url, JSONObject requestJO, Map<String, String> headers, List<Integer> successStatus) {
        return new HttpPostTaskDto.Builder()
                .tag(TAG)
                .weakContext(new WeakReference<>(context))
                .url(url)
                .headers(headers)
                .requestJO(requestJO)
                .successStatus(successStatus)
                .connectTimeout(4000)
                .readTimeout(30000).build();
    }

    /**
     * Returns 0 as soon as the task is started, and the confirm outcome arrives later through
     * EventBus. A JSONException while building the body propagates to the caller, which TPDPlusPay
     * reports as 88028.
     */
    public static int confirmPlusPay(Context context, String appKey, String urlId) throws JSONException {
        SDKLog.d(TAG, "appkey = " + appKey);
        SDKLog.d(TAG, "urlId = " + urlId);

        String baseUrl = TPDUrls.REDIRECT_SANDBOX_URL;
        TPDSetup setup = TPDSetup.getInstance(context);
        // Example: with Sandbox selected, the request goes to REDIRECT_SANDBOX_URL followed by
        // /redirect/plus-pay/mobile.
        if (setup.getServerType().equals(TPDServerType.Production)) {
            baseUrl = TPDUrls.REDIRECT_PRODUCTION_URL;
        }
        String url = baseUrl + "/redirect/plus-pay/mobile";

        JSONObject info = buildUrlIdInfo(urlId);
        Map<String, String> headers = buildHeaders(appKey);

        List<Integer> successStatus = getConfirmSuccessStatus();
        HttpPostTaskDto dto = buildConfirmTaskDto(context, url, info, headers, successStatus);
        PlusPayConfirmTask task = new PlusPayConfirmTask(dto);
        task.startTask();
        return 0;
    }

    /**
     * Unlike confirmPlusPay, any exception is caught here and posted as an Unknown failure, which
     * reaches the failure callback as -4 with the exception message.
     */
    public static void getPrime(Context context, String universalLinks, String appLaunchUri) {
        String packageName = context.getPackageName();
        TPDSetup setup = TPDSetup.getInstance(context);
        int appId = setup.getAppID();
        String appKey = setup.getAppKey();
        String baseUrl = TPDUrls.SANDBOX_URL;
        if (setup.getServerType().equals(TPDServerType.Production)) {
            baseUrl = TPDUrls.PRODUCTION_URL;
        }
        String url = baseUrl + "/tpc/plus-pay/get-prime";
        try {
            JSONObject info = PlusPayUtils.buildSdkInfo(appId, appKey, packageName, universalLinks, appLaunchUri);
            Map<String, String> headers = PlusPayUtils.buildHeaders(appKey);
            HttpPostTaskDto dto = buildPrimeTaskDto(context, url, info, headers, getPrimeSuccessStatus());
            PlusPayGetPrimeTask getPrimeTask = new PlusPayGetPrimeTask(dto);
            getPrimeTask.startTask();
        } catch (Exception e) {
            PlusPayEventObserver.PlusPayGetPrimeFailEvent failEvent = new PlusPayEventObserver.PlusPayGetPrimeFailEvent(
                    PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            failEvent.setMessage(e.getMessage());
            EventBus.getDefault().post(failEvent);
        }
    }


    public static boolean isUriInvalid(Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return true;
        }

        try {
            String urlId = uri.getQueryParameter("url_id");
            return urlId == null;
        } catch (Exception e) {
            return true;
        }
    }


}
