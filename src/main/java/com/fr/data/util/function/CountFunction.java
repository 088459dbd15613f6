package com.fr.data.util.function;

/**
 * The number of values that are not null; an Integer.
 */
public class CountFunction implements DataFunction {
    private int count = 0;

    public void addData(Object value) {
        if (value != null) {
            count++;
        }
    }

    public Object getResult() {
        return new Integer(count);
    }

    public void reset() {
        count = 0;
    }

    public boolean equals(Object o) {
        return o instanceof CountFunction;
    }
}
