package tech.velreto.tpdirect.model;

import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tech.velreto.tpdirect.api.TPDSetup;

public class TPNetworkHelper {
    /**
     * A new object with the SDK's own facts, which every request body starts from.
     */
    public static JSONObject getSDKInfoJO() {
        Map<String, Object> info = new HashMap<>();
        info.put("sdk_version", TPDSetup.getVersion());
        // Reads as "Android " followed by the platform release string.
        info.put("os", "Android " + Build.VERSION.RELEASE);
        return new JSONObject(info);
    }
}
