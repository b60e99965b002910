/*
 * Wraps one lazily created SecurityCipher for string and URL encryption and for string decryption.
 * The cipher is built on first use and then reused by every method. Each method returns "" when
 * the cipher throws JVQException, so an empty result is the only sign of failure.
 */
package com.vivo.osupdater.utils;

import android.content.Context;

import com.vivo.security.JVQException;
import com.vivo.security.SecurityCipher;

public class SecurityUtils {
    private static final String TAG = "OsUpdater/SecurityUtils";
    private static SecurityCipher cipher;

    private static SecurityCipher getCipher(Context context) {
        if (null == cipher) {
            // Built from the application context, so the cached cipher does not hold on to a
            // caller's Activity or Service.
            cipher = new SecurityCipher(context.getApplicationContext());
        }
        return cipher;
    }

    public static String encryptUrl(Context context, String input) {
        String encryptUrl = "";
        try {
            encryptUrl = getCipher(context).encodeUrl(input);
        } catch (JVQException e) {
            LogUtils.errorWithThrowable(TAG, "encrypt failed", e);
        }

        return encryptUrl;
    }

    public static String decryptString(Context context, String input) {
        String decryptStr = "";
        try {
            decryptStr = getCipher(context).decodeString(input);
        } catch (JVQException e) {
            LogUtils.errorWithThrowable(TAG, "encrypt failed", e);
        }

        return decryptStr;
    }

    public static String encryptString(Context context, String input) {
        String encryptStr = "";
        try {
            encryptStr = getCipher(context).encodeString(input);
        } catch (JVQException e) {
            LogUtils.errorWithThrowable(TAG, "encrypt failed", e);
        }

        return encryptStr;
    }
}
