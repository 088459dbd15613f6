package com.fr.data.util.function;

/**
 * A summary over the values added to it, such as a sum.
 */
public interface DataFunction {

    void addData(Object value);

    Object getResult();

    void reset();
}
