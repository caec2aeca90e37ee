/*
 * Sends device registration requests and client error reports to a host chosen by the server type
 * stored in DeviceStore. Both paths serialize a JSON body and sign that exact string with
 * HMAC-SHA256, keyed by a fixed prefix plus the app's package name. The Base64 signature goes into
 * a security-code header next to the stored app id and key. request builds a device fingerprint
 * payload and passes it to DeviceRequest with the caller's callback. reportError posts the
 * exception message and a condensed stack trace through HttpPoster and discards any failure of its
 * own.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import network.DeviceIdProvider;
import network.DeviceRequest;
import network.Header;
import network.HttpPoster;
import network.ResponseCallback;

import util.DeviceInfo;
import util.ParseUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Any server type other than Production, including null, falls back to the sandbox host.
     */
    private static String getErrorUrl(ServerType serverType) {
        String host;
        if (serverType == ServerType.Sandbox) {
            host = Endpoints.sandboxUrl;
        } else if (serverType == ServerType.Production) {
            host = Endpoints.productionUrl;
        } else {
            host = Endpoints.sandboxUrl;
        }

        return host + "/shadow/clientError";
    }

    /**
     * Builds the security-code header value; because the package name is part of the key, each app
     * package signs with a different key.
     */
    private static String sign(String pkg, String payload) {
        String secCode = "HMAC_SECRET_PLACEHOLDER" + pkg;
        SecretKeySpec key = new SecretKeySpec(secCode.getBytes(), "HmacSHA256");
        // A 32-byte SHA-256 MAC encodes to 44 Base64 characters, and Base64.DEFAULT also appends a
        // line terminator.
        final byte[] signature =
                Base64.encode(
                        hmac(payload.getBytes(), key),
                        Base64.DEFAULT);

        return new String(signature);
    }

    /**
     * Keeps only the class name and line number of each frame, each pair followed by a space; for
     * example, two frames give "a.B: 10 c.D: 20 ". A null or empty array gives an empty string.
     */
    private static String formatStackTrace(StackTraceElement[] stackTraceElements) {
        if (stackTraceElements == null || stackTraceElements.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : stackTraceElements) {
            builder.append(element.getClassName() + ": " + element.getLineNumber() + " ");
        }

        return builder.toString();
    }

    /**
     * The app id and key are read from DeviceStore on every call, so credentials saved by
     * DeviceStore.init apply to the next request. Content-Language is the default locale's
     * language code, such as "en".
     */
    private static List<Header> buildHeaders(Context context, String signature) {
        List<Header> headers = new LinkedList<>();
        headers.add(new Header("Content-Type", "application/json"));
        headers.add(new Header("app-id", String.valueOf(DeviceStore.getInstance(context).getAppId())));
        headers.add(new Header("app-key", DeviceStore.getInstance(context).getAppKey()));
        headers.add(new Header("h2", context.getPackageName()));
        headers.add(new Header("sdk-version", "A1.0.2"));
        headers.add(new Header("Content-Language", Locale.getDefault().getLanguage()));
        headers.add(new Header("security-code", signature));

        return headers;
    }

    /**
     * request passes the DeviceIdProvider id as the identifier.
     */
    private static JSONObject buildPayload(Context context, String deviceId, String identifier) throws JSONException {
        // The passed deviceId travels under "c1", and root status is sent as 1 or 0 rather than as
        // a boolean.
        JSONObject body = new JSONObject();
        body.put("c1", deviceId);
        body.put("language", DeviceInfo.getLanguage());
        body.put("isRoot", DeviceInfo.isRooted() ? 1 : 0);
        body.put("osVersion", "Android " + Build.VERSION.RELEASE);
        body.put("sdkVersion", "A1.0.2");
        body.put("model", Build.MODEL);
        body.put("identifier", identifier);
        body.put("imei", DeviceInfo.getImei(context));

        // Hardware identifiers are nested under "extra"; server_type is "sandbox" only for
        // Sandbox, and every other value reports "production".
        JSONObject extra = new JSONObject();
        extra.put("android_id", DeviceInfo.getAndroidId(context));
        extra.put("product", Build.PRODUCT);
        extra.put("device", Build.DEVICE);
        extra.put("brand", Build.BRAND);
        extra.put("serial", DeviceInfo.getSerial(context));
        extra.put("manufacturer", Build.MANUFACTURER);
        extra.put("user_platform", "android");
        extra.put("server_type", DeviceStore.getInstance(context).getServerType().equals(ServerType.Sandbox) ? "sandbox" : "production");

        body.put("extra", extra);

        return body;
    }

    /**
     * Best effort: a null exception is ignored, and any failure while building or sending the
     * report is swallowed, so request's catch block and DeviceStore's callbacks can call it
     * without guarding.
     */
    public static void reportError(Context context, Exception e) {
        if (e == null) return;
        try {
            JSONObject payload = new JSONObject();
            // Android's JSONObject drops a key whose value is null, so an exception without a
            // message produces no errorMessage field.
            payload.put("errorMessage", e.getMessage());
            payload.put("errorStack", formatStackTrace(e.getStackTrace()));
            // The same serialized string is both signed and posted as the body.
            String json = payload.toString();
            String signature = sign(context.getPackageName(), json);
            List<Header> headers = buildHeaders(context, signature);
            String url = getErrorUrl(DeviceStore.getInstance(context).getServerType());
            HttpPoster poster = new HttpPoster(headers, json, url);
            poster.send();
        } catch (Exception ignored) {
        }
    }


    /**
     * The offline check only short-circuits when a callback exists; with a null callback the
     * request is still attempted.
     */
    protected static void request(Context context, String deviceId, int module, ResponseCallback responseCallback) {
        if (!ParseUtils.isOnline(context) && responseCallback != null) {
            responseCallback.onFailure(-3, "Internet Unavailable");
            return;
        }

        String url = getDeviceUrl(DeviceStore.getInstance(context).getServerType());
        // This id goes into the payload's identifier field, separate from the DeviceStore id sent
        // as c1.
        String extraDeviceId = DeviceIdProvider.getDeviceId(context);
        try {
            JSONObject payload = buildPayload(context, deviceId, extraDeviceId);
            String signature = sign(context.getPackageName(), payload.toString());
            List<Header> headers = buildHeaders(context, signature);
            DeviceRequest deviceRequest = new DeviceRequest(context, headers, payload, url, responseCallback, module);
            deviceRequest.execute();
        } catch (Exception e) {
            // A JSONException maps to 88004 "Parameter Wrong Format" and anything else maps to -4;
            // the exception is reported whether or not a callback exists.
            if (responseCallback != null) {
                int code = -4;
                String message = "Unknown Error";
                if (e instanceof JSONException) {
                    code = 88004;
                    message = "Parameter Wrong Format";
                }
                responseCallback.onFailure(code, message);
            }
            reportError(context, e);
        }
    }


    /**
     * Returns null instead of throwing when the input is null, the key is null, or getting or
     * initializing the Mac fails; the algorithm comes from the key, which is HmacSHA256 here.
     */
    private static byte[] hmac(final byte[] contents, final SecretKeySpec key) {
        if (contents == null) {
            return null;
        }

        if (key == null) {
            return null;
        }

        final Mac mac;
        try {
            mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            return mac.doFinal(contents);
        } catch (final Exception e) {
            return null;
        }
    }


    /**
     * Unlike getErrorUrl there is no sandbox fallback: an unlisted value yields "NA/device", and a
     * null serverType throws NullPointerException from the switch.
     */
    protected static String getDeviceUrl(ServerType serverType) {
        String host;

        switch (serverType) {
            case Sandbox:
                host = Endpoints.sandboxUrl;
                break;
            case Production:
                host = Endpoints.productionUrl;
                break;
            default:
                host = "NA";
                break;
        }

        return host + "/device";
    }

}
