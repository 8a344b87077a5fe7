/*
 * Formats an article's age for display.
 */
package com.ixnevo.flow.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago an article came out, from its publish time in epoch milliseconds: "just now",
     * "N min ago", "N h ago", or the date (yyyy-MM-dd) once a day has passed.
     */
    public static String formatDisplayTime(long publishTime) {
        // A publish time in the future gives a negative age, which is under a minute and reads
        // "just now".
        long age = System.currentTimeMillis() - publishTime;
        if (age < MINUTE) {
            return "just now";
        } else if (age < HOUR) {
            // Division rounds down: an age of 119 seconds shows "1 min ago", and 3 h 59 min shows
            // "3 h ago".
            return age / MINUTE + " min ago";
        } else if (age < DAY) {
            return age / HOUR + " h ago";
        }
        // Uses the device's time zone and a fixed US locale, so the digits are always ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(publishTime));
    }
}
