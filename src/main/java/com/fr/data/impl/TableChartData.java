package com.fr.data.impl;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.data.ChartDataModel;

/**
 * Chart data computed from a table data (through a table data definition).
 */
public class TableChartData extends ChartDataModel {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "TableChartData";

    public TableChartData() {
    }

    public TableChartData(Object[] categoryLabels, Object[] seriesLabels, Number[][] values) {
        super(categoryLabels, seriesLabels, values);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }
}
