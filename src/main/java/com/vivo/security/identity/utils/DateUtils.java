/*
 * Converts between millisecond timestamps and formatted date strings with SimpleDateFormat, using
 * the device's default time zone and locale, and uses that to test whether a timestamp falls on
 * the current calendar day.
 */
package com.vivo.security.identity.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public DateUtils() {
    }

    /**
     * Compares yyyy-MM-dd strings, so two instants on the same local day match regardless of the
     * hour.
     */
    public static boolean isToday(long timestamp) {
        String date = stampToDate(timestamp, "yyyy-MM-dd");
        String today = stampToDate(System.currentTimeMillis(), "yyyy-MM-dd");
        return TextUtils.isEmpty(date) || TextUtils.isEmpty(today) ? false : date.equals(today);
    }

    public static String stampToDate(long timestamp, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String result = format.format(new Date(timestamp));
        return result;
    }

    /**
     * Throws ParseException when the text does not fit the pattern; a new formatter is created on
     * each call.
     */
    public static long dateToStamp(String date, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date parsed = format.parse(date);
        long result = parsed.getTime();
        return result;
    }

    /**
     * Fourteen digits, year through second, with no separators.
     */
    public static String getCurrentTime() {
        return stampToDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }
}
