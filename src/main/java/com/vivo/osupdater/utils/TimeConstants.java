package com.vivo.osupdater.utils;

public class TimeConstants {
    /**
     * Millisecond lengths of a second, minute, hour and day, each built from the one before; a day
     * is 86,400,000 ms.
     */
    public static final long MILLIS_PER_SECOND = 1000L;
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
}
