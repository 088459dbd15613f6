package com.fr.data.core.define;

import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.impl.TableChartData;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The distinct values of the series column are the series; each category and series gets
     * the data function over the value column of its rows.
     */
    protected TableChartData createTableChartData(TableData td) throws TableDataException {
        List categories = new ArrayList();
        int[] rowCategory = categoryOfRows(td, categories);
        int seriesCol = columnIndex(td, seriesColumnName);
        int valueCol = columnIndex(td, valueColumnName);
        List series = new ArrayList();
        int[] rowSeries = new int[rowCategory.length];
        for (int r = 0; r < rowSeries.length; r++) {
            // Without a series column, every row is looked up with null. The series list is
            // complete only after this loop.
            rowSeries[r] = indexOf(series, seriesCol < 0 ? null : td.getValueAt(r, seriesCol));
        }
        // The array is sized only after every row has been mapped, so series first seen late still
        // get a row here.
        DataFunction[][] functions = new DataFunction[series.size()][categories.size()];
        for (int r = 0; r < rowSeries.length; r++) {
            DataFunction f = functions[rowSeries[r]][rowCategory[r]];
            // Functions are made only where a row exists. A category with no rows for a series
            // keeps null, and its value stays null rather than an empty result.
            if (f == null) {
                f = functions[rowSeries[r]][rowCategory[r]] = newFunction(dataFunction);
            }
            // Without a value column, every row adds null to its function.
            f.addData(valueCol < 0 ? null : td.getValueAt(r, valueCol));
        }
        Number[][] values = new Number[series.size()][categories.size()];
        for (int s = 0; s < values.length; s++) {
            for (int c = 0; c < values[s].length; c++) {
                values[s][c] = functions[s][c] == null ? null : toNumber(functions[s][c].getResult());
            }
        }
        return new TableChartData(categories.toArray(), series.toArray(), values);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // All three attributes are overwritten from this one element, so any attribute that is
        // missing becomes null.
        if (reader.isChildNode() && "OneValueAttr".equals(reader.getTagName())) {
            seriesColumnName = reader.getAttr("series");
            valueColumnName = reader.getAttr("value");
            String function = reader.getAttr("function");
            // Without a function attribute, dataFunction stays null, unlike the NoneFunction
            // default of ChartSummaryColumn, and newFunction receives null.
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
            // Only the class name is written. Any state of the function is not kept.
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
