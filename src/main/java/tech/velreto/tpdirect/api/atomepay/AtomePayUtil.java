/*
 * Builds and starts the two network requests of this payment flow and checks return links.
 * getAtomePayPrime sends the app's identity and return links to a fixed get-prime path and hands
 * the reply to AtomePayGetPrimeTask. confirmAtomePay sends the url_id from a return link and hands
 * the reply to AtomePayConfirmTask. Both requests start from the SDK info object of
 * TPNetworkHelper, send the app key in their headers and give their task a list of accepted result
 * codes. A failure while building a request is posted to the event bus instead of being thrown.
 */
package tech.velreto.tpdirect.api.atomepay;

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
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.TPNetworkHelper;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

@SuppressWarnings("rawtypes")
public class AtomePayUtil {

    /**
     * app_name receives whatever the caller passes; getAtomePayPrime passes the package name, not
     * a display label.
     */
    static JSONObject buildPrimeJson(int appId, String appKey,  String appName,String universalLinks,String deeplink)
            throws JSONException {
        JSONObject jo = TPNetworkHelper.getSDKInfoJO();
        jo.put("app_id", appId);
        jo.put("app_key", appKey);
        jo.put("app_name", appName);
        jo.put("platform_type","3");
        jo.put("can_open_atome_app",true);
        jo.put("merchant_universal_links",universalLinks);
        jo.put("merchant_app_launch_uri",deeplink);

        jo.put("tappay_sdk_version","3.9.1");
        return jo;
    }

    static JSONObject buildConfirmJson(String urlId)
            throws JSONException {
        JSONObject jo = TPNetworkHelper.getSDKInfoJO();
        jo.put("url_id", urlId);
        return jo;
    }

    /**
     * Used for confirm. It carries the caller's task listener but no API value, while
     * buildApiTaskDto carries the API value and no listener. Both use the same tag, weak context
     * and timeouts.
     */
    private static HttpPostTaskDto buildTaskDto(Context context,
                                                String url,
                                                JSONObject requestJo,
                                                Map<String, String> headers,
                                                List<Integer> successStatuses,
                                                TPDTaskListener tpdTaskListener) {
        HttpPostTaskDto.Builder builder = new HttpPostTaskDto.Builder();
        return builder
                .tag("AtomePayUtil")
                .weakContext(new WeakReference<>(context))
                .url(url)
                .headers(headers)
                .requestJO(requestJo)
                .successStatus(successStatuses)
                .tpdTaskListener(tpdTaskListener)
                .connectTimeout(4000)
                .readTimeout(30000)
                .build();
    }

    static HttpPostTaskDto buildApiTaskDto(Context context,
                                           String url,
                                           TPDAPIHelper.TPDAPI api,
                                           JSONObject requestJo,
                                           Map<String, String> headers,
                                           List<Integer> successStatuses) {
        HttpPostTaskDto.Builder builder = new HttpPostTaskDto.Builder();
        return builder
                .tag("AtomePayUtil")
                .weakContext(new WeakReference<>(context))
                .tpdApi(api)
                .url(url)
                .headers(headers)
                .requestJO(requestJo)
                .successStatus(successStatuses)
                .connectTimeout(4000)
                .readTimeout(30000)
                .build();
    }

    static List<Integer> primeSuccessStatuses() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(0);
        return successStatus;
    }

    /**
     * 924 counts as success, so AtomePayConfirmTask parses the content for it just as it does for
     * 0.
     */
    static List<Integer> confirmSuccessStatuses() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(0);
        successStatus.add(924);
        return successStatus;
    }

    /**
     * The same app key goes into both the origin header and the x-api-key header.
     */
    static Map<String, String> buildHeaders(String appKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);
        return headers;
    }

    public static void confirmAtomePay(Context context, String appKey, String urlId, TPDTaskListener tpdTaskListener) {
        TPDAPIHelper.TPDAPI api = TPDAPIHelper.TPDAPI.ConfirmAtomePay;
        TPDServerType serverType = TPDSetup.getServerType();
        // The confirm URL comes from TPDAPIHelper for the configured server type, unlike the prime
        // URL, which is put together by hand.
        String url = TPDAPIHelper.url(serverType, api);

        try {
            JSONObject requestJo = AtomePayUtil.buildConfirmJson(urlId);
            Map<String, String> headers = AtomePayUtil.buildHeaders(appKey);

            List<Integer> successStatuses = AtomePayUtil.confirmSuccessStatuses();
            HttpPostTaskDto dto = AtomePayUtil.buildTaskDto(context, url, requestJo, headers, successStatuses,
                    tpdTaskListener);
            AtomePayConfirmTask task = new AtomePayConfirmTask(dto);
            task.startTask();
        } catch (Exception e) {
            AtomePayEventObserver.AtomePayGetPrimeFailEvent event =
                    new AtomePayEventObserver.AtomePayGetPrimeFailEvent(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            event.setMessage(e.getMessage());
            EventBus.getDefault().post(event);
        }
    }

    public static void getAtomePayPrime(Context context, int appId, String appKey, String universalLinks, String deeplink) {
        TPDAPIHelper.TPDAPI api = TPDAPIHelper.TPDAPI.GetAtomePayPrime;
        TPDSetup.getInstance(context);
        // Production picks the production base URL and every other server type picks the sandbox
        // one. For example, a sandbox setup posts to the sandbox base plus /tpc/atome/get-prime.
        String url = (TPDSetup.getServerType().equals(TPDServerType.Production)?TPDUrls.PRODUCTION_URL:TPDUrls.SANDBOX_URL)+"/tpc/atome/get-prime";
        String packageName = context.getPackageName();

        try {
            JSONObject requestJo = buildPrimeJson(appId, appKey,packageName,universalLinks,deeplink);
            Map<String, String> headers = buildHeaders(appKey);
            List<Integer> successStatuses = primeSuccessStatuses();
            HttpPostTaskDto dto = buildApiTaskDto(context, url, api, requestJo, headers, successStatuses);
            AtomePayGetPrimeTask task = new AtomePayGetPrimeTask(dto);
            task.startTask();
        } catch (Exception e) {
            AtomePayEventObserver.AtomePayGetPrimeFailEvent event =
                    new AtomePayEventObserver.AtomePayGetPrimeFailEvent(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            event.setMessage(e.getMessage());
            EventBus.getDefault().post(event);
        }
    }

    public static boolean isUriInvalid(Uri uri) {
        if (uri == null)
            return true;

        if (uri.toString().isEmpty())
            return true;

        //url_id cannot be null
        String urlId;
        try {
            urlId = uri.getQueryParameter("url_id");
        } catch (Exception e) {
            return true;
        }

        if (urlId == null)
            return true;

        return false;
    }

}
