package com.fr.report.script;

/**
 * A scope the calculator asks for variables and functions. A null answer means "not here".
 */
public interface NameSpace {
    /**
     * The name spaces shown here answer only a String or an Ambiguity and pass anything else on.
     */
    public Object getVariable(Object var, Calculator calculator);

    public Function getMethod(Object name, Calculator calculator);
}
