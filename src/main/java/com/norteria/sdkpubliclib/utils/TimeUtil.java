/*
 * Formats dates as yyyy-MM-dd in the default time zone. nowDay stores today, and isYesterday
 * checks a stored day against yesterday.
 */
package com.norteria.sdkpubliclib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /** Today, as yyyy-MM-dd. */
    public static String nowDay() {
        return day(Calendar.getInstance());
    }

    /** Whether the yyyy-MM-dd day is yesterday. */
    public static boolean isYesterday(String day) {
        Calendar yesterday = Calendar.getInstance();
        // Subtracting one day rolls over month and year, so on 1 March this gives the last day of
        // February.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return day(yesterday).equals(day);
    }

    private static String day(Calendar calendar) {
        // A new formatter on each call means no SimpleDateFormat is shared between threads, and
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
