package com.melravo.sdk.common;

public class Strings {

    /**
     * Null becomes the empty string; other text is trimmed.
     */
    public static String sanitize(String s) {
        // trim removes every leading and trailing char up to ' ', control characters included, not
        // only spaces.
        return s == null ? "" : s.trim();
    }
}
