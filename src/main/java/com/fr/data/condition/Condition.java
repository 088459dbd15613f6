package com.fr.data.condition;

import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * A test on a value (a cell value, a dictionary entry, a data row's value).
 */
public interface Condition extends XMLable {
    /**
     * Compare-based conditions accept a null calculator, but FormulaCondition requires one.
     */
    public boolean eval(Object value, Calculator calculator);

    public Object clone() throws CloneNotSupportedException;
}
