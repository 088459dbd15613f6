package com.fr.data.util.function;

/**
 * Sum of the numeric values; null and non-numeric values are skipped. The result is a Double,
 * 0 when nothing was added.
 */
public class SumFunction implements DataFunction {

    private double sum = 0;

    public void addData(Object value) {
        if (value instanceof Number) {
            sum += ((Number) value).doubleValue();
        } else if (value != null) {
            try {
                sum += Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                // not a number: not summed
            }
        }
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
