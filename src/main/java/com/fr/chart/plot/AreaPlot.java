package com.fr.chart.plot;

import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * Area chart: each series fills the area between its values and the previous series (stacked) or
 * the value axis cross value.
 */
public class AreaPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;

    /**
     * Builds one closed path per series: along the tops from left to right, then back along the
     * bases.
     */
    public void createSeriesGlyph(PlotGlyph glyph) {
        DataSeriesCollection dsc = getDataSeriesCollection();
        for (int k = 0; k < glyph.getSeriesSize(); k++) {
            DataSeries series = glyph.getSeries(k);
            int index = series.getSeriesIndex();
            int n = series.getDataPointCount();
            // An empty series is skipped, because lineTo on a path with no moveTo throws
            // IllegalPathStateException.
            if (n == 0) {
                continue;
            }
            float[] xs = new float[n];
            float[] bases = new float[n];
            GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            for (int m = 0; m < n; m++) {
                DataPoint dp = series.getDataPoint(m);
                double top = getStackedValue(index, dp.getCategoryIndex());
                // A stacked series after the first rests on the stack below it; any other series
                // rests on the axis cross value.
                double base = isStacked && index > 0 ? getStackedValue(index - 1, dp.getCategoryIndex())
                        : valueAxisGlyph.getCrossValue();
                // Axis points are relative to the axis bounds, so the bounds origin is added to
                // get plot coordinates.
                xs[m] = (float) (categoryAxisGlyph.getBounds().getX()
                        + categoryAxisGlyph.getPoint2D(m + categoryAxisGlyph.getLabelOffset()).getX());
                float y = (float) (valueAxisGlyph.getBounds().getY() + valueAxisGlyph.getPoint2D(top).getY());
                bases[m] = (float) (valueAxisGlyph.getBounds().getY() + valueAxisGlyph.getPoint2D(base).getY());
                if (m == 0) {
                    path.moveTo(xs[m], y);
                } else {
                    path.lineTo(xs[m], y);
                }
                // A 6x6 circle centred on the top point becomes the point's shape.
                dp.setShape(new Arc2D.Double(xs[m] - 3, y - 3, 6, 6, 0, 360, Arc2D.PIE));
                createDataLabelInfo(dp, index);
            }
            // The bases are walked in reverse, so the outline closes without crossing itself.
            for (int m = n - 1; m >= 0; m--) {
                path.lineTo(xs[m], bases[m]);
            }
            path.closePath();
            ShapeGlyph shape = new ShapeGlyph(path);
            shape.setBackground(ColorBackground.getInstance(dsc.getSeriesColor(index)));
            shape.setBorderStyle(dsc.getBorderLineStyle(index));
            shape.setBorderColor(dsc.getBorderLineColor(index));
            shape.setAlpha(dsc.getDefaultAlpha());
            series.setDrawImpl(shape);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AreaPlot && super.equals(o);
    }
}
