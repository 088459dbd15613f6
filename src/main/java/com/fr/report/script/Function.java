package com.fr.report.script;

/**
 * A function that formulas can call.
 */
public interface Function {
    /**
     * args already hold evaluated values. Call turns a null result into Primitive.NULL.
     */
    public Object run(Object[] args, Calculator calculator);
}
