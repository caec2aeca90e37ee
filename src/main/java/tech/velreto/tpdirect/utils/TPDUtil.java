/*
 * Small device checks: network connectivity through ParseUtils, tablet size from the screen
 * layout, and whether an installed package is new enough.
 */
package tech.velreto.tpdirect.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import util.ParseUtils;

public class TPDUtil {
    public static boolean isNetworkAvailable(Context context) {
        return ParseUtils.isOnline(context);
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout, so the LARGE and XLARGE size classes both
        // count as tablets.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Installed, with at least the given versionCode.
     */
    public static boolean isPackageSupported(Context context, String packageName, int minVersionCode) {
        try {
            // A package that is not installed throws NameNotFoundException, which gives false.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= minVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
