/*
 * Shared helpers: random UUID strings, an IMEI lookup guarded by a permission check, and lowercase
 * hex encoding of byte arrays. Other utilities in this package call checkPermission before they
 * query system services.
 */
package com.vivo.security.identity.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.vivo.security.ic.imei.ImeiUtil;

import java.util.UUID;

public class CommonUtils {
    public CommonUtils() {
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns "" without calling ImeiUtil when READ_PHONE_STATE is not granted.
     */
    public static String getImei(Context context) {
        String imei = "";
        if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
            imei = ImeiUtil.getImei(context);
        }

        return imei;
    }

    public static boolean checkPermission(Context context, String permission) {
        // An empty permission name counts as not granted.
        return !TextUtils.isEmpty(permission)
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null, not "", for a null or empty array; otherwise it writes two lowercase hex
     * digits per byte, so {0x0A, (byte)0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        String result;
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 stops sign extension, so byte -1 becomes "ff" instead of
                // "ffffffff"; values below 16 give one digit and get a leading 0.
                String hex = Integer.toHexString(255 & bytes[i]);
                if (hex.length() < 2) {
                    builder.append(0);
                }

                builder.append(hex);
            }

            result = builder.toString();
        } else {
            result = null;
        }

        return result;
    }
}
