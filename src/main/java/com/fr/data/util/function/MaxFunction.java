package com.fr.data.util.function;

/**
 * The largest of the numeric values (null and other values are skipped); a Double, null when no
 * number was added.
 */
public class MaxFunction implements DataFunction {
    private Double result = null;

    public void addData(Object value) {
        Double number = SumFunction.toNumber(value);
        if (number != null && (result == null || replaces(number.doubleValue(), result.doubleValue()))) {
            result = number;
        }
    }

    /**
     * Whether the number takes the place of the one kept so far.
     */
    protected boolean replaces(double number, double kept) {
        return number > kept;
    }

    public Object getResult() {
        return result;
    }

    public void reset() {
        result = null;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }
}
