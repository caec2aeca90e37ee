/*
 * Stores the SDK configuration in the private preferences file tech.velreto.tpdirect and reads it
 * back on demand, behind a lazily created singleton. initInstance writes the server type, app ID
 * and key, then sets up the device store with the RBA credentials for that server type.
 * getInstance, if no instance exists yet, rebuilds one from whatever values were stored earlier.
 * Every getInstance call replaces the static appContext, which all getters read, so reads need a
 * prior call that set it. Payment classes use this class to keep the cs_key and the merchant
 * launch URI between calls.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import callback.ErrorCallback;
import callback.SuccessCallback;
import app.device.DeviceIdFetcher;
import app.device.DeviceStore;
import app.device.ServerType;

public final class TPDSetup {

    /**
     * Shared by every method; the last context passed to getInstance or to the constructor is the
     * one in use.
     */
    private static Context appContext = null;
    private static TPDSetup instance;
    private SharedPreferences preferences;
    /**
     * Most writers reassign preferences and editor before use instead of relying on values set
     * earlier.
     */
    private SharedPreferences.Editor editor;

    private TPDSetup(Context context, TPDServerType serverType, int appID, String appKey) {
        // A null context leaves appContext and the stored config untouched and skips RBA setup.
        if (context == null) {
            return;
        }
        appContext = context;
        this.saveConfig(serverType, appID, appKey);
        this.configureRba(serverType);
    }

    private void saveConfig(TPDServerType serverType, int appID, String appKey) {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The server type is stored as a boolean that is true only for Production; getServerType
        // maps a false or missing value back to Sandbox.
        editor.putBoolean("TPD_SERVER_TYPE", isProductionServer(serverType))
                .putInt("TPD_APP_ID", appID)
                .putString("TPD_APP_KEY", appKey)
                .apply();
    }

    private boolean isProductionServer(TPDServerType serverType) {
        return serverType == TPDServerType.Production;
    }

    private void configureRba(TPDServerType serverType) {
        boolean isProductionServer = serverType == TPDServerType.Production;
        String rbaAppId = isProductionServer ? RbaConfig.getProductionAppId() : RbaConfig.getSandboxAppId();
        String rbaAppKey = isProductionServer ? RbaConfig.getProductionAppKey() : RbaConfig.getSandboxAppKey();

        ServerType cdmServerType = isProductionServer ? ServerType.Production : ServerType.Sandbox;

        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The RBA ID and key are queued on the editor but applied only after DeviceStore.init
        // returns.
        editor.putString("TPD_RBA_APP_ID", rbaAppId)
                .putString("TPD_RBA_APP_KEY", rbaAppKey);

        DeviceStore.init(appContext, rbaAppId, rbaAppKey, cdmServerType);

        editor.apply();
    }

    public static TPDSetup getInstance(Context context) {
        // Set even when the instance already exists, so later static reads use this context.
        appContext = context;
        if (instance == null) {
            synchronized (TPDSetup.class) {
                if (instance == null) {
                    SharedPreferences preferences = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
                    // Rebuilding from stored values saves them again and reconfigures RBA; with
                    // nothing stored, this writes app ID 0, key NA and Sandbox.
                    instance = new TPDSetup(context, getServerType(), preferences.getInt("TPD_APP_ID", 0), preferences.getString("TPD_APP_KEY", "NA"));
                }
            }
        }
        return instance;
    }

    public static TPDServerType getServerType() {
        SharedPreferences sharedPreferences = appContext
                .getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        // A missing flag reads as false, so an SDK that was never configured reports Sandbox.
        return sharedPreferences.getBoolean("TPD_SERVER_TYPE", false)
                ? TPDServerType.Production : TPDServerType.Sandbox;
    }

    public static String getVersion() {
        return "3.9.1";
    }

    public static void initInstance(Context context, int appID, String appKey, TPDServerType serverType) {
        // On a later call the existing instance is updated in place, so a change of server type or
        // credentials takes effect without a new object.
        if (instance == null) {
            instance = new TPDSetup(context, serverType, appID, appKey);
        } else {
            instance.saveConfig(serverType, appID, appKey);
            instance.configureRba(serverType);
        }
    }

    public int getAppID() {
        SharedPreferences sharedPreferences = appContext
                .getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("TPD_APP_ID", 0);
    }

    public String getAppKey() {
        SharedPreferences sharedPreferences = appContext
                .getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return sharedPreferences.getString("TPD_APP_KEY", "NA");
    }

    /**
     * Holds the cs_key that TPDLinePay saves after a successful prime request.
     */
    protected String getCsKey() {
        SharedPreferences sharedPreferences = appContext
                .getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return sharedPreferences.getString("TPD_CS_KEY", "");
    }

    protected String getMerchantAppLaunchUri() {
        SharedPreferences sharedPreferences = appContext
                .getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return sharedPreferences.getString("TPD_MERCHANT_APP_LAUNCH_URI", "");
    }

    public String getRbaDeviceId() {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The callbacks run whenever the fetch completes; only the success path stores anything,
        // and an error status is just logged.
        DeviceIdFetcher deviceIdFetcher = new DeviceIdFetcher()
                .setSuccessListener(new SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.i("TPDSetup", "CDMRequestDIDSuccessCallback deviceId = " + s);
                        editor.putString("TPD_RBA_DEVICE_ID", s).apply();
                    }
                })
                .setErrorListener(new ErrorCallback() {
                    @Override
                    public void onError(int status) {
                        Log.i("TPDSetup", "CDMRequestDIDFailureCallback status = " + status);
                    }
                });
        deviceIdFetcher.fetchDeviceId(appContext);

        // Returns whatever device ID is stored when this line runs. The fetched ID reaches this
        // return only if the success callback has already run; otherwise a later call sees it.
        // Null comes back when no ID was ever stored.
        return preferences.getString("TPD_RBA_DEVICE_ID", null);
    }

    protected void saveCsKey(String csKey) {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_CS_KEY", csKey)
                .apply();
    }

    /**
     * The launch URI saved here is read back by getMerchantAppLaunchUri for the prime request and
     * for checking result URIs.
     */
    public void saveMerchantAppLaunchUri(String merchantAppLauncherUri) {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_MERCHANT_APP_LAUNCH_URI", merchantAppLauncherUri)
                .apply();
    }
}
