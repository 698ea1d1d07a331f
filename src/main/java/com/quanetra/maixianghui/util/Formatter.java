/*
 * Converts in both directions between the "H:MM:SS" clock strings used for media positions and
 * milliseconds.
 */
package com.quanetra.maixianghui.util;

import java.util.Locale;

public class Formatter {

    /**
     * "H:MM:SS" (or "H:MM:SS.fff") to milliseconds; 0 for null or anything else.
     */
    public static int getIntTime(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            // For example, "1:02:03.5" gives 1*3600 + 2*60 = 3720 s, then 3720000 +
            // round(3.5*1000) = 3723500 ms; a part that is not a number lands in the catch.
            long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60;
            return (int) (seconds * 1000 + Math.round(Double.parseDouble(parts[2]) * 1000));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Milliseconds to "H:MM:SS", the inverse of getIntTime to the second (the rest is dropped).
     */
    public static String getStringTime(long millis) {
        long seconds = millis / 1000;
        // For example, 3723500 ms is 3723 s, which gives 1 h, 62 % 60 = 2 min and 3 s, so
        // "1:02:03"; hours are not wrapped.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
