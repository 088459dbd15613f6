package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.core.define.FilterDefinition;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart value of a cell or float element: one or more charts (one of them selected) over the
 * data that the filter definition describes.
 */
public class ChartCollection implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ChartCollection";

    private List charts = new ArrayList();
    private int selectedIndex = 0;
    private FilterDefinition filterDefinition = null;

    public void addChart(Chart chart) {
        charts.add(chart);
    }

    public Chart getChart(int index) {
        return (Chart) charts.get(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public FilterDefinition getFilterDefinition() {
        return filterDefinition;
    }

    public void setFilterDefinition(FilterDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            charts.clear();
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                String v = reader.getAttr("selectedIndex");
                if (v != null) {
                    selectedIndex = Integer.parseInt(v);
                }
            } else if ("FilterDefinition".equals(tag)) {
                filterDefinition = (FilterDefinition) ReportXMLUtils.readXMLable(reader);
            } else if (Chart.XML_TAG.equals(tag)) {
                addChart((Chart) reader.readXMLObject(new Chart()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("selectedIndex", selectedIndex).end();
        if (filterDefinition != null) {
            ReportXMLUtils.writeXMLable(writer, filterDefinition, "FilterDefinition");
        }
        for (int i = 0; i < charts.size(); i++) {
            getChart(i).writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof ChartCollection)) {
            return false;
        }
        ChartCollection cc = (ChartCollection) o;
        return cc.selectedIndex == selectedIndex && cc.charts.equals(charts)
                && Equals.equals(cc.filterDefinition, filterDefinition);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cc = (ChartCollection) super.clone();
        cc.charts = new ArrayList();
        for (int i = 0; i < charts.size(); i++) {
            cc.charts.add(getChart(i).clone());
        }
        if (filterDefinition != null) {
            cc.filterDefinition = (FilterDefinition) filterDefinition.clone();
        }
        return cc;
    }
}
