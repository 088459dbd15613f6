package com.fr.report.semantic;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.Report;

import java.io.Serializable;
import java.util.ArrayList;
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
     * grouped by the group columns.
     */
    public Report generateReport() {
        throw new UnsupportedOperationException("GroupWizardRpt.generateReport");
    }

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
                    addColumn(name, reader.getAttr("summary"));
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("DataSource");
        if (database != null) {
            writer.attr("database", database);
        }
        if (sql != null) {
            writer.attr("sql", sql);
        }
        writer.end();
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
        cloned.columns = new ArrayList(columns);
        return cloned;
    }
}
