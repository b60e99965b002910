/*
 * Static readers of device and app facts. Build constants and uptime need no context; app name,
 * version, MAC address and screen values are read through the given Context. Where a value can be
 * missing, the method returns a fallback: "" for an unknown package or for a missing Wi-Fi grant
 * or service, and -1 for an unset brightness.
 */
package com.vivo.security.identity.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.vivo.security.MobileAgentManager;
import com.vivo.security.ic.VLog;

public class DeviceUtils {
    public DeviceUtils() {
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.MANUFACTURER;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getBuildVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * SystemClock.elapsedRealtime keeps counting through deep sleep, so this is the time since the
     * device booted, not the app's running time.
     */
    public static long getStartupTotalTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * This is the package name, not the label the user sees.
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    /**
     * The versionName of the calling app, or "" when the package manager does not know it.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 requests no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(MobileAgentManager.TAG, "getAppVersion", e);
            return "";
        }
    }

    /**
     * Needs ACCESS_WIFI_STATE; "" without it.
     */
    public static String getLocalMacAddress(Context context) {
        // Without the grant, the method returns "" before it ever reaches WifiManager.
        if (!CommonUtils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? "" : wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Width by height in pixels, for example "1080*2340".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int getScreenDensity(Context context) {
        // The value is dots per inch as an integer, not the scale factor.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The brightness setting (0-255), or -1 when it is not set.
     */
    public static int getScreenBrightness(Context context) {
        // The third argument is the default returned when the setting is absent, which is where -1
        // comes from.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }
}
