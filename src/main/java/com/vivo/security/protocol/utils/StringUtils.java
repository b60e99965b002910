package com.vivo.security.protocol.utils;

public class StringUtils {
    /**
     * True when the text holds at least one character that is not whitespace.
     */
    public static boolean hasText(String text) {
        // trim drops only characters up to U+0020, so other Unicode spaces still count as text.
        return text != null && !text.trim().isEmpty();
    }
}
