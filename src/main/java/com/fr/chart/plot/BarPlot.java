package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Bars along the categories. Horizontal bars put the category axis on the left and the value
 * axis at the bottom.
 */
public abstract class BarPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;

    private boolean isHorizontal = false;
    // gap between categories, as a share of the width of one bar group
    private double categoryIntervalPercent = 1.0;
    // overlap of the bars of one category, as a share of a bar width
    private double seriesOverlapPercent = 0;

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
        // Keeps both axes in step with the flag. readXML sets only the flag, so the axis positions
        // come from the axes read by CategoryPlot.
        categoryAxis.setPosition(isHorizontal ? 2 : 3);
        valueAxis.setPosition(isHorizontal ? 3 : 2);
    }

    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    /**
     * A negative value counts as 0 where bar widths are computed.
     */
    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    public double getSeriesOverlapPercent() {
        return seriesOverlapPercent;
    }

    /**
     * 0 puts bars side by side; 1 lays each bar on the slot of the one before. Only Bar2DPlot uses
     * this.
     */
    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "BarAttr".equals(reader.getTagName())) {
            isHorizontal = XMLAttrs.b(reader, "horizontal", isHorizontal);
            categoryIntervalPercent = XMLAttrs.d(reader, "interval", categoryIntervalPercent);
            seriesOverlapPercent = XMLAttrs.d(reader, "overlap", seriesOverlapPercent);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // BarAttr is written after the CategoryPlot elements that super writes.
        writer.startTAG("BarAttr").attr("horizontal", isHorizontal).attr("interval", categoryIntervalPercent)
                .attr("overlap", seriesOverlapPercent).end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof BarPlot) || !super.equals(o)) {
            return false;
        }
        BarPlot p = (BarPlot) o;
        return p.isHorizontal == isHorizontal && p.categoryIntervalPercent == categoryIntervalPercent
                && p.seriesOverlapPercent == seriesOverlapPercent;
    }
}
