/*
 * Stateless static helpers used across the updater for resource cleanup, network and device-state
 * checks, and timestamps. The content-provider query releases its cursor through the same quiet
 * close that other utilities use, so a failing close never replaces the result already chosen.
 */
package com.vivo.osupdater.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.vivo.osupdater.AppFeature;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    private static final String TAG = "OsUpdater/CommonUtils";

    /**
     * Returns true for null or a clean close and false when close threw. The exception is printed
     * and never rethrown, so callers in finally blocks keep their own result or exception.
     */
    public static boolean closeQuietly(Closeable closeable) {
        boolean result = true;
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) AppFeature.getInstance().getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null) {
                // Only the state of the active network counts. A missing service, no active
                // network, or a state such as CONNECTING gives false.
                return info.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    public static String getCurrentTime() {
        // Underscore-separated two-digit fields with a dash between the date and time parts. A
        // formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd-HH_mm_ss");
        long time = System.currentTimeMillis();
        Date d = new Date(time);
        return sdf.format(d);
    }

    /**
     * Any provider error, empty result or non-"true" first column yields false.
     */
    public static boolean isInstallAndShutdown(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.bbk.updater.provider/InstallAndShutdownJustice");
            // The query has no projection or selection, so the provider chooses the columns. Only
            // column 0 of the first row is read.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            LogUtils.debug(TAG, "cursor:" + cursor);
            // The getCount guard means moveToFirst always lands on a row before getString is
            // called.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                LogUtils.debug(TAG, cursor.getString(0));
                return "true".equals(cursor.getString(0));
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "ContentProvider exception: ", e);
        } finally {
            closeQuietly(cursor);
        }

        return false;
    }

    public static boolean isIqooSeries() {
        // The two-argument get returns the literal "null" when the property is unset or cannot be
        // read, so that case compares false.
        return "IQOO".equals(SystemUtils.get("ro.vivo.product.series", "null"));
    }
}
