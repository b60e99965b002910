/*
 * Stateless string helpers for splitting paths, slicing between markers, checking character sets,
 * swapping prefixes and formatting bytes as binary.
 */
package com.vivo.osupdater.utils;

import java.util.Arrays;

public class StringUtils {
    private static final String TAG = "OsUpdater/StringUtils";

    /**
     * Splits on delimiter, which is a regex, and rejoins with "/". With head set it keeps all but
     * the last segments pieces; otherwise it keeps the last segments pieces. For example,
     * "a/b/c/d" with 2 gives "a/b" or "c/d". A leading delimiter adds an empty first piece, so
     * "/a/b" with head and 1 gives "/a".
     */
    public static String joinPathSegments(String path, String delimiter, int segments, boolean
            head) {
        // split "/" will ignore last
        String[] splits = path.split(delimiter);
        // Requires more segments than asked for; otherwise "" is returned.
        if ((splits.length - 1) < segments)
            return "";

        String ret = "";
        if (head) {
            for (int i = 0; i < splits.length - segments; i++) {
                ret = ret + "/" + splits[i];
            }
        } else {
            for (int i = splits.length - segments; i < splits.length; i++) {
                ret = ret + "/" + splits[i];
            }
        }
        if (!ret.isEmpty())
            ret = ret.substring(1, ret.length());

        return ret;
    }

    /**
     * Returns the text from the first startStr through the end of the first lastStr, with both
     * markers included; "x[ab]y" with "[" and "]" gives "[ab]".
     */
    public static String substringBetween(String str, String startStr, String lastStr) {
        int startIndex = str.indexOf(startStr);
        int lastIndex = str.indexOf(lastStr);
        if (startIndex == -1 || lastIndex == -1 || startIndex > lastIndex)
            return null;

        return str.substring(startIndex, lastIndex + lastStr.length());
    }

    /**
     * Returns the digits 0 to 9 followed by exChars in the given order; ('a','b') gives 12 chars
     * ending in a, b.
     */
    public static char[] extendDigitChars(char... exChars) {
        char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        LogUtils.info(TAG, "exChars: " + exChars.length);

        if (null != exChars) {
            char[] allChars = Arrays.copyOf(chars, chars.length + exChars.length);
            System.arraycopy(exChars, 0, allChars, chars.length, exChars.length);
            return allChars;
        }

        return chars;
    }

    /**
     * Returns false when chars is empty.
     */
    public static boolean containsAnyChar(String str, char... chars) {
        boolean result = false;
        for (char ch : chars) {
            if (str.contains(String.valueOf(ch))) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the suffix that starts at the first ASCII digit, so "v12.3" gives "12.3"; returns ""
     * when there is no digit.
     */
    public static String substringFromFirstDigit(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            final char ch = str.charAt(i);
            if (ch >= '0' && ch <= '9') {
                result = str.substring(i, str.length());
                break;
            }
        }

        return result;
    }

    /**
     * Returns null when sepStr is absent or at index 0; only the leading prefix is replaced.
     */
    public static String replacePrefix(String str, String sepStr, String newPrefix) {
        int sepIndex = str.indexOf(sepStr);

        // The separator is kept: "old_name" with "_" and "new" gives "new_name".
        return sepIndex <= 0 ? null : newPrefix + str.substring(sepIndex);
    }

    public static String toBinaryByte(byte b) {
        // Adding 256 forces a 9-bit string, so dropping the first character leaves exactly 8
        // zero-padded digits. Byte 5 gives 261, which is 100000101, which becomes 00000101. Byte
        // -1 gives 255 + 256 = 511, which becomes 11111111.
        return Integer.toBinaryString((b & 0xff) + 256).substring(1);
    }
}
