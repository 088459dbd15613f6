package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * Turns the value of a cell into what is shown for it.
 */
public interface Present extends XMLable, Cloneable {
    /**
     * Returns what is shown for the value. The calculator is handed on for lookups that evaluate,
     * as DictPresent passes it to its dictionary.
     */
    public Object present(Object value, Calculator calculator);

    public Object clone() throws CloneNotSupportedException;
}
