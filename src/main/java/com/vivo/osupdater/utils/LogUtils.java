/*
 * Thin wrappers over android.util.Log, plus logging that hides sensitive text. Outside eng builds,
 * unless the plain-log property is true, logEncryptedStr and logEncryptedUrl log SecurityUtils
 * ciphertext behind a fixed marker, and debugIfEnabled drops its message entirely. Both flags are
 * read once at class load. writeCollectData forwards records to a platform collection class found
 * by reflection, and failures there are only logged.
 */
package com.vivo.osupdater.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LogUtils {
    private static final boolean IS_ENG = Build.TYPE.equals("eng");
    /**
     * getBooleanProperty reads this property whether or not debug mode is on, unlike the
     * server-address override.
     */
    private static final boolean PLAIN_LOG_ENABLED = PropertyUtils.getBooleanProperty(PropertyUtils.PROP_PLAIN_LOG,
            false);

    private static final String TAG = "OsUpdater/LogUtils";
    /**
     * The log helpers and markEncryptedStr/markEncryptedUrl put these prefixes before ciphertext,
     * so string and URL ciphertexts can be found and told apart in a log.
     */
    private static final String ENCRYPTED_STR_MARK = "<--Updater-EnStr-->";
    private static final String ENCRYPTED_URL_MARK = "<--Updater-EnUrl-->";
    /**
     * Looked up on the first writeCollectData call and cached together with the class reference
     * used as invoke's target.
     */
    private static Method writeDataMethod;
    private static Class<?> vivoCollectClass;

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void logEncryptedStr(Context context, String tag, String msg, Object obj) {
        String str = String.valueOf(obj);
        // An empty string is logged as "null", so a logged entry is never blank after the message.
        if (str == null || str.isEmpty())
            str = "null";

        if (IS_ENG || PLAIN_LOG_ENABLED)
            debug(tag, msg + str);
        else
            debug(tag, msg + ENCRYPTED_STR_MARK + SecurityUtils.encryptString(context, str));
    }

    /**
     * Same gate as logEncryptedStr, but uses the URL cipher and the URL marker.
     */
    public static void logEncryptedUrl(Context context, String tag, String msg, Object url) {
        String str = String.valueOf(url);
        if (str == null || str.isEmpty())
            str = "null";

        if (IS_ENG || PLAIN_LOG_ENABLED)
            debug(tag, msg + str);
        else
            debug(tag, msg + ENCRYPTED_URL_MARK + SecurityUtils.encryptUrl(context, str));
    }

    public static String markEncryptedStr(String str) {
        return ENCRYPTED_STR_MARK + str;
    }

    public static String markEncryptedUrl(String str) {
        return ENCRYPTED_URL_MARK + str;
    }

    public static void debugIfEnabled(String tag, String msg) {
        if (IS_ENG || PLAIN_LOG_ENABLED)
            debug(tag, msg);
    }

    public static void writeCollectData(String key, String data) {
        try {
            // The lookup runs until it succeeds once. If it fails, writeDataMethod stays null and
            // the next call retries.
            if (writeDataMethod == null) {
                vivoCollectClass = Class.forName("com.vivo.common.VivoCollectFile");
                Class[] argTypes = new Class[] { String.class, String.class, String.class,
                        boolean.class, String.class };
                writeDataMethod = vivoCollectClass.getMethod("writeData", argTypes);
            }
            // The arguments match the looked-up signature: three strings, a boolean and a string.
            writeDataMethod.invoke(vivoCollectClass, "1082", "1082_" + key, data, true, "1.0");
        } catch (ClassNotFoundException e) {
            LogUtils.errorWithThrowable(TAG, "ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            LogUtils.errorWithThrowable(TAG, "NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            LogUtils.errorWithThrowable(TAG, "IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            LogUtils.errorWithThrowable(TAG, "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            LogUtils.errorWithThrowable(TAG, "InvocationTargetException", e);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "Exception", e);
        }
    }

    /**
     * Returns "" for null; otherwise returns the full printed trace, including its causes.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        String str = sw.toString();
        CommonUtils.closeQuietly(pw);
        return str;
    }
}
