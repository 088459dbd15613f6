package com.fr.data.core.define;

import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.impl.TableChartData;
import com.fr.data.util.function.DataFunction;

import java.util.ArrayList;
import java.util.List;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.Arrays;

/**
 * Table chart data with one series per summary column: the category column gives the
 * categories, each summary column a series named by its custom name.
 */
public class MoreNameCDDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 1L;

    private ChartSummaryColumn[] chartSummaryColumns = new ChartSummaryColumn[0];

    public ChartSummaryColumn[] getChartSummaryColumn() {
        return chartSummaryColumns;
    }

    public void setChartSummaryColumn(ChartSummaryColumn[] columns) {
        // Null is replaced by an empty array, so createTableChartData and writeXML can loop
        // without a check.
        this.chartSummaryColumns = columns == null ? new ChartSummaryColumn[0] : columns;
    }

    protected TableChartData createTableChartData(TableData td) throws TableDataException {
        List categories = new ArrayList();
        int[] rowCategory = categoryOfRows(td, categories);
        Object[] names = new Object[chartSummaryColumns.length];
        // There is one row per series and one entry per category. A row's entry in rowCategory is
        // its index into categories.
        Number[][] values = new Number[names.length][categories.size()];
        for (int s = 0; s < names.length; s++) {
            ChartSummaryColumn column = chartSummaryColumns[s];
            // The custom name is used as the series name when it is set, otherwise the column
            // name.
            names[s] = column.getCustomName() != null ? column.getCustomName() : column.getName();
            // If the column is not found, the row loop never runs, and each cell gets the result
            // of a function that was given no data.
            int col = columnIndex(td, column.getName());
            for (int c = 0; c < categories.size(); c++) {
                // Each cell gets a separate function so that values from one category do not carry
                // into the next.
                DataFunction f = newFunction(column.getFunction());
                // The rows are scanned once per series and category, so the work grows as rows ×
                // series × categories.
                for (int r = 0; col >= 0 && r < rowCategory.length; r++) {
                    if (rowCategory[r] == c) {
                        f.addData(td.getValueAt(r, col));
                    }
                }
                values[s][c] = toNumber(f.getResult());
            }
        }
        return new TableChartData(categories.toArray(), names, values);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "SummaryColumns".equals(reader.getTagName())) {
            chartSummaryColumns = ChartSummaryColumn.readColumns(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        ChartSummaryColumn.writeColumns(writer, "SummaryColumns", chartSummaryColumns);
    }

    public boolean equals(Object o) {
        return o instanceof MoreNameCDDefinition && super.equals(o)
                && Arrays.equals(((MoreNameCDDefinition) o).chartSummaryColumns, chartSummaryColumns);
    }

    public Object clone() throws CloneNotSupportedException {
        MoreNameCDDefinition d = (MoreNameCDDefinition) super.clone();
        // The array is copied, but the column objects are shared with this definition.
        d.chartSummaryColumns = (ChartSummaryColumn[]) chartSummaryColumns.clone();
        return d;
    }
}
