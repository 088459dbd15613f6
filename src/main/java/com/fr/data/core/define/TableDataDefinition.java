package com.fr.data.core.define;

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

    public void readXML(XMLableReader reader) {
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
