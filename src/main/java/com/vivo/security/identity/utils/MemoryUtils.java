/*
 * Reports RAM from ActivityManager and storage capacity from StatFs, for the data directory and
 * for external storage, as byte counts. RAM values come back as strings; storage comes back as
 * longs, with -1 when external storage is not mounted. formatFileSize turns a byte count into text
 * with a "B" suffix.
 */
package com.vivo.security.identity.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class MemoryUtils {
    /**
     * Two shared formats: "#0" prints a whole number and "#0.#" allows one fractional digit;
     * neither adds grouping separators.
     */
    private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

    public MemoryUtils() {
    }

    public static String getAllMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // MemoryInfo.totalMem exists only from API 16, so older releases get "-1", while availMem
        // below is read on every release.
        return Build.VERSION.SDK_INT >= 16 ? String.valueOf(info.totalMem) : "-1";
    }

    public static String getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return String.valueOf(info.availMem);
    }

    public static boolean isSDCardMounted() {
        // Compares against the MEDIA_MOUNTED state string, so read-only mounts count as not
        // mounted.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static long getAvailableInternalMemorySize() {
        File dataDir = Environment.getDataDirectory();
        StatFs fs = new StatFs(dataDir.getPath());
        long blockSize = fs.getBlockSize();
        // The block count is widened to long before multiplying so large volumes don't overflow
        // int: 1,000,000 blocks of 4096 bytes give 4,096,000,000, which is above
        // Integer.MAX_VALUE.
        long size = (long)fs.getAvailableBlocks() * blockSize;
        return size;
    }

    public static long getTotalInternalMemorySize() {
        File dataDir = Environment.getDataDirectory();
        StatFs fs = new StatFs(dataDir.getPath());
        long blockSize = fs.getBlockSize();
        long size = (long)fs.getBlockCount() * blockSize;
        return size;
    }

    public static long getAvailableExternalMemorySize() {
        long size;
        // -1 signals that no external storage is mounted, which is distinct from a mounted but
        // full volume, which gives 0.
        if (isSDCardMounted()) {
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs fs = new StatFs(externalDir.getPath());
            long blockSize = fs.getBlockSize();
            size = (long)fs.getAvailableBlocks() * blockSize;
        } else {
            size = -1L;
        }

        return size;
    }

    public static long getTotalExternalMemorySize() {
        long size;
        if (isSDCardMounted()) {
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs fs = new StatFs(externalDir.getPath());
            long blockSize = fs.getBlockSize();
            size = (long)fs.getBlockCount() * blockSize;
        } else {
            size = -1L;
        }

        return size;
    }

    /**
     * No unit scaling is done: 1536 becomes "1536B" with either format, since a long has no
     * fractional part to show.
     */
    public static String formatFileSize(long size, boolean integerFormat) {
        DecimalFormat format = integerFormat ? fileIntegerFormat : fileDecimalFormat;
        return format.format((double)size) + "B";
    }
}
