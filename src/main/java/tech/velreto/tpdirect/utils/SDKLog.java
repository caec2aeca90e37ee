/*
 * Debug lines go straight to android Log, while errors pass through util.Logger.
 */
package tech.velreto.tpdirect.utils;

import android.util.Log;

import util.Logger;

public class SDKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
