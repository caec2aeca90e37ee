/*
 * Maps a few integer error codes to their constant names through one eagerly built singleton
 * table; codes not in the table get a readable fallback.
 */
package tech.velreto.tpdirect.utils;

import android.util.SparseArray;

/**
 * Names of the Samsung Pay error codes that the SDK acts on.
 */
public class SamsungPayErrorCodeUtil {
    private static final SamsungPayErrorCodeUtil instance = new SamsungPayErrorCodeUtil();
    /**
     * Filled only in the constructor and never changed afterwards.
     */
    private final SparseArray<String> names = new SparseArray<>();

    private SamsungPayErrorCodeUtil() {
        names.put(-7, "ERROR_USER_CANCELED");
        names.put(-356, "ERROR_SPAY_SETUP_NOT_COMPLETED");
        names.put(-357, "ERROR_SPAY_APP_NEED_TO_UPDATE");
    }

    public static SamsungPayErrorCodeUtil getInstance() {
        return instance;
    }

    public String getErrorCodeName(int code) {
        // For example, -7 gives ERROR_USER_CANCELED, while 5 gives UNKNOWN_ERROR_CODE(5).
        return names.get(code, "UNKNOWN_ERROR_CODE(" + code + ")");
    }
}
