package com.vivo.security.protocol.utils;

/**
 * Little-endian conversions between numbers and bytes: the lowest-order byte comes first.
 */
public class NumericUtils {
    /**
     * Reads up to 4 bytes as an unsigned little-endian number, e.g. {0x16, 0x00} gives 22.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        // Bytes past the fourth are ignored and an empty array gives 0. Starting from the highest
        // index puts byte 0 lowest. A fourth byte of 0x80 or more gives a negative int.
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    public static byte[] intToBytes(int value) {
        return longToBytes(value, 4);
    }

    public static byte[] shortToBytes(short value) {
        return longToBytes(value, 2);
    }

    public static byte[] longToBytes(long value) {
        return longToBytes(value, 8);
    }

    private static byte[] longToBytes(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast keeps only the low 8 bits of each shift, e.g. 0x0102 in 2 bytes gives
            // {0x02, 0x01}, and a short of -1 gives {0xff, 0xff}.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
