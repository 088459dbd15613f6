package com.fr.chart.plot;

import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Flat bar chart; optionally shaded to look three-dimensional.
 */
public class Bar2DPlot extends BarPlot {

    private static final long serialVersionUID = 1L;

    private boolean is3DSimulation = false;

    public boolean is3DSimulation() {
        return is3DSimulation;
    }

    public void setIs3DSimulation(boolean is3DSimulation) {
        this.is3DSimulation = is3DSimulation;
    }

    /**
     * Converts an axis point to plot glyph coordinates by adding the axis bounds origin.
     */
    private static Point2D plotPoint(com.fr.chart.core.glyph.AxisGlyph axis, double value) {
        Point2D p = axis.getPoint2D(value);
        return new Point2D.Double(axis.getBounds().getX() + p.getX(), axis.getBounds().getY() + p.getY());
    }

    /**
     * The bar of series k at category m, as the kk-th of barCount bars side by side in the
     * category (stacked plots pass one bar). Coordinates are those of the plot glyph.
     */
    public Shape getDataPointShape2MixPlot(int k, int m, CategoryAxisGlyph categoryGlyph, ValueAxisGlyph valueGlyph,
                                           PlotGlyph glyph, int barCount, int kk) {
        double value = glyph.getSeries(k).getDataPoint(m).getValue();
        double base = 0;
        // The base is the sum of the earlier series at this category, taken from the glyph's
        // series.
        if (isStacked) {
            for (int s = 0; s < k; s++) {
                base += glyph.getSeries(s).getDataPoint(m).getValue();
            }
            // Base and value are divided by the category total. For values 2, 3, 5 at k = 1, this
            // gives base 0.2 and value 0.3. A zero total gives 0 instead of NaN.
            if (isPercentage()) {
                double total = base;
                for (int s = k; s < glyph.getSeriesSize(); s++) {
                    total += glyph.getSeries(s).getDataPoint(m).getValue();
                }
                base = total == 0 ? 0 : base / total;
                value = total == 0 ? 0 : value / total;
            }
        }
        double unitLen = categoryGlyph.getUnitLen();
        // Interval 1.0 gives half the unit to the bars: unitLen 60 gives group 30 and a gap of 15
        // on each side. A negative interval counts as 0.
        double group = unitLen / (1 + Math.max(0, getCategoryIntervalPercent()));
        // A barCount below 1 counts as 1, so there is never a division by zero.
        double bar = group / Math.max(1, barCount);
        // Overlap 0 puts the bars edge to edge; 0.5 with bar 10 and kk 2 starts 10 past the gap.
        double offset = (unitLen - group) / 2 + kk * bar * (1 - getSeriesOverlapPercent());
        // Stacked bars start at their base; others start at the axis cross value.
        double from = isStacked ? base : valueGlyph.getCrossValue();
        Point2D v0 = plotPoint(valueGlyph, from);
        Point2D v1 = plotPoint(valueGlyph, isStacked ? base + value : value);
        Point2D c = plotPoint(categoryGlyph, m);
        int position = categoryGlyph.getAxis().getPosition();
        // BarPlot.setIsHorizontal puts the category axis at position 2; the bar then runs along x.
        if (position == 2 || position == 4) {
            // categories run upward, so category m spans [c.y - unitLen, c.y]
            return new Rectangle2D.Double(Math.min(v0.getX(), v1.getX()), c.getY() - offset - bar,
                    Math.abs(v1.getX() - v0.getX()), bar);
        }
        // min and abs keep width and height positive for values below the start.
        return new Rectangle2D.Double(c.getX() + offset, Math.min(v0.getY(), v1.getY()), bar,
                Math.abs(v1.getY() - v0.getY()));
    }

    public void createSeriesGlyph(PlotGlyph glyph) {
        int count = glyph.getSeriesSize();
        for (int k = 0; k < count; k++) {
            DataSeries series = glyph.getSeries(k);
            int index = series.getSeriesIndex();
            for (int m = 0; m < series.getDataPointCount(); m++) {
                DataPoint dp = series.getDataPoint(m);
                ShapeGlyph shape = new ShapeGlyph(getDataPointShape2MixPlot(k, m, categoryAxisGlyph, valueAxisGlyph,
                        glyph, isStacked ? 1 : count, isStacked ? 0 : k));
                shape.setBackground(ColorBackground.getInstance(getDataSeriesCollection().getSeriesColor(index)));
                shape.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(index));
                shape.setBorderColor(getDataSeriesCollection().getBorderLineColor(index));
                shape.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                dp.setDrawImpl(shape);
                createDataLabelInfo(dp, index);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Bar2DAttr".equals(reader.getTagName())) {
            String v = reader.getAttr("simulation3D");
            if (v != null) {
                // A missing attribute keeps the current setting.
                is3DSimulation = Boolean.valueOf(v).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("Bar2DAttr").attr("simulation3D", is3DSimulation).end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Bar2DPlot && super.equals(o) && ((Bar2DPlot) o).is3DSimulation == is3DSimulation;
    }
}
