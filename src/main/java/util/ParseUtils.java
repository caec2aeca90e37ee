/*
 * Small helpers: an online check, lenient number parsing that returns null on failure, random
 * alphanumeric strings from SecureRandom, and a quota availability test.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.SecureRandom;

import network.Quota;

public class ParseUtils {
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no active network, counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Null for empty or bad text.
     */
    public static Integer parseInteger(String text) {
        try {
            // Trims first, so " 42 " parses to 42; null text throws inside the try and also gives
            // null.
            return Integer.valueOf(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static Long parseLong(String text) {
        try {
            // Same lenient rules as parseInteger, for long values.
            return Long.valueOf(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits; a length of 0 gives an
     * empty string, and a negative length throws from StringBuilder.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * Available while no quota is known yet, or while at least one request is left.
     */
    public static boolean isQuotaAvailable(Quota quota) {
        // quota must not be null. A null left means no quota is known yet and counts as available;
        // left 0 is unavailable and left 5 is available.
        return quota.getLeft() == null || quota.getLeft() >= 1;
    }
}
