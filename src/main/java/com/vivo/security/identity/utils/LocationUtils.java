/*
 * Reads the default Locale and TimeZone on every call, so the values follow the current device
 * settings, for example "US", "en" and an ID such as "Europe/Paris".
 */
package com.vivo.security.identity.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Country, language and time zone of the device's settings.
 */
public class LocationUtils {
    public LocationUtils() {
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
