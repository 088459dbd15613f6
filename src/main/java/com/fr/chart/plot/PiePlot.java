package com.fr.chart.plot;

import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.data.ChartData;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

/**
 * Pie chart: one pie per series, side by side; the slices are the categories, colored by
 * category index.
 */
public class PiePlot extends Plot {

    private static final long serialVersionUID = 1L;

    public void createAxisChildren(PlotGlyph glyph) {
        // a pie has no axes
    }

    public void createAxisBounds(PlotGlyph glyph) {
        // a pie has no axes
    }

    public void createSeriesGlyph(PlotGlyph glyph) {
        int count = glyph.getSeriesSize();
        if (count == 0) {
            return;
        }
        Rectangle2D bounds = glyph.getBounds();
        double slot = bounds.getWidth() / count;
        // Each pie is a circle that fits both its slot and the height, at 80%. Example: width 600,
        // three series and height 150 give slot 200 and d 120.
        double d = Math.min(slot, bounds.getHeight()) * 0.8;
        DataSeriesCollection dsc = getDataSeriesCollection();
        for (int k = 0; k < count; k++) {
            DataSeries series = glyph.getSeries(k);
            // Centres the pie inside slot k.
            double x = slot * k + (slot - d) / 2;
            double y = (bounds.getHeight() - d) / 2;
            // Slices start at 12 o'clock, and a negative extent runs clockwise. A series' percents
            // add up to 1, so its slices close the circle. If the series total is 0, every slice
            // is empty.
            double start = 90;
            for (int m = 0; m < series.getDataPointCount(); m++) {
                DataPoint dp = series.getDataPoint(m);
                double extent = -360 * dp.getPercentValue();
                ShapeGlyph slice = new ShapeGlyph(new Arc2D.Double(x, y, d, d, start, extent, Arc2D.PIE));
                slice.setBackground(ColorBackground.getInstance(dsc.getSeriesColor(dp.getCategoryIndex())));
                slice.setBorderStyle(getBorderStyle());
                slice.setBorderColor(getBorderColor());
                slice.setAlpha(dsc.getDefaultAlpha());
                dp.setDrawImpl(slice);
                createDataLabelInfo(dp, series.getSeriesIndex());
                start += extent;
            }
        }
    }

    /**
     * One item per category, in the color of its slices.
     */
    public LegendItem[] createLegendItems(PlotGlyph glyph) {
        ChartData data = getChartData();
        // Without chart data the legend is empty, and data is only used when count > 0.
        int count = data == null ? 0 : data.getCategoryLabelCount();
        LegendItem[] items = new LegendItem[count];
        for (int i = 0; i < count; i++) {
            Object label = data.getCategoryLabel(i);
            // Coloured by category index, as the slices are, not by series.
            LineMarkerIcon icon = new LineMarkerIcon(getDataSeriesCollection().getSeriesColor(i), 0, null);
            icon.setAlpha(getDataSeriesCollection().getDefaultAlpha());
            items[i] = new LegendItem(label == null ? "" : label.toString(), icon);
        }
        return items;
    }

    public void writeXML(XMLPrintWriter writer) {
        // Plot.readXML reads into a Plot element only when it has no class attribute.
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof PiePlot && super.equals(o);
    }
}
