/*
 * Formats milliseconds as zero-padded minutes and seconds. Leftover milliseconds are dropped and
 * minutes can pass 59, so an hour gives 60:00.
 */
package com.dalravik.changer.helpers;

import java.util.Locale;

public class TimeConvertorHelper {

    /**
     * Milliseconds as "mm:ss": 65000 gives "01:05".
     */
    public static String convert(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
