/*
 * Gathers device facts from system properties, Build fields, a sysfs file and identity-library
 * helpers. Property reads never throw: on failure they log and return null from the one-argument
 * get, or the given default from the two-argument get. Per-slot SIM values come from splitting
 * comma-separated properties. The IMEI and version pass through PropertyUtils, so a debug override
 * can replace them.
 */
package com.vivo.osupdater.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.vivo.security.identity.utils.DeviceUtils;
import com.vivo.security.identity.utils.NetWorkUtils;
import com.vivo.security.identity.utils.PhoneUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Reflective access to the hidden android.os.SystemProperties; Method lookups are cached after
 * first success. Also the device facts that the update server is sent and the disclaimer screen
 * reads.
 */
public class SystemUtils {
    /**
     * The one- and two-argument get are different overloads, so each is cached separately. Each
     * stays null until its first successful lookup, so a failed lookup is retried on the next
     * call.
     */
    private static Method getPropertyMethod = null;
    private static Method getPropertyWithDefaultMethod = null;
    private static final String TAG = "OsUpdater/SystemUtils";

    public static String get(String key) {
        String ret = null;
        try {
            if (getPropertyMethod == null) {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                getPropertyMethod = SystemProperties.getMethod("get", String.class);
            }

            // The receiver is null because SystemProperties.get is static.
            ret = (String)getPropertyMethod.invoke(null, key);
        } catch (Exception e) {
            LogUtils.error(TAG, "Platform error: " + e.toString());
        }

        return ret;
    }

    public static String get(String key, String defaultValue) {
        String value = defaultValue;
        try {
            if (getPropertyWithDefaultMethod == null) {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                getPropertyWithDefaultMethod = SystemProperties.getMethod("get", String.class,
                        String.class);
            }

            // On any failure, value keeps defaultValue.
            value = (String)getPropertyWithDefaultMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogUtils.error(TAG, "Platform error: " + e.toString());
        }

        return value;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The debug override persist.sys.u.imei wins over the device's own IMEI.
     */
    public static String getImei(Context context) {
        return PropertyUtils.getPropertyOrDefault(PropertyUtils.PROP_IMEI,
                com.vivo.security.identity.utils.CommonUtils.getImei(context));
    }

    public static String getVersion() {
        // Uses the build number from the identity library unless the debug version override is
        // set.
        return PropertyUtils.getPropertyOrDefault(PropertyUtils.PROP_VERSION, PhoneUtils.getBuildNumber());
    }

    public static String getPublicModel() {
        return Build.PRODUCT;
    }

    public static long getElapsedTime() {
        // Milliseconds since boot, including deep sleep; this is not wall-clock time.
        return SystemClock.elapsedRealtime();
    }

    // SIM facts of slots 1 and 2 come from the telephony properties that hold one value per slot,
    // separated by commas.
    public static String getSt1(Context context) {
        return getSlotValue("gsm.sim.state", 0);
    }

    public static String getSt2(Context context) {
        return getSlotValue("gsm.sim.state", 1);
    }

    public static String getSf(Context context) {
        // Reported raw and not split per slot; "" when unset.
        return get("persist.radio.multisim.config", "");
    }

    public static String getSn1(Context context) {
        return getSlotValue("gsm.sim.operator.alpha", 0);
    }

    public static String getSn2(Context context) {
        return getSlotValue("gsm.sim.operator.alpha", 1);
    }

    public static String getNt(Context context) {
        return NetWorkUtils.getNetWorkType(context);
    }

    public static String getSm1(Context context) {
        return getSlotValue("gsm.sim.operator.numeric", 0);
    }

    public static String getSm2(Context context) {
        return getSlotValue("gsm.sim.operator.numeric", 1);
    }

    public static String getSrm1(Context context) {
        return getSlotValue("gsm.operator.numeric", 0);
    }

    public static String getSrm2(Context context) {
        return getSlotValue("gsm.operator.numeric", 1);
    }

    private static String getSlotValue(String key, int slot) {
        // "READY,ABSENT" gives READY for slot 0 and ABSENT for slot 1, while "READY" alone gives
        // "" for slot 1. An empty property splits to one empty string, so both slots give "".
        String[] values = get(key, "").split(",");
        return slot < values.length ? values[slot] : "";
    }

    /**
     * The eMMC card id from sysfs; "" where the device has none.
     */
    public static String getEmmcId() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"));
            String cid = reader.readLine();
            // Only the first line is read and trimmed. An empty file or any read error also gives
            // "".
            return cid == null ? "" : cid.trim();
        } catch (IOException e) {
            return "";
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    public static String getOem() {
        return Build.MANUFACTURER;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getCustomize() {
        // Defaults to "no" when unset.
        return get("ro.vivo.op.entry", "no");
    }

    public static String getGn() {
        return get("gsm.network.type", "");
    }

    public static String getOemProjects() {
        return Build.DEVICE;
    }

    public static String getMtype() {
        return Build.TYPE;
    }

    public static String getRadioType() {
        return get("gsm.current.phone-type", "");
    }

    public static String getSoftVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getHardwareVersion() {
        return Build.HARDWARE;
    }

    /**
     * True when the screen diagonal, from the display's size and physical density, is under the
     * given number of inches.
     */
    public static boolean isSmallScreen(float inches) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Pixels divided by physical dots per inch give the size of each side in inches. For
        // example, 1080x2400 at 400 dpi is 2.7 by 6.0 inches, a diagonal near 6.58, so
        // isSmallScreen(6.5f) is false.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height) < inches;
    }

    public static String getVersionName(Context context) {
        return DeviceUtils.getAppVersion(context);
    }
}
