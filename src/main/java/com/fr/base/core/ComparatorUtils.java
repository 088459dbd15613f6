package com.fr.base.core;

/**
 * Null-safe comparisons.
 */
public class ComparatorUtils {
    private ComparatorUtils() {
    }

    /**
     * True when both are null or obj1.equals(obj2); arrays are compared element by element.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // Only object arrays compare by content, nested ones recursively; primitive arrays fall
        // through to equals, which compares identity.
        if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
            Object[] a1 = (Object[]) obj1;
            Object[] a2 = (Object[]) obj2;
            if (a1.length != a2.length) {
                return false;
            }
            for (int i = 0; i < a1.length; i++) {
                if (!equals(a1[i], a2[i])) {
                    return false;
                }
            }
            return true;
        }
        return obj1.equals(obj2);
    }

    /**
     * Column names of a table data are compared ignoring case and surrounding spaces, as
     * databases do.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        // Two nulls are equal; null never equals a name.
        if (name1 == null || name2 == null) {
            return name1 == name2;
        }
        return name1.trim().equalsIgnoreCase(name2.trim());
    }
}
