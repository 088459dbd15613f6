package com.fr.chart.plot;

import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.math.Plot3D;
import com.fr.chart.shape3d.FoldLine3D;

/**
 * Line chart drawn as ribbons (FoldLine3D), one depth slot per series, the first series in front.
 */
public class Line3DPlot extends LinePlot implements Plot3D {

    private static final long serialVersionUID = 1L;
    /**
     * Depth of each ribbon, and the step between series slots.
     */
    private static final float DEEP = 20;

    public void createSeriesGlyph(PlotGlyph glyph) {
        DataSeriesCollection dsc = getDataSeriesCollection();
        for (int k = 0; k < glyph.getSeriesSize(); k++) {
            DataSeries series = glyph.getSeries(k);
            int index = series.getSeriesIndex();
            // Series k spans depth from -20k with thickness 20. For example, k = 0 starts at 0 and
            // k = 1 starts at -20, so the ribbons do not overlap.
            FoldLine3D line = new FoldLine3D(-k * DEEP, DEEP);
            line.setColor(dsc.getSeriesColor(index));
            line.setAlpha(dsc.getDefaultAlpha());
            line.setBorderLineStyle(dsc.getBorderLineStyle(index));
            line.setBorderLineColor(dsc.getBorderLineColor(index));
            for (int m = 0; m < series.getDataPointCount(); m++) {
                DataPoint dp = series.getDataPoint(m);
                // x comes from the point's position m in the series, not from its category index,
                // so points must be in category order.
                float x = (float) (categoryAxisGlyph.getBounds().getX()
                        + categoryAxisGlyph.getPoint2D(m + categoryAxisGlyph.getLabelOffset()).getX());
                float y = (float) (valueAxisGlyph.getBounds().getY()
                        + valueAxisGlyph.getPoint2D(getStackedValue(index, dp.getCategoryIndex())).getY());
                if (m == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                // A 10x10 hit box centred on the vertex.
                dp.setShape(new java.awt.geom.Rectangle2D.Double(x - 5, y - 5, 10, 10));
                createDataLabelInfo(dp, index);
            }
            series.setDrawImpl(line);
        }
    }

    /**
     * The series behind are painted first.
     */
    public boolean isReserverSeriesPaintOrder() {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof Line3DPlot && super.equals(o);
    }
}
