/*
 * Formats epoch milliseconds as text and parses such text back into a Date, defaulting to the
 * pattern yyyy-MM-dd HH:mm:ss in the "utc" zone.
 */
package com.galtato.library;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class DateUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getFormattedDateTime(long timeInMilliSecond) {
        return getFormattedDateTime(timeInMilliSecond, DateUtil.DATE_FORMAT, "utc");
    }

    public static String getFormattedDateTime(long timeInMilliSecond, String dateFormat,
            String timeZone) {
        // Zero stands for the current time rather than the epoch.
        if (timeInMilliSecond == 0) {
            timeInMilliSecond = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = DateUtil.DATE_FORMAT;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // With an empty zone the formatter keeps the device default; e.g. 1000 ms with the
        // defaults gives 1970-01-01 00:00:01.
        if (!TextUtils.isEmpty(timeZone)) {
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        }

        return formatter.format(timeInMilliSecond);
    }

    public static Date parseFormattedDateTime(String dateTime) throws ParseException {
        return parseFormattedDateTime(dateTime, DateUtil.DATE_FORMAT, "utc");
    }

    public static Date parseFormattedDateTime(String dateTime, String dateFormat, String timeZone)
            throws ParseException {
        // Unlike the formatting path, empty arguments get no fallback here; text that does not
        // match the pattern raises ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        return formatter.parse(dateTime);
    }
}
