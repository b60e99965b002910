package com.vivo.security.utils;

/**
 * Orders version strings by their segments, splitting on runs of any character other than ASCII
 * letters or digits. For example "1.10" > "1.9" because 10 > 9.
 */
public class VersionComparator {
    public static int compare(String version1, String version2) {
        int i = 0;
        if (version1 == null && version2 == null) {
            return 0;
        }
        if (version1 == null) {
            return -1;
        }
        if (version2 == null) {
            return 1;
        }
        String[] versionArr1 = version1.split("[^a-zA-Z0-9]+");
        String[] versionArr2 = version2.split("[^a-zA-Z0-9]+");
        int length = Math.min(versionArr1.length, versionArr2.length);
        while (i < length) {
            try {
                int int1 = Integer.parseInt(versionArr1[i]);
                int int2 = Integer.parseInt(versionArr2[i]);
                if (int1 != int2) {
                    return int1 - int2;
                }
                i++;
            } catch (Exception e) {
                // A non-numeric or out-of-int-range segment falls back to plain string order, so
                // "1.a" vs "1.b" is decided here; equal segments go on to the next.
                int result = versionArr1[i].compareTo(versionArr2[i]);
                if (result != 0) {
                    return result;
                }
                i++;
            }
        }
        // When all shared segments are equal, the version with more segments is larger: "1.0.1" >
        // "1.0".
        return versionArr1.length - versionArr2.length;
    }
}
