package com.fr.data.util.function;

/**
 * The smallest of the numeric values (null and other values are skipped); a Double, null when
 * no number was added.
 */
public class MinFunction extends MaxFunction {
    protected boolean replaces(double number, double kept) {
        return number < kept;
    }
}
