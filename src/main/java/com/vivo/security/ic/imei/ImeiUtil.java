package com.vivo.security.ic.imei;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vivo.security.MobileAgentManager;
import com.vivo.security.ic.VLog;

public class ImeiUtil {
    /**
     * The device id from telephony; "" when the platform refuses it.
     */
    public static String getImei(Context context) {
        // Without READ_PHONE_STATE, getDeviceId throws SecurityException; the catch turns that
        // into "".
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "getImei", e);
            return "";
        }
    }

    /**
     * The id that the system keeps for this app and user.
     */
    public static String getUsfid(Context context) {
        // ANDROID_ID is not the IMEI and can change after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
