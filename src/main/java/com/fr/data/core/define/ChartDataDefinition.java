package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.TableData;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The table data definition of old (6.2) charts: a table data, the columns the rows are grouped
 * by (category, then series) and the summary columns. ChartXMLCompatibleUtils converts it.
 */
public class ChartDataDefinition implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ChartDataDefinition";

    private TableData tableData;
    private SortColumn[] onChangeColumns = new SortColumn[0];
    private ChartSummaryColumn[] chartSummaryColumns = new ChartSummaryColumn[0];

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public SortColumn[] getOnChangeColumnArray() {
        return onChangeColumns;
    }

    public ChartSummaryColumn[] getChartSummaryColumnArray() {
        return chartSummaryColumns;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("TableData".equals(tag)) {
                // Each TableData child replaces the previous table data.
                tableData = (TableData) ReportXMLUtils.readXMLable(reader);
            } else if ("OnChangeColumns".equals(tag)) {
                // Only SortColumn children are read. The file order is kept, and it is the order
                // of grouping: category first, then series.
                final List list = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && SortColumn.XML_TAG.equals(reader.getTagName())) {
                            list.add(reader.readXMLObject(new SortColumn()));
                        }
                    }
                });
                // Each read replaces the array. An empty element gives an empty array, never null.
                onChangeColumns = (SortColumn[]) list.toArray(new SortColumn[list.size()]);
            } else if ("SummaryColumns".equals(tag)) {
                // The shared reader also accepts children tagged "SummaryColumn".
                chartSummaryColumns = ChartSummaryColumn.readColumns(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A table data that is not XMLable is not written and comes back null when the file is
        // read.
        if (tableData instanceof XMLable) {
            ReportXMLUtils.writeXMLable(writer, (XMLable) tableData, "TableData");
        }
        writer.startTAG("OnChangeColumns");
        for (int i = 0; i < onChangeColumns.length; i++) {
            // Null entries are skipped, so the array read back can be shorter than the one
            // written.
            if (onChangeColumns[i] != null) {
                onChangeColumns[i].writeXML(writer);
            }
        }
        writer.end();
        ChartSummaryColumn.writeColumns(writer, "SummaryColumns", chartSummaryColumns);
    }

    public boolean equals(Object o) {
        if (!(o instanceof ChartDataDefinition)) {
            return false;
        }
        ChartDataDefinition d = (ChartDataDefinition) o;
        // Both arrays are compared element by element and in order.
        return Equals.equals(d.tableData, tableData) && Arrays.equals(d.onChangeColumns, onChangeColumns)
                && Arrays.equals(d.chartSummaryColumns, chartSummaryColumns);
    }

    /**
     * This is a shallow copy: the clone shares the table data and both arrays with this object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
