package com.fr.data.core.define;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.ChartData;
import com.fr.data.impl.TopChartData;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;

/**
 * A filter that folds the categories from topCate on, and the series from topValue on, into one
 * "other" entry; -1 turns a fold off (see TopChartData).
 */
public abstract class TopDefinition extends FilterDefinition {

    private static final long serialVersionUID = 1L;

    /**
     * -1 turns a fold off. A definition with both folds at -1 leaves the data unwrapped.
     */
    private int topCate = -1;
    private int topValue = -1;

    public int getTopCate() {
        return topCate;
    }

    public void setTopCate(int topCate) {
        this.topCate = topCate;
    }

    public int getTopValue() {
        return topValue;
    }

    public void setTopValue(int topValue) {
        this.topValue = topValue;
    }

    /**
     * The data with the folds of this definition applied.
     */
    protected ChartData top(ChartData data) {
        // Only -1 counts as off. Any other value, negative ones too, wraps the data.
        if (topCate == -1 && topValue == -1) {
            return data;
        }
        return new TopChartData(data, topCate, topValue);
    }

    /**
     * A chart value: numbers as they are, numeric text parsed, anything else none.
     */
    static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value != null) {
            try {
                // Text is trimmed first, so " 12 " gives 12.0. Double also parses forms such as
                // "1e3", "NaN" and "Infinity".
                return new Double(value.toString().trim());
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return null;
    }

    /**
     * A fresh function of the same kind, so that a shared template is not summed into.
     */
    static DataFunction newFunction(DataFunction function) {
        if (function == null) {
            return new NoneFunction();
        }
        try {
            // This needs an accessible no-argument constructor. Without one, the given function is
            // reset and returned itself, so it stays shared with the caller.
            return (DataFunction) function.getClass().newInstance();
        } catch (Exception e) {
            function.reset();
            return function;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Top".equals(reader.getTagName())) {
            topCate = XMLAttrs.i(reader, "topCate", topCate);
            topValue = XMLAttrs.i(reader, "topValue", topValue);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Top").attr("topCate", topCate).attr("topValue", topValue).end();
    }

    public boolean equals(Object o) {
        return o instanceof TopDefinition && ((TopDefinition) o).topCate == topCate
                && ((TopDefinition) o).topValue == topValue;
    }
}
