/*
 * Converts between epoch-millisecond timestamps and date-time strings with SimpleDateFormat, using
 * DATE_FORMAT and the "utc" zone ID by default.
 */
package com.galtato.library.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getFormattedDateTime(long timestamp){
        return getFormattedDateTime(timestamp, DATE_FORMAT, "utc");
    }

    public static String getFormattedDateTime(long timestamp, String dateFormat, String timezone){
        // Zero means the current time, so the epoch instant itself can never be formatted.
        if(timestamp == 0)
            timestamp = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat(!TextUtils.isEmpty(dateFormat) ? dateFormat : DATE_FORMAT);
        // An empty or null zone leaves the formatter on the device's default time zone.
        if(!TextUtils.isEmpty(timezone))
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));

        return sdf.format(timestamp);
    }

    public static Date parseFormattedDateTime(String date) throws ParseException{
        return parseFormattedDateTime(date, DATE_FORMAT, "utc");
    }

    public static Date parseFormattedDateTime(String date, String dateFormat, String timezone) throws ParseException{
            // Unlike the formatting method, this one has no fallback for an empty pattern or zone.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));

            // This throws ParseException when the start of the string doesn't match the pattern.
            return sdf.parse(date);
    }


}
