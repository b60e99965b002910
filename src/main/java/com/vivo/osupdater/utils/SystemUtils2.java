package com.vivo.osupdater.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.vivo.security.identity.utils.DeviceUtils;

public class SystemUtils2 {

    /**
     * True when the screen diagonal, from the display's size and physical density, is under the
     * given number of inches.
     */
    public static boolean isSmallScreen(float inches) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height) < inches;
    }

    public static String getVersionName(Context context) {
        return DeviceUtils.getAppVersion(context);
    }
}
