package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.util.function.NoneFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A cross table made by the semantic wizard: a query, the columns that head the rows, the columns
 * that head the columns, and the value column summarized where they cross.
 * XML: &lt;CrossWizardRpt&gt;&lt;DataSource database="" sql=""/&gt;&lt;Row column=""/&gt;...
 * &lt;Col column=""/&gt;...&lt;Value column="" summary="SUM"/&gt;&lt;/CrossWizardRpt&gt;
 */
public class CrossWizardRpt implements XMLable, Serializable, Cloneable {
    /**
     * The XML form below is what gets persisted; the field layout only matters to Java
     * serialization.
     */
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "CrossWizardRpt";

    private String database;
    private String sql;
    private List rowColumns = new ArrayList();
    private List colColumns = new ArrayList();
    private String valueColumn;
    /**
     * Default summary; readXML keeps it when a Value element has no summary attribute.
     */
    private String summary = "SUM";

    public CrossWizardRpt() {
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public int getRowColumnCount() {
        return rowColumns.size();
    }

    public String getRowColumn(int index) {
        return (String) rowColumns.get(index);
    }

    public void addRowColumn(String column) {
        rowColumns.add(column);
    }

    public int getColColumnCount() {
        return colColumns.size();
    }

    public String getColColumn(int index) {
        return (String) colColumns.get(index);
    }

    public void addColColumn(String column) {
        colColumns.add(column);
    }

    public String getValueColumn() {
        return valueColumn;
    }

    public void setValueColumn(String valueColumn) {
        this.valueColumn = valueColumn;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Builds the report: the query as its table data, row headers expanding down, column headers
     * expanding right and the summarized value where they cross. The summary is SUM, or NONE
     * (the first value).
     */
    public Report generateReport() {
        WorkSheet sheet = new WorkSheet();
        // Every DSColumn made by dsColumn names this table data. Throws IllegalArgumentException
        // when database names no database connection.
        sheet.putTableData(GroupWizardRpt.DS_NAME, GroupWizardRpt.tableData(database, sql));
        int rows = getRowColumnCount();
        int cols = getColColumnCount();
        // column headers across the rows above the row headers, each within the one above it
        for (int i = 0; i < cols; i++) {
            // cell takes column, then row. Column headers sit in column `rows` at rows 0..cols-1,
            // each with the header above it as up parent. Example: 2 row columns and 1 col column
            // puts the col header at (2,0).
            sheet.addCellElement(GroupWizardRpt.cell(rows, i, GroupWizardRpt.dsColumn(getColColumn(i), DSColumn.GROUP),
                    CellExpandAttr.DIRECTION_LEFT_TO_RIGHT, null, i == 0 ? null : ColumnRow.valueOf(rows, i - 1)));
        }
        // row headers in the columns left of the column headers, each within the one left of it
        for (int i = 0; i < rows; i++) {
            // Row headers sit in row `cols` at columns 0..rows-1, each with the header to its left
            // as left parent. In the same example they are at (0,1) and (1,1).
            sheet.addCellElement(GroupWizardRpt.cell(i, cols, GroupWizardRpt.dsColumn(getRowColumn(i), DSColumn.GROUP),
                    CellExpandAttr.DIRECTION_TOP_TO_BOTTOM, i == 0 ? null : ColumnRow.valueOf(i - 1, cols), null));
        }
        // Without a value column only the headers are built.
        if (valueColumn != null) {
            // Case and surrounding spaces are ignored, and a null or blank summary counts as NONE.
            // An unknown name throws before the value cell is added, so no report is returned.
            String s = summary == null ? "" : summary.trim().toUpperCase();
            DSColumn value = GroupWizardRpt.dsColumn(valueColumn, DSColumn.SUMMARY);
            if ("SUM".equals(s)) {
                value.setFunction(new SumFunction());
            } else if (s.length() == 0 || "NONE".equals(s)) {
                value.setFunction(new NoneFunction());
            } else {
                throw new IllegalArgumentException("Unknown summary: " + summary);
            }
            // The value cell sits at (rows, cols). Its left parent is the last row header and its
            // up parent the last column header, so it repeats once per crossing. In the example it
            // is at (2,1), with left (1,1) and up (2,0). With no row or no col columns that parent
            // is null.
            sheet.addCellElement(GroupWizardRpt.cell(rows, cols, value, CellExpandAttr.DIRECTION_NONE,
                    rows == 0 ? null : ColumnRow.valueOf(rows - 1, cols), cols == 0 ? null : ColumnRow.valueOf(rows, cols - 1)));
        }
        return sheet;
    }

    /**
     * Called for the element's attributes and then for each child. The attribute call clears both
     * lists, so reading into a used object does not append to old columns. Row and Col elements
     * without a column attribute are dropped.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            rowColumns.clear();
            colColumns.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String c = reader.getAttr("column");
            if ("DataSource".equals(tagName)) {
                database = reader.getAttr("database");
                sql = reader.getAttr("sql");
            } else if ("Row".equals(tagName) && c != null) {
                addRowColumn(c);
            } else if ("Col".equals(tagName) && c != null) {
                addColColumn(c);
            } else if ("Value".equals(tagName)) {
                // A Value element without a column attribute sets the value column to null, so no
                // value cell is built.
                valueColumn = c;
                String s = reader.getAttr("summary");
                if (s != null) {
                    summary = s;
                }
            }
        }
    }

    /**
     * Opens its own tag, unlike the web settings classes. The summary is written only inside
     * Value, so it is not saved when there is no value column.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        GroupWizardRpt.writeDataSource(writer, database, sql);
        for (int i = 0; i < getRowColumnCount(); i++) {
            writer.startTAG("Row").attr("column", getRowColumn(i)).end();
        }
        for (int i = 0; i < getColColumnCount(); i++) {
            writer.startTAG("Col").attr("column", getColColumn(i)).end();
        }
        if (valueColumn != null) {
            writer.startTAG("Value").attr("column", valueColumn);
            if (summary != null) {
                writer.attr("summary", summary);
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CrossWizardRpt cloned = (CrossWizardRpt) super.clone();
        // Copies the lists so adding columns to the clone leaves the original unchanged. The
        // strings are shared, which is harmless because they are immutable.
        cloned.rowColumns = new ArrayList(rowColumns);
        cloned.colColumns = new ArrayList(colColumns);
        return cloned;
    }
}
