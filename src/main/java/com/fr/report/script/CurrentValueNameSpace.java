package com.fr.report.script;

import com.fr.report.script.core.parser.Ambiguity;

/**
 * Binds "$$$", the current cell's value, e.g. for highlight formulas.
 */
public class CurrentValueNameSpace extends AbstractNameSpace {
    public static final String CURRENT_VALUE = "$$$";

    private Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    public Object getVariable(Object var, Calculator calculator) {
        // Only a String or Ambiguity that reads exactly "$$$" matches. A null value is returned as
        // Primitive.NULL, because a plain null would mean "not here" to the caller.
        if ((var instanceof String || var instanceof Ambiguity) && CURRENT_VALUE.equals(var.toString())) {
            return value == null ? Primitive.NULL : value;
        }
        return super.getVariable(var, calculator);
    }
}
