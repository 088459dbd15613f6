package com.fr.data.util.function;

/**
 * Sum of the numeric values; null and non-numeric values are skipped. The result is a Double,
 * 0 when nothing was added.
 */
public class SumFunction implements DataFunction {

    private double sum = 0;

    public void addData(Object value) {
        Double number = toNumber(value);
        if (number != null) {
            sum += number.doubleValue();
        }
    }

    /**
     * The value as a number (a number or its text); null for null and other values.
     */
    static Double toNumber(Object value) {
        if (value instanceof Number) {
            return new Double(((Number) value).doubleValue());
        } else if (value != null) {
            try {
                return Double.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return null;
    }

    public Object getResult() {
        return new Double(sum);
    }

    public void reset() {
        sum = 0;
    }

    public boolean equals(Object o) {
        return o instanceof SumFunction;
    }
}
