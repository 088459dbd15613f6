package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A cell value bound to a column of a data set, with the condition that filters its rows.
 */
public class DSColumn implements XMLable, Cloneable, Serializable {
    private String dsName;
    private TableDataColumn column;
    private Condition condition;

    public DSColumn() {
    }

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public void setColumn(TableDataColumn column) {
        this.column = column;
    }

    public String getColumnName() {
        return column == null ? null : column.getColumnName();
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Iterates the groups (Group) that the column gives over the rows of the data.
     */
    public Iterator dataIterator(TableData tableData, int columnIndex, int[] rows, Calculator calculator) {
        throw new UnsupportedOperationException("DSColumn.dataIterator");
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String attr;
            if ((attr = reader.getAttr("dsName")) != null) {
                dsName = attr;
            }
            if ((attr = reader.getAttr("columnName")) != null) {
                column = TableDataColumn.createColumn(attr);
            }
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = (Condition) ReportXMLUtils.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (dsName != null) {
            writer.attr("dsName", dsName);
        }
        if (column != null) {
            writer.attr("columnName", column.getColumnName());
        }
        ReportXMLUtils.writeXMLable(writer, condition, "Condition");
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DSColumn)) {
            return false;
        }
        DSColumn o = (DSColumn) obj;
        return ComparatorUtils.equals(dsName, o.dsName) && ComparatorUtils.equals(column, o.column)
                && ComparatorUtils.equals(condition, o.condition);
    }

    public int hashCode() {
        return dsName == null ? 0 : dsName.hashCode();
    }

    public String toString() {
        return dsName + "." + getColumnName();
    }

    public Object clone() throws CloneNotSupportedException {
        DSColumn cloned = (DSColumn) super.clone();
        if (column != null) {
            cloned.column = (TableDataColumn) column.clone();
        }
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
