// Stand-in for the shared utilities library: location fix comparison.
package br.com.adavlissoftware.commons.utils;

import android.location.Location;

/**
 * Stand-in for the shared utilities library: location fix comparison.
 */
public final class GPSUtils {

    /** A fix this much newer (or older) than the other wins (or loses) regardless of accuracy. */
    private static final long STALE_AFTER_MS = 2 * 60 * 1000;
    /** Accuracy radii differing by more than this (metres) make the less accurate fix worse. */
    private static final float ACCURACY_MARGIN_M = 200f;

    private GPSUtils() {
    }

    /**
     * Whether {@code location} should replace {@code currentBestLocation}. A null candidate never
     * does; anything beats a null current fix. Otherwise a much newer fix wins and a much older one
     * loses; in between, the more accurate fix wins, a newer one wins at equal accuracy, and a
     * newer, slightly less accurate one wins only if it comes from the same provider.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) return false;
        if (currentBestLocation == null) return true;

        long ageDifference = location.getTime() - currentBestLocation.getTime();
        if (ageDifference > STALE_AFTER_MS) return true;
        if (ageDifference < -STALE_AFTER_MS) return false;
        boolean newer = ageDifference > 0;

        float accuracyDifference = location.getAccuracy() - currentBestLocation.getAccuracy();
        boolean moreAccurate = accuracyDifference < 0;
        boolean lessAccurate = accuracyDifference > 0;
        boolean muchLessAccurate = accuracyDifference > ACCURACY_MARGIN_M;

        if (moreAccurate) return true;
        if (newer && !lessAccurate) return true;
        boolean sameProvider = location.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());
        return newer && !muchLessAccurate && sameProvider;
    }
}
