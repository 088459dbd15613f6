package com.fr.chart.base.equals;

/**
 * Null-safe equality used by the chart model classes.
 */
public class Equals {

    private Equals() {
    }

    /**
     * Two nulls are equal; a null and a non-null are not; otherwise a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        // Covers the same reference and two nulls.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }
}
