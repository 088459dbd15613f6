package com.fr.data.core.define;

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
        this.chartSummaryColumns = columns == null ? new ChartSummaryColumn[0] : columns;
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
        d.chartSummaryColumns = (ChartSummaryColumn[]) chartSummaryColumns.clone();
        return d;
    }
}
