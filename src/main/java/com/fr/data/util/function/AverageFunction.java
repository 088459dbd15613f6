package com.fr.data.util.function;

/**
 * The mean of the numeric values (null and other values are skipped); a Double, null when no
 * number was added.
 */
public class AverageFunction implements DataFunction {
    private double sum = 0;
    private int count = 0;

    public void addData(Object value) {
        Double number = SumFunction.toNumber(value);
        if (number != null) {
            sum += number.doubleValue();
            count++;
        }
    }

    public Object getResult() {
        return count == 0 ? null : new Double(sum / count);
    }

    public void reset() {
        sum = 0;
        count = 0;
    }

    public boolean equals(Object o) {
        return o instanceof AverageFunction;
    }
}
