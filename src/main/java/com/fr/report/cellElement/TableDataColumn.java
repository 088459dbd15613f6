package com.fr.report.cellElement;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * A column of a table data, named either by its name or by its index (from 0).
 */
public class TableDataColumn implements XMLable, Cloneable, Serializable {
    private String columnName = null;
    /**
     * -1 means no index. A non-null columnName always takes precedence over the index.
     */
    private int columnIndex = -1;

    public TableDataColumn() {
    }

    /**
     * Creates a column by name; "#n" names the n-th column (from 1).
     */
    public static TableDataColumn createColumn(String name) {
        TableDataColumn column = new TableDataColumn();
        // A '#' needs at least one more character, so "#" alone is kept as a plain name.
        if (name != null && name.length() > 1 && name.charAt(0) == '#') {
            try {
                // "#3" gives index 2.
                column.columnIndex = Integer.parseInt(name.substring(1)) - 1;
                return column;
            } catch (NumberFormatException e) {
                // a plain name starting with '#'
            }
        }
        column.columnName = name;
        return column;
    }

    public static TableDataColumn createColumn(int index) {
        TableDataColumn column = new TableDataColumn();
        column.columnIndex = index;
        return column;
    }

    public String getColumnName() {
        // The inverse of createColumn: index 2 gives "#3".
        return columnName != null ? columnName : "#" + (columnIndex + 1);
    }

    /**
     * Returns the index of the column in the table data, -1 when it has no such column.
     */
    public static int getColumnIndex(TableDataColumn column, TableData tableData, Calculator calculator) {
        // A null column or null table data counts as not found.
        if (column == null || tableData == null) {
            return -1;
        }
        try {
            int count = tableData.getColumnCount();
            if (column.columnName == null) {
                // A column made by index is checked only against the column count; its name is not
                // compared.
                return column.columnIndex < count ? column.columnIndex : -1;
            }
            // When names repeat, the first match wins.
            for (int i = 0; i < count; i++) {
                if (ComparatorUtils.tableDataColumnNameEquals(tableData.getColumnName(i), column.columnName)) {
                    return i;
                }
            }
        } catch (TableDataException e) {
            // A data read error is logged and treated as "no such column".
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return -1;
        }
        return -1;
    }

    public static boolean isFirstColumn(TableDataColumn column, TableData tableData) {
        // No calculator is passed; only the column lookup needs one.
        return getColumnIndex(column, tableData, null) == 0;
    }

    public static boolean isLastColumn(TableDataColumn column, TableData tableData) {
        int index = getColumnIndex(column, tableData, null);
        try {
            // With zero columns, an unknown column gives -1 and count - 1 is also -1. The index >=
            // 0 test keeps that case from counting as last.
            return index >= 0 && index == tableData.getColumnCount() - 1;
        } catch (TableDataException e) {
            return false;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String attr;
            // If both attributes are present, both are set, and the name then wins in every
            // lookup.
            if ((attr = reader.getAttr("columnName")) != null) {
                columnName = attr;
            }
            if ((attr = reader.getAttr("columnIndex")) != null) {
                columnIndex = Integer.parseInt(attr);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only one of name or index is written, matching which one the lookups use.
        if (columnName != null) {
            writer.attr("columnName", columnName);
        } else {
            writer.attr("columnIndex", columnIndex);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TableDataColumn)) {
            return false;
        }
        TableDataColumn o = (TableDataColumn) obj;
        return ComparatorUtils.equals(columnName, o.columnName) && columnIndex == o.columnIndex;
    }

    public int hashCode() {
        // A name hashes by the name, an index by the index itself, in line with equals.
        return columnName == null ? columnIndex : columnName.hashCode();
    }

    public String toString() {
        return getColumnName();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
