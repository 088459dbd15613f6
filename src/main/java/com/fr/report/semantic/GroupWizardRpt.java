package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A grouped report made by the semantic wizard: a query, the columns it groups by and the
 * columns it shows (each with an optional summary function such as SUM or COUNT).
 * XML: &lt;GroupWizardRpt&gt;&lt;DataSource database="" sql=""/&gt;&lt;Group column=""/&gt;...
 * &lt;Column name="" summary=""/&gt;...&lt;/GroupWizardRpt&gt;
 */
public class GroupWizardRpt implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "GroupWizardRpt";

    /** The name of the query's table data in the generated report. */
    static final String DS_NAME = "ds1";
    /**
     * The order must match the DataFunction array in generateReport, because the index found here
     * picks the function from it.
     */
    private static final String[] SUMMARIES = {"SUM", "COUNT", "AVERAGE", "MAX", "MIN"};

    private String database;
    private String sql;
    private List groupColumns = new ArrayList();
    // String[]{name, summary}
    private List columns = new ArrayList();

    public GroupWizardRpt() {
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

    public int getGroupColumnCount() {
        return groupColumns.size();
    }

    public String getGroupColumn(int index) {
        return (String) groupColumns.get(index);
    }

    public void addGroupColumn(String column) {
        groupColumns.add(column);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int index) {
        return ((String[]) columns.get(index))[0];
    }

    /**
     * The summary function of a shown column, or null.
     */
    public String getColumnSummary(int index) {
        return ((String[]) columns.get(index))[1];
    }

    public void addColumn(String name, String summary) {
        columns.add(new String[]{name, summary});
    }

    /**
     * Builds the report: the query as its table data, a header row, and one expanding row
     * grouped by the group columns. Row 1 holds the group columns (each grouped within the one
     * before it) and the shown columns listed row by row; a shown column with a summary (SUM,
     * COUNT, AVERAGE, MAX or MIN) gets it below, once per group of the last group column.
     */
    public Report generateReport() {
        WorkSheet sheet = new WorkSheet();
        sheet.putTableData(DS_NAME, tableData(database, sql));
        int groups = getGroupColumnCount();
        // The summaries use this cell as their left parent so they repeat once per group of the
        // last group column. With no group columns it is null and each summary is taken over all
        // rows.
        ColumnRow lastGroup = groups == 0 ? null : ColumnRow.valueOf(groups - 1, 1);
        for (int i = 0; i < groups; i++) {
            // Row 0 holds the column names as plain text headers.
            sheet.addCellElement(new DefaultCellElement(i, 0, getGroupColumn(i)));
            // The left parent is the previous group cell, so each group is split within the group
            // before it.
            sheet.addCellElement(cell(i, 1, dsColumn(getGroupColumn(i), DSColumn.GROUP),
                    CellExpandAttr.DIRECTION_TOP_TO_BOTTOM, i == 0 ? null : ColumnRow.valueOf(i - 1, 1), null));
        }
        for (int i = 0; i < getColumnCount(); i++) {
            // Shown columns start right after the group columns. For example, 2 group columns and
            // 3 shown columns use columns 2, 3 and 4.
            int col = groups + i;
            sheet.addCellElement(new DefaultCellElement(col, 0, getColumnName(i)));
            sheet.addCellElement(cell(col, 1, dsColumn(getColumnName(i), DSColumn.LIST),
                    CellExpandAttr.DIRECTION_TOP_TO_BOTTOM, null, null));
            // Case and surrounding spaces are ignored. A null, blank or NONE summary adds no cell
            // in row 2.
            String summary = getColumnSummary(i) == null ? "" : getColumnSummary(i).trim().toUpperCase();
            if (summary.length() == 0 || "NONE".equals(summary)) {
                continue;
            }
            int index = Arrays.asList(SUMMARIES).indexOf(summary);
            if (index < 0) {
                // Cells added so far are discarded with the sheet, because the exception ends the
                // build.
                throw new IllegalArgumentException("Unknown summary: " + getColumnSummary(i));
            }
            // a summary of the group's rows (not a formula over the listed cells, which the
            // layered view would sum over all groups so far)
            DSColumn total = dsColumn(getColumnName(i), DSColumn.SUMMARY);
            total.setFunction(new DataFunction[]{new SumFunction(), new CountFunction(), new AverageFunction(),
                    new MaxFunction(), new MinFunction()}[index]);
            // Row 2, directly under the listed column.
            sheet.addCellElement(cell(col, 2, total, CellExpandAttr.DIRECTION_NONE, lastGroup, null));
        }
        return sheet;
    }

    /**
     * The query over the named connection of the datasource manager.
     */
    static DBTableData tableData(String database, String sql) {
        // A null database skips the lookup and fails with the same error. Only a
        // DatabaseConnection is accepted, not other Connection kinds.
        Connection conn = database == null ? null : FRContext.getDatasourceManager().getConnection(database);
        if (!(conn instanceof DatabaseConnection)) {
            throw new IllegalArgumentException("No database connection named " + database);
        }
        return new DBTableData((DatabaseConnection) conn, sql);
    }

    static DSColumn dsColumn(String column, int groupType) {
        DSColumn ds = new DSColumn();
        ds.setDSName(DS_NAME);
        ds.setColumn(TableDataColumn.createColumn(column));
        ds.setGroupType(groupType);
        return ds;
    }

    /**
     * Null parents are passed through to CellExpandAttr as they are.
     */
    static CellElement cell(int column, int row, Object value, byte direction, ColumnRow leftParent, ColumnRow upParent) {
        CellElement ce = new DefaultCellElement(column, row, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(direction);
        attr.setLeftParentColumnRow(leftParent);
        attr.setUpParentColumnRow(upParent);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    /**
     * The DataSource element with the attributes that are set.
     */
    static void writeDataSource(XMLPrintWriter writer, String database, String sql) {
        // Null values are left out instead of written as attributes.
        writer.startTAG("DataSource");
        if (database != null) {
            writer.attr("database", database);
        }
        if (sql != null) {
            writer.attr("sql", sql);
        }
        writer.end();
    }

    /**
     * The attribute call clears both lists before the children are read, so reading replaces the
     * old columns instead of appending. Group elements without a column and Column elements
     * without a name are skipped.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            groupColumns.clear();
            columns.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DataSource".equals(tagName)) {
                database = reader.getAttr("database");
                sql = reader.getAttr("sql");
            } else if ("Group".equals(tagName)) {
                String c = reader.getAttr("column");
                if (c != null) {
                    addGroupColumn(c);
                }
            } else if ("Column".equals(tagName)) {
                String name = reader.getAttr("name");
                if (name != null) {
                    // A missing summary is stored as null, which means no summary.
                    addColumn(name, reader.getAttr("summary"));
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeDataSource(writer, database, sql);
        for (int i = 0; i < getGroupColumnCount(); i++) {
            writer.startTAG("Group").attr("column", getGroupColumn(i)).end();
        }
        for (int i = 0; i < getColumnCount(); i++) {
            writer.startTAG("Column").attr("name", getColumnName(i));
            if (getColumnSummary(i) != null) {
                writer.attr("summary", getColumnSummary(i));
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        GroupWizardRpt cloned = (GroupWizardRpt) super.clone();
        cloned.groupColumns = new ArrayList(groupColumns);
        // Copies the list but shares the {name, summary} arrays. This class never writes into a
        // pair after addColumn.
        cloned.columns = new ArrayList(columns);
        return cloned;
    }
}
