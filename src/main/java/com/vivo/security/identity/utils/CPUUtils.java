/*
 * Reads CPU details from Linux sysfs and procfs as strings. Maximum and minimum frequency come
 * from running cat in a child process; current frequency and processor name come from reading
 * files directly. Each public frequency getter hands off to a private reader with the same name,
 * and it either retries or falls back to another file when the result is empty. Every failure is
 * logged and becomes an empty or partial string rather than an exception, so callers must treat ""
 * as unknown.
 */
package com.vivo.security.identity.utils;

import android.text.TextUtils;

import com.vivo.security.MobileAgentManager;
import com.vivo.security.ic.VLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class CPUUtils {
    public CPUUtils() {
    }

    /**
     * Calls the reader twice with the same path; the second call runs only when the first produced
     * an empty string, for example when the process could not start.
     */
    public static String getMaxCpuFreq() {
        String maxFreq = getMaxCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (TextUtils.isEmpty(maxFreq)) {
            maxFreq = getMaxCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        }

        return maxFreq;
    }

    // Reads the value through "cat" in a child process; the path argument is only checked for emptiness.
    private static String getMaxCpuFreq(String path) {
        String result = "";
        InputStream stream = null;
        byte[] buffer;
        if (!TextUtils.isEmpty(path)) {
            try {
                buffer = new byte[24];
                // The cat output, a cpufreq value in kHz, is read through a 24-byte buffer.
                ProcessBuilder builder = new ProcessBuilder(new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"});
                stream = builder.start().getInputStream();

                // Each chunk turns all 24 bytes into text, so for an output "1800000\n" the single
                // read gives the digits, a newline and 16 NUL characters.
                while(stream.read(buffer) != -1) {
                    result = result + new String(buffer);
                }
            } catch (IOException e) {
                VLog.e(MobileAgentManager.TAG, "getMaxCpuFreq", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        VLog.e(MobileAgentManager.TAG, "getMaxCpuFreq", e);
                    }
                }

            }

            // trim strips characters up to space, which removes that newline and the NUL padding
            // and leaves "1800000"; after an IOException, whatever was gathered so far is still
            // trimmed and returned.
            result = result.trim();
        }

        return result;
    }

    /**
     * Same retry pattern as getMaxCpuFreq, with the second attempt reading the same
     * cpuinfo_min_freq path.
     */
    public static String getMinCpuFreq() {
        String minFreq = getMinCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        if (TextUtils.isEmpty(minFreq)) {
            minFreq = getMinCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        }

        return minFreq;
    }

    private static String getMinCpuFreq(String path) {
        String result = "";
        InputStream stream = null;
        byte[] buffer;
        if (!TextUtils.isEmpty(path)) {
            try {
                buffer = new byte[24];
                // Unlike the max reader, this passes the given path to cat.
                ProcessBuilder builder = new ProcessBuilder(new String[]{"/system/bin/cat", path});
                stream = builder.start().getInputStream();

                while(stream.read(buffer) != -1) {
                    result = result + new String(buffer);
                }
            } catch (IOException e) {
                VLog.e(MobileAgentManager.TAG, "getMinCpuFreq", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        VLog.e(MobileAgentManager.TAG, "getMinCpuFreq", e);
                    }
                }

            }

            result = result.trim();
        }

        return result;
    }

    public static String getCurCpuFreq() {
        // Prefers scaling_cur_freq and falls back to cpuinfo_cur_freq only when the first read
        // yields an empty string.
        String curFreq = getCurCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        if (TextUtils.isEmpty(curFreq)) {
            curFreq = getCurCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq");
        }

        return curFreq;
    }

    private static String getCurCpuFreq(String path) {
        String result = "";
        if (!TextUtils.isEmpty(path)) {
            FileReader fileReader = null;
            BufferedReader reader = null;

            try {
                fileReader = new FileReader(path);
                reader = new BufferedReader(fileReader);
                // Only the first line of the file is used.
                result = reader.readLine();
                result = result.trim();
            } catch (FileNotFoundException e) {
                VLog.e(MobileAgentManager.TAG, "getCurCpuFreq", e);
            } catch (IOException e) {
                VLog.e(MobileAgentManager.TAG, "getCurCpuFreq", e);
            } finally {
                // Closing the BufferedReader also closes the wrapped FileReader, so only the outer
                // reader needs closing.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        VLog.e(MobileAgentManager.TAG, "getCurCpuFreq", e);
                    }
                }

            }
        }

        return result;
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Processor" with a capital P, so lowercase
     * "processor" lines are skipped; returns "" when no line matches or any exception occurs.
     */
    public static String getCpuName() {
        String cpuName = "";
        FileReader fileReader = null;
        BufferedReader reader = null;

        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader);

            String line;
            while((line = reader.readLine()) != null) {
                if (line.contains("Processor")) {
                    // Splits at the first colon followed by whitespace, so "Processor\t: AArch64
                    // Processor rev 4" gives "AArch64 Processor rev 4"; a matching line without
                    // such a separator throws on parts[1], which the catch logs, leaving cpuName
                    // as "".
                    String[] parts = line.split(":\\s+", 2);
                    cpuName = parts[1];
                    break;
                }
            }
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "getCpuName", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    VLog.e(MobileAgentManager.TAG, "getCpuName", e);
                }
            }

        }

        return cpuName;
    }
}
