package com.fr.base;

/**
 * String tests and conversions.
 */
public class StringUtils {
    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        // Only null and "" are empty; " " is not (see isBlank).
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * True for null, "" or white space only.
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace is false for the no-break space (U+00A0), so text of such
            // spaces is not blank.
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Parses the trimmed text as an int; null or text that is not a number gives defaultValue.
     */
    public static int stringToInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Trimmed first, so " 42 " gives 42; "4.2" or a value beyond the int range gives
            // defaultValue.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
