package com.fr.base;

/**
 * Array tests.
 */
public class ArrayUtils {
    /**
     * No instances; only static tests.
     */
    private ArrayUtils() {
    }

    /**
     * True for null or an array of length 0.
     */
    public static boolean isEmpty(Object[] array) {
        // Null is tested first, so the length is never read from a null array.
        return array == null || array.length == 0;
    }

    /**
     * True when both arrays have the same length; null counts as length 0.
     */
    public static boolean isSameLength(Object[] array1, Object[] array2) {
        // A null array and an empty one have equal length, so (null, new Object[0]) gives true.
        int l1 = array1 == null ? 0 : array1.length;
        int l2 = array2 == null ? 0 : array2.length;
        return l1 == l2;
    }
}
