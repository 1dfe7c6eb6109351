/*
 * Formats a duration given in milliseconds for display; partial seconds are dropped.
 */
package com.galbelia.edu.polyv.util;

import java.util.Locale;

public class PolyvTimeUtils {

    /** "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String generateTime(long millis) {
        // Example: 3725999 ms is 3725 s, so hours 1, minutes 2, seconds 5, giving "01:02:05";
        // 59000 ms gives "00:59".
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
