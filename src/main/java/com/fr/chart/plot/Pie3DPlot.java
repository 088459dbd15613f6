package com.fr.chart.plot;

import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.math.Plot3D;
import com.fr.chart.shape3d.Cylinder;
import com.fr.chart.shape3d.Pie3D;

import java.awt.geom.Rectangle2D;

/**
 * Pie chart drawn as cylinder slices (Pie3D): the ellipse is half as high as wide and the wall a
 * tenth of the width deep.
 */
public class Pie3DPlot extends PiePlot implements Plot3D {

    private static final long serialVersionUID = 1L;

    public void createSeriesGlyph(PlotGlyph glyph) {
        int count = glyph.getSeriesSize();
        if (count == 0) {
            return;
        }
        Rectangle2D bounds = glyph.getBounds();
        double slot = bounds.getWidth() / count;
        // The pie is a d/2 ellipse plus a d/10 wall, 0.6d high in all, and the 1.6 factor keeps
        // that within the glyph height. Example: slot 200 and height 100 give min(200, 160) * 0.8
        // = 128, drawn 76.8 high.
        double d = Math.min(slot, bounds.getHeight() * 1.6) * 0.8;
        DataSeriesCollection dsc = getDataSeriesCollection();
        for (int k = 0; k < count; k++) {
            DataSeries series = glyph.getSeries(k);
            Pie3D pie = new Pie3D();
            pie.setAlpha(dsc.getDefaultAlpha());
            double x = slot * k + (slot - d) / 2;
            // Centres the full 0.6d height, ellipse plus wall, vertically.
            double y = (bounds.getHeight() - d * 0.6) / 2;
            // Slices start at 12 o'clock, and the negative extent runs them clockwise.
            double start = 90;
            for (int m = 0; m < series.getDataPointCount(); m++) {
                DataPoint dp = series.getDataPoint(m);
                double extent = -360 * dp.getPercentValue();
                Cylinder cy = new Cylinder(x, y, d, d / 2, d / 10, start, extent);
                cy.setColor(dsc.getSeriesColor(dp.getCategoryIndex()));
                cy.setBorderLineStyle(getBorderStyle());
                cy.setBorderLineColor(getBorderColor());
                pie.addCylinder(cy);
                // The shape must be set before createDataLabelInfo, which gives no label to a
                // point without one.
                dp.setShape(cy.getShape());
                createDataLabelInfo(dp, series.getSeriesIndex());
                start += extent;
            }
            series.setDrawImpl(pie);
        }
    }

    public boolean equals(Object o) {
        return o instanceof Pie3DPlot && super.equals(o);
    }
}
