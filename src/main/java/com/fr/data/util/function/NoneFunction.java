package com.fr.data.util.function;

/**
 * No summary: the result is the first value added, as it is.
 */
public class NoneFunction implements DataFunction {

    private Object first = null;
    private boolean hasData = false;

    public void addData(Object value) {
        if (!hasData) {
            first = value;
            hasData = true;
        }
    }

    public Object getResult() {
        return first;
    }

    public void reset() {
        first = null;
        hasData = false;
    }

    public boolean equals(Object o) {
        return o instanceof NoneFunction;
    }
}
