package com.galtato.library.util;

import java.util.TimeZone;

public class Util {

    /** The default time zone's offset from UTC now, in minutes. */
    public static int getTimeZoneOffsetInMinutes() {
        // Includes any daylight saving in effect now: GMT+02:00 gives 7200000 / 60000 = 120.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
    }
}
