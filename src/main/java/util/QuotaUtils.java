package util;

import network.Quota;

/**
 * Period and timestamp are in milliseconds; an empty quota is left alone.
 */
public class QuotaUtils {
    /**
     * Refills the quota once its period has passed.
     */
    public static void checkPeriod(Quota quota, long now) {
        // Call this before updateTimestamp. Both test the same condition, so moving the timestamp
        // first would stop the refill.
        if (!quota.isEmpty() && hasPeriodPassed(quota, now)) {
            quota.setLeft(quota.getMax());
        }
    }

    /**
     * Starts the new period at now, once the old one has passed.
     */
    public static void updateTimestamp(Quota quota, long now) {
        if (!quota.isEmpty() && hasPeriodPassed(quota, now)) {
            quota.setTimestamp(now);
        }
    }

    private static boolean hasPeriodPassed(Quota quota, long now) {
        // The bound is inclusive. With timestamp 1000 and period 500, the quota is unchanged at
        // 1400 and refilled at 1500.
        return now - quota.getTimestamp() >= quota.getPeriod();
    }
}
