package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.data.ChartData;
import com.fr.report.script.Calculator;

/**
 * Describes where the data of a chart collection comes from and how it is filtered.
 */
public abstract class FilterDefinition implements XMLable {

    private static final long serialVersionUID = 1L;

    /**
     * The chart data this definition describes, worked out now (formulas through the calculator).
     */
    public abstract ChartData createChartData(Calculator calculator);

    /**
     * This is a shallow copy. Subclasses that hold arrays or lists copy them in their own clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
