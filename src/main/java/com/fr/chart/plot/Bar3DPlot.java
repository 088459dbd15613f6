package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;
import com.fr.chart.shape3d.Cubic;
import com.fr.chart.shape3d.Cylinder;
import com.fr.base.background.ColorBackground;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Bar chart drawn as 3D cubes (or cylinders when not cubic), optionally cascaded in depth.
 */
public class Bar3DPlot extends BarPlot implements Plot3D {

    private static final long serialVersionUID = 1L;

    private boolean isCubic3D = true;
    private boolean isCascade = false;

    public boolean isCubic3D() {
        return isCubic3D;
    }

    public void setIsCubic3D(boolean isCubic3D) {
        this.isCubic3D = isCubic3D;
    }

    public boolean isCascade() {
        return isCascade;
    }

    public void setIsCascade(boolean isCascade) {
        this.isCascade = isCascade;
    }

    /**
     * One box (cubic) or cylinder per data point. Side by side, the series share a category's
     * width; cascaded, each series fills it one depth slot farther back, the first in front.
     */
    public void createSeriesGlyph(PlotGlyph glyph) {
        DataSeriesCollection dsc = getDataSeriesCollection();
        int count = glyph.getSeriesSize();
        // Stacking or cascading puts every series in one full-width slot; only plain bars split
        // the group.
        boolean sideBySide = !isStacked && !isCascade;
        double unitLen = categoryAxisGlyph.getUnitLen();
        double group = unitLen / (1 + Math.max(0, getCategoryIntervalPercent()));
        double bar = group / Math.max(1, sideBySide ? count : 1);
        // The depth is 60% of the bar width, and at least 1: bar 20 gives deep 12.
        double deep = Math.max(1, bar * 0.6);
        // Positions 2 and 4 lay the categories out vertically, as for horizontal bars.
        boolean vertical = categoryAxisGlyph.getAxis().getPosition() != 2 && categoryAxisGlyph.getAxis().getPosition() != 4;
        for (int k = 0; k < count; k++) {
            DataSeries series = glyph.getSeries(k);
            int index = series.getSeriesIndex();
            for (int m = 0; m < series.getDataPointCount(); m++) {
                DataPoint dp = series.getDataPoint(m);
                double top = getStackedValue(index, dp.getCategoryIndex());
                // A stacked first series starts at 0, not at the cross value.
                double from = isStacked ? (index > 0 ? getStackedValue(index - 1, dp.getCategoryIndex()) : 0)
                        : valueAxisGlyph.getCrossValue();
                Point2D v0 = plotPoint(valueAxisGlyph, from);
                Point2D v1 = plotPoint(valueAxisGlyph, top);
                Point2D c = plotPoint(categoryAxisGlyph, m);
                // Only side-by-side series shift within the group; this spacing does not use an
                // overlap.
                double offset = (unitLen - group) / 2 + (sideBySide ? k * bar : 0);
                Rectangle2D rect = vertical
                        ? new Rectangle2D.Double(c.getX() + offset, Math.min(v0.getY(), v1.getY()), bar, Math.abs(v1.getY() - v0.getY()))
                        : new Rectangle2D.Double(Math.min(v0.getX(), v1.getX()), c.getY() - offset - bar, Math.abs(v1.getX() - v0.getX()), bar);
                // Series k sits k * 1.5 depths back, leaving half a depth between rows: deep 12
                // puts series 2 at z -36.
                double z = isCascade ? -k * deep * 1.5 : 0;
                Glyph shape;
                if (isCubic3D) {
                    Cubic cubic = new Cubic(rect.getX(), rect.getY(), z, rect.getWidth(), rect.getHeight(), deep);
                    cubic.setColor(dsc.getSeriesColor(index));
                    cubic.setBorderLineStyle(dsc.getBorderLineStyle(index));
                    cubic.setBorderLineColor(dsc.getBorderLineColor(index));
                    cubic.setAlpha(dsc.getDefaultAlpha());
                    shape = cubic;
                } else {
                    shape = cylinder(rect, z, deep, vertical, dsc, index);
                }
                dp.setDrawImpl(shape);
                createDataLabelInfo(dp, index);
            }
        }
    }

    private static Point2D plotPoint(AxisGlyph axis, double value) {
        Point2D p = axis.getPoint2D(value);
        return new Point2D.Double(axis.getBounds().getX() + p.getX(), axis.getBounds().getY() + p.getY());
    }

    /**
     * A round bar: the ellipse of the end cap is the bar's width wide and deep/2 high.
     */
    private ShapeGlyph cylinder(Rectangle2D rect, double z, double deep, boolean vertical, DataSeriesCollection dsc, int index) {
        // Shifts the shape to the projection of the bar's mid-depth with default settings: z 0 and
        // deep 12 project -6 to (+2.1, -2.1).
        Point2D shift = new Projection().projectee(0, 0, z - deep / 2);
        Shape s;
        if (vertical) {
            // The cap ellipse is half the depth high and is raised by half its height, so it
            // centres on the bar's top edge.
            double eh = deep / 2;
            Cylinder cy = new Cylinder(rect.getX(), rect.getY() - eh / 2, rect.getWidth(), eh, rect.getHeight(), 0, 360);
            GeneralPath path = new GeneralPath();
            path.append(cy.front(), false);
            path.append(cy.top(), false);
            s = path;
        } else {
            // Horizontal bars are round rectangles whose arcs round the two ends.
            s = new RoundRectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), rect.getHeight() / 2, rect.getHeight());
        }
        s = AffineTransform.getTranslateInstance(shift.getX(), shift.getY()).createTransformedShape(s);
        ShapeGlyph glyph = new ShapeGlyph(s);
        glyph.setBackground(ColorBackground.getInstance(dsc.getSeriesColor(index)));
        glyph.setBorderStyle(dsc.getBorderLineStyle(index));
        glyph.setBorderColor(dsc.getBorderLineColor(index));
        glyph.setAlpha(dsc.getDefaultAlpha());
        return glyph;
    }

    /**
     * Cascaded series are painted from the back.
     */
    public boolean isReserverSeriesPaintOrder() {
        return isCascade;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Bar3DAttr".equals(reader.getTagName())) {
            // Missing attributes keep the current values.
            isCubic3D = XMLAttrs.b(reader, "cubic", isCubic3D);
            isCascade = XMLAttrs.b(reader, "cascade", isCascade);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("Bar3DAttr").attr("cubic", isCubic3D).attr("cascade", isCascade).end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Bar3DPlot && super.equals(o) && ((Bar3DPlot) o).isCubic3D == isCubic3D
                && ((Bar3DPlot) o).isCascade == isCascade;
    }
}
