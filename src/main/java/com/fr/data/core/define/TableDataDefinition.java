package com.fr.data.core.define;

import com.fr.base.FRContext;
import com.fr.data.ChartData;
import com.fr.data.TableDataException;
import com.fr.data.impl.TableChartData;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.TableData;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * Chart data taken from the rows of a table data, grouped by a category column.
 */
public abstract class TableDataDefinition extends TopDefinition {

    private static final long serialVersionUID = 1L;

    private TableData tableData;
    private String categoryName;

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * The rows of the table data summarised per category (see the subclasses), then folded.
     * A table data that cannot be read gives empty data.
     */
    public ChartData createChartData(Calculator calculator) {
        // A missing table data counts as empty, so subclasses never receive null.
        TableData td = tableData == null ? TableData.EMPTY_TABLEDATA : tableData;
        try {
            return top(createTableChartData(td));
        } catch (TableDataException e) {
            // A read failure is logged and gives an empty TableChartData, which is not passed
            // through top().
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return new TableChartData();
        }
    }

    protected abstract TableChartData createTableChartData(TableData td) throws TableDataException;

    /**
     * The index of the named column (case ignored), -1 if there is none.
     */
    protected static int columnIndex(TableData td, String name) throws TableDataException {
        // A null name gives -1 without reading any columns. When two column names differ only in
        // case, the first one wins.
        for (int i = 0; name != null && i < td.getColumnCount(); i++) {
            if (name.equalsIgnoreCase(td.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index of value in list, added at the end if it is new.
     */
    protected static int indexOf(List list, Object value) {
        // Lookup uses equals, so null is a value of its own. Each lookup is linear in the number
        // of distinct values.
        int i = list.indexOf(value);
        if (i < 0) {
            list.add(value);
            i = list.size() - 1;
        }
        return i;
    }

    /**
     * For each row, the index of its category value among the distinct values in row order;
     * the distinct values are added to categories.
     */
    protected int[] categoryOfRows(TableData td, List categories) throws TableDataException {
        // With no category column, every row gets the index of null, so all rows share one
        // category.
        int col = columnIndex(td, categoryName);
        List rows = new ArrayList();
        // Rows are read until hasRow fails, so the row count is not needed in advance. Example:
        // category values A, B, A give categories [A, B] and the result {0, 1, 0}.
        for (int r = 0; td.hasRow(r); r++) {
            rows.add(new Integer(indexOf(categories, col < 0 ? null : td.getValueAt(r, col))));
        }
        int[] result = new int[rows.size()];
        for (int r = 0; r < result.length; r++) {
            result[r] = ((Integer) rows.get(r)).intValue();
        }
        return result;
    }

    public void readXML(XMLableReader reader) {
        // Called for each child node: the superclass takes the Top node, and this method takes
        // TableData and Category.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("TableData".equals(tag)) {
                tableData = (TableData) ReportXMLUtils.readXMLable(reader);
            } else if ("Category".equals(tag)) {
                categoryName = reader.getAttr("name");
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A table data that is not XMLable is not written, so after reloading it is null and the
        // chart gives empty data.
        if (tableData instanceof XMLable) {
            ReportXMLUtils.writeXMLable(writer, (XMLable) tableData, "TableData");
        }
        if (categoryName != null) {
            writer.startTAG("Category").attr("name", categoryName).end();
        }
    }

    public boolean equals(Object o) {
        return o instanceof TableDataDefinition && super.equals(o)
                && Equals.equals(((TableDataDefinition) o).tableData, tableData)
                && Equals.equals(((TableDataDefinition) o).categoryName, categoryName);
    }
}
