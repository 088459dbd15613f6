package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.FoldLine;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.RadarAxisGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Radar chart: each category is a spoke, each series a closed polygon, optionally filled.
 */
public class RadarPlot extends Plot {

    private static final long serialVersionUID = 1L;

    private RadarAxis radarAxis = new RadarAxis();
    private RadarAxisGlyph radarAxisGlyph;
    private boolean isFilled = false;
    private boolean showLine = true;
    private boolean showMarker = true;

    public RadarPlot() {
        // Line style 1 makes series lines show by default; style 0 is used below for no border.
        getDataSeriesCollection().setDefaultSeriesLineStyle(1);
    }

    public RadarAxis getRadarAxis() {
        return radarAxis;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setIsFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public boolean isShowMarker() {
        return showMarker;
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
    }

    protected boolean showLine() {
        return showLine;
    }

    protected boolean showMarker() {
        return showMarker;
    }

    public void createAxisChildren(PlotGlyph glyph) {
        radarAxisGlyph = new RadarAxisGlyph(radarAxis);
        glyph.addGlyph(radarAxisGlyph);
    }

    /**
     * Must run after createAxisChildren, which creates radarAxisGlyph. The axis is laid out from
     * (0, 0) in the glyph's own coordinates, with the 10% headroom of the min and max helpers.
     */
    public void createAxisBounds(PlotGlyph glyph) {
        Rectangle2D b = glyph.getBounds();
        radarAxisGlyph.init(chartData, new Rectangle2D.Double(0, 0, b.getWidth(), b.getHeight()));
        radarAxisGlyph.initMinMaxValue(getMinValueFromData(chartData), getMaxValueFromData(chartData));
    }

    public void createSeriesGlyph(PlotGlyph glyph) {
        DataSeriesCollection dsc = getDataSeriesCollection();
        for (int k = 0; k < glyph.getSeriesSize(); k++) {
            DataSeries series = glyph.getSeries(k);
            int index = series.getSeriesIndex();
            GeneralPath path = new GeneralPath();
            for (int m = 0; m < series.getDataPointCount(); m++) {
                DataPoint dp = series.getDataPoint(m);
                // Spoke m is category m, because data points come in category order.
                Point2D p = radarAxisGlyph.getPoint2D(m, dp.getValue());
                if (m == 0) {
                    path.moveTo((float) p.getX(), (float) p.getY());
                } else {
                    path.lineTo((float) p.getX(), (float) p.getY());
                }
                if (showMarker) {
                    // A 10 by 10 marker centred on the point.
                    MarkerGlyph marker = new MarkerGlyph(dsc.getMarker(index), dsc.getSeriesColor(index),
                            (int) p.getX() - 5, (int) p.getY() - 5, 10, 10);
                    marker.setAlpha(dsc.getDefaultAlpha());
                    dp.setDrawImpl(marker);
                } else {
                    // Without markers the point still gets a shape, so it can carry a data label.
                    dp.setShape(new Rectangle2D.Double(p.getX() - 5, p.getY() - 5, 10, 10));
                }
                createDataLabelInfo(dp, index);
            }
            // Joins the last category back to the first.
            path.closePath();
            // Filling takes precedence, and showLine then only decides the border. With neither,
            // the series gets no draw impl and only its markers or labels show.
            if (isFilled) {
                ShapeGlyph shape = new ShapeGlyph(path);
                shape.setBackground(ColorBackground.getInstance(dsc.getSeriesColor(index)));
                shape.setBorderStyle(showLine ? dsc.getSeriesLineStyle(index) : 0);
                shape.setBorderColor(dsc.getSeriesColor(index));
                shape.setAlpha(dsc.getDefaultAlpha());
                series.setDrawImpl(shape);
            } else if (showLine) {
                FoldLine line = new FoldLine(path, dsc.getSeriesColor(index), dsc.getSeriesLineStyle(index));
                line.setAlpha(dsc.getDefaultAlpha());
                series.setDrawImpl(line);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("RadarAttr".equals(tag)) {
                // Missing attributes keep the current values.
                isFilled = XMLAttrs.b(reader, "filled", isFilled);
                showLine = XMLAttrs.b(reader, "showLine", showLine);
                showMarker = XMLAttrs.b(reader, "showMarker", showMarker);
            } else if ("RadarAxis".equals(tag) && reader.getAttr("class") != null) {
                radarAxis = (RadarAxis) reader.readXMLObject(new RadarAxis());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("RadarAttr").attr("filled", isFilled).attr("showLine", showLine)
                .attr("showMarker", showMarker).end();
        if (radarAxis != null) {
            radarAxis.writeXML(writer, "RadarAxis");
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // radarAxisGlyph is layout state and is not compared.
        if (!(o instanceof RadarPlot) || !super.equals(o)) {
            return false;
        }
        RadarPlot p = (RadarPlot) o;
        return p.isFilled == isFilled && p.showLine == showLine && p.showMarker == showMarker
                && Equals.equals(p.radarAxis, radarAxis);
    }

    public Object clone() throws CloneNotSupportedException {
        RadarPlot p = (RadarPlot) super.clone();
        if (radarAxis != null) {
            p.radarAxis = (RadarAxis) radarAxis.clone();
        }
        return p;
    }
}
