package com.fr.data.core.define;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.util.function.DataFunction;

/**
 * Table chart data with the series taken from the values of a series column: each category and
 * series gets the summary (data function) of the value column over its rows.
 */
public class OneValueCDDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 1L;

    private String seriesColumnName;
    private String valueColumnName;
    private DataFunction dataFunction;

    public String getSeriesColumnName() {
        return seriesColumnName;
    }

    public void setSeriesColumnName(String seriesColumnName) {
        this.seriesColumnName = seriesColumnName;
    }

    public String getValueColumnName() {
        return valueColumnName;
    }

    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;
    }

    public DataFunction getDataFunction() {
        return dataFunction;
    }

    public void setDataFunction(DataFunction dataFunction) {
        this.dataFunction = dataFunction;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "OneValueAttr".equals(reader.getTagName())) {
            seriesColumnName = reader.getAttr("series");
            valueColumnName = reader.getAttr("value");
            String function = reader.getAttr("function");
            dataFunction = function == null ? null : ChartSummaryColumn.createFunction(function);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("OneValueAttr");
        if (seriesColumnName != null) {
            writer.attr("series", seriesColumnName);
        }
        if (valueColumnName != null) {
            writer.attr("value", valueColumnName);
        }
        if (dataFunction != null) {
            writer.attr("function", dataFunction.getClass().getName());
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof OneValueCDDefinition) || !super.equals(o)) {
            return false;
        }
        OneValueCDDefinition d = (OneValueCDDefinition) o;
        return Equals.equals(d.seriesColumnName, seriesColumnName) && Equals.equals(d.valueColumnName, valueColumnName)
                && Equals.equals(d.dataFunction, dataFunction);
    }
}
