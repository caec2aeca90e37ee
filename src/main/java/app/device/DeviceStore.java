/*
 * A process-wide singleton that keeps app credentials, server type, device id and a request quota
 * in one private shared-preferences file. It also serves as the ResponseCallback for the device
 * requests it starts. init or getInstance creates the instance and, when the stored id is blank,
 * attempts a refresh with module 6. refresh spends one unit of quota and calls ApiClient.request
 * with this store as the callback. onSuccess saves the server's c1 and quota limits, while
 * onFailure reports the error and falls back to a locally generated id.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import network.Quota;
import network.ResponseCallback;
import util.Logger;
import util.ParseUtils;
import util.QuotaUtils;

import org.json.JSONObject;

public final class DeviceStore implements ResponseCallback {
    private Context context;
    private static volatile DeviceStore instance;

    private DeviceStore(Context context, String appId, String appKey, ServerType serverType) {
        if (context == null) return;
        // Only the application context is kept, so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        saveCredentials(appId, appKey, serverType);
    }

    private SharedPreferences.Editor getEditor() {
        if (context == null) return null;
        // Each call returns a fresh editor, and callers must call apply for their writes to
        // persist.
        return context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE).edit();
    }

    private static ServerType readServerType(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);
        // The type is stored as a boolean where true means Production; an absent value reads as
        // Sandbox.
        return pref.getBoolean("DDCA_SERVER_TYPE", false) ?
                ServerType.Production : ServerType.Sandbox;
    }

    /**
     * Calling init again overwrites the stored credentials and server type; an id is generated and
     * a refresh sent only when none is stored.
     */
    public static synchronized void init(Context context, String appId, String appKey, ServerType serverType) {
        if (context == null) return;

        if (instance == null) {
            instance = new DeviceStore(context, appId, appKey, serverType);
        } else {
            instance.saveCredentials(appId, appKey, serverType);
        }
        if (isBlank(instance.getDeviceId())) {
            // The generated id is saved before refresh, so the request carries it as c1.
            instance.saveDeviceId(instance.generateDeviceId());
            instance.refresh(6);
        }
    }


    private void saveQuota(Quota quota) {
        // Null or empty quotas are skipped, leaving the previously stored values in place.
        if (quota == null || quota.isEmpty()) return;

        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;

        // Values are stored as strings and parsed back by loadQuota.
        editor.putString("DDCA_QUOTA_MAX", quota.getMax().toString());
        editor.putString("DDCA_QUOTA_PERIOD", quota.getPeriod().toString());
        editor.putString("DDCA_QUOTA_LEFT", quota.getLeft().toString());
        editor.putString("DDCA_QUOTA_TIMESTAMP", quota.getTimestamp().toString());
        editor.apply();
    }

    private void saveCredentials(String appId, String appKey, ServerType serverType) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString("DDCA_APP_KEY", appKey)
                    .putString("DDCA_APP_ID", appId)
                    .putBoolean("DDCA_SERVER_TYPE", isProduction(serverType))
                    .apply();
        }
    }

    private boolean isProduction(ServerType serverType) {
        return serverType == ServerType.Production;
    }

    private static boolean isBlank(String aString) {
        // A whitespace-only string counts as blank.
        return aString == null || aString.trim().isEmpty();
    }

    private Quota loadQuota() {
        SharedPreferences pref = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);

        // Absent keys are read as empty strings before being parsed.
        Integer left = ParseUtils.parseInteger(pref.getString("DDCA_QUOTA_LEFT", ""));
        Integer max = ParseUtils.parseInteger(pref.getString("DDCA_QUOTA_MAX", ""));
        Integer period = ParseUtils.parseInteger(pref.getString("DDCA_QUOTA_PERIOD", ""));
        Long timestamp = ParseUtils.parseLong(pref.getString("DDCA_QUOTA_TIMESTAMP", ""));

        return new Quota(timestamp, left, period, max);
    }

    /**
     * Uses double-checked locking on the volatile field. Without init, the store is rebuilt from
     * stored preferences with the defaults "0" and "NA". Unlike init, no id is generated first, so
     * the refresh sends an empty c1.
     */
    public static DeviceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceStore.class) {
                if (instance == null) {
                    SharedPreferences pref = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);
                    ServerType serverType = readServerType(context);
                    instance = new DeviceStore(context,
                            pref.getString("DDCA_APP_ID", "0"),
                            pref.getString("DDCA_APP_KEY", "NA"),
                            serverType);
                    // The refresh runs inside the class lock, and ApiClient.request calls
                    // getInstance again; instance is already assigned by then, so the nested call
                    // just returns it.
                    if (isBlank(instance.getDeviceId())) instance.refresh(6);
                }
            }
        }

        return instance;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Only codes other than 200 are reported; in both cases a blank id is replaced so that
        // getDeviceId has a value afterwards.
        if (errorCode != 200) {
            ApiClient.reportError(context, new Exception("Request failed: " + errorCode + " " + errorMsg));
        }
        if (isBlank(this.getDeviceId())) {
            saveDeviceId(generateDeviceId());
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {
            Quota quota = loadQuota();

            // The server supplies max and period, while left and timestamp keep their stored
            // values. With nothing stored and max 10, left becomes 10 and timestamp becomes now.
            Integer max = ParseUtils.parseInteger(jsonObject.getString("DDCA_QUOTA_MAX"));
            Integer period = ParseUtils.parseInteger(jsonObject.getString("DDCA_QUOTA_PERIOD"));

            quota.setMax(max);
            quota.setPeriod(period);

            if (quota.getLeft() == null) quota.setLeft(max);
            if (quota.getTimestamp() == null) quota.setTimestamp(System.currentTimeMillis());

            saveQuota(quota);

            // If c1 is missing, getString throws after the quota is already saved; the id stays
            // unchanged and the error is reported.
            saveDeviceId(jsonObject.getString("c1"));
        } catch (Exception e) {
            Logger.error("CDMSetup", "exception occurred while doing DDCA request, e :" + Log.getStackTraceString(e));
            ApiClient.reportError(context, e);
        }
    }

    public void refresh(int module) {
        long ts = System.currentTimeMillis();
        Quota quota = loadQuota();
        // The period check and timestamp update run before the availability test, so an elapsed
        // period is applied first.
        QuotaUtils.checkPeriod(quota, ts);
        QuotaUtils.updateTimestamp(quota, ts);

        if (ParseUtils.isQuotaAvailable(quota)) {
            // left is decremented before the request, so each attempt consumes quota even if it
            // fails; for example, 3 becomes 2, and it never drops below 0 here.
            if (quota.getLeft() != null && quota.getLeft() >= 1)
                quota.setLeft(quota.getLeft() - 1);
            ApiClient.request(context, this.getDeviceId(), module, this);
        }

        // The quota is saved whether or not a request was sent.
        saveQuota(quota);
    }


    protected void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString("DDCA_DEVICE_ID", deviceId).apply();
        }
    }

    protected String generateDeviceId() {
        // Yields 64 characters: the four-character prefix plus 60 random ones.
        return "V014" + ParseUtils.randomString(60);
    }


    public String getAppId() {
        // The default "0" matches the one getInstance uses.
        return context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE).getString("DDCA_APP_ID", "0");
    }


    public String getAppKey() {
        return context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE).getString("DDCA_APP_KEY", "NA");
    }

    public ServerType getServerType() {
        return readServerType(context);
    }


    // A stored TPD id takes precedence over the generated device id.
    public String getDeviceId() {
        // When neither key is stored the result is an empty string, which isBlank treats as no id.
        SharedPreferences pref = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);
        String tpdDeviceId = pref.getString("TPD_C1", "");
        return isBlank(tpdDeviceId) ?
                pref.getString("DDCA_DEVICE_ID", "") : tpdDeviceId;
    }


}
