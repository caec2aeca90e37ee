/*
 * Returns a random UUID string for this install, made and saved to shared preferences on the first
 * call and read back after that.
 */
package network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's identifier: made once, then kept in preferences.
 */
public class DeviceIdProvider {
    /**
     * Synchronized so that two first calls at the same time cannot each make and save a different
     * UUID.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tech.velreto.CDMerchantRBA", 0);
        String id = pref.getString("DDCA_IDENTIFIER", "");
        // The empty default means the key is absent; any stored non-empty value is returned as is.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("DDCA_IDENTIFIER", id).apply();
        }
        return id;
    }
}
