package com.fr.chart;

import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.data.ChartData;
import com.fr.data.ChartDataModel;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;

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
    /**
     * Not checked against the list size. An index that matches no chart leaves the glyphs in
     * stored order.
     */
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

    /**
     * The computed value: the data of the filter definition worked out once and given to a copy
     * of each chart; the selected chart comes first, as it is the one shown.
     */
    public ChartPainter createChartPainter(Calculator calculator) {
        // Built once per call and shared by every chart copy. It is null when there is no filter
        // definition.
        ChartData data = filterDefinition == null ? null : filterDefinition.createChartData(calculator);
        List list = new ArrayList();
        for (int i = 0; i < charts.size(); i++) {
            try {
                // Works on a clone, so computed data and evaluated titles never reach the stored
                // chart.
                Chart chart = (Chart) getChart(i).clone();
                // A plot that already has data keeps it when nothing was computed. Computed data
                // always replaces it.
                if (chart.getPlot() != null && (data != null || chart.getPlot().getChartData() == null)) {
                    // a chart with no data at all is drawn empty
                    chart.getPlot().setChartData(data != null ? data : new ChartDataModel());
                }
                Title title = chart.getTitle();
                // Without a calculator the formula object stays as the title text.
                if (calculator != null && title != null && title.getTextObject() instanceof Formula) {
                    // a formula title shows its value
                    Formula formula = (Formula) ((Formula) title.getTextObject()).clone();
                    // The formula was cloned just above, so evaluating it leaves the chart's own
                    // formula untouched.
                    Object value = ScriptUtils.executeFormula(calculator, formula);
                    // When evaluation hands back the formula itself, its content text is shown
                    // instead of a value.
                    title.setTextObject(value == formula ? formula.getContent() : value);
                }
                ChartGlyph glyph = new ChartGlyph(chart);
                glyph.refreshGlyphElement();
                // The selected chart moves to the front and the others keep their order. Example:
                // three charts with selectedIndex 2 give the order 2, 0, 1.
                list.add(i == selectedIndex ? 0 : list.size(), glyph);
            } catch (CloneNotSupportedException e) {
                // Chart.clone declares the checked exception, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        return new ChartPainter((ChartGlyph[]) list.toArray(new ChartGlyph[list.size()]));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass clears only the charts, so rereading replaces them instead of
            // appending. The selected index and filter keep their values.
            charts.clear();
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                String v = reader.getAttr("selectedIndex");
                if (v != null) {
                    // Text that is not an integer throws NumberFormatException.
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
        // The selected index is always written. The filter definition is written only when set.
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
        // Charts compare in list order through Chart.equals. The same charts in a different order
        // are not equal.
        return cc.selectedIndex == selectedIndex && cc.charts.equals(charts)
                && Equals.equals(cc.filterDefinition, filterDefinition);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cc = (ChartCollection) super.clone();
        // A new list of cloned charts, so the copy can be edited without touching this collection.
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
