package tech.velreto.tpdirect.model;

import android.content.Context;

import network.DeviceIdProvider;

/**
 * The identifier comes from DeviceIdProvider alone.
 */
public class Securities {
    /**
     * This install's identifier, the same on every call.
     */
    public static String getIdentifier(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
