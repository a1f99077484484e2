/*
 * Formats counts, durations in seconds and dates as short display strings; which overload runs
 * depends on the argument's static type.
 */
package com.milavia.mango.video.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    /** Counts: 9999 -> "9999", 12345 -> "1.2w". */
    public static String format(int count) {
        return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1fw", count / 10000f);
    }

    /** Seconds -> "m:ss". */
    public static String format(long seconds) {
        // An int argument picks the count form, so durations must be passed as long. Minutes don't
        // wrap into hours, so 3725 gives "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
