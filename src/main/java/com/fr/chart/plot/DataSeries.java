package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data points of one series, plus an optional glyph drawn for the series as a whole (a fold
 * line or an area).
 */
public class DataSeries implements Glyph {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "DataSeries";

    private int seriesIndex;
    private String seriesName;
    /**
     * Holds DataPoint objects in category order; the line plots place point m at category position
     * m.
     */
    private List dataPoints = new ArrayList();
    private Glyph drawImpl;

    public DataSeries() {
    }

    public DataSeries(int seriesIndex, String seriesName) {
        this.seriesIndex = seriesIndex;
        this.seriesName = seriesName;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void addDataPoint(DataPoint dp) {
        dataPoints.add(dp);
    }

    public int getDataPointCount() {
        return dataPoints.size();
    }

    public DataPoint getDataPoint(int index) {
        return (DataPoint) dataPoints.get(index);
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    /**
     * The series glyph first, then every point.
     */
    public void draw(Graphics g) {
        if (drawImpl != null) {
            drawImpl.draw(g);
        }
        // Points are drawn after the series glyph, so markers sit on top of the line or area.
        for (int i = 0; i < getDataPointCount(); i++) {
            getDataPoint(i).draw(g);
        }
    }

    /**
     * Kept apart from draw so a caller can paint every label after every series.
     */
    public void drawLabel(Graphics g) {
        for (int i = 0; i < getDataPointCount(); i++) {
            getDataPoint(i).drawLabel(g);
        }
    }

    public Shape getShape() {
        // Never null: with no series shape and no point shapes the result is an empty path.
        GeneralPath path = new GeneralPath();
        if (drawImpl != null && drawImpl.getShape() != null) {
            path.append(drawImpl.getShape(), false);
        }
        for (int i = 0; i < getDataPointCount(); i++) {
            Shape s = getDataPoint(i).getShape();
            if (s != null) {
                path.append(s, false);
            }
        }
        return path;
    }

    /**
     * The points are selectable in list order.
     */
    public Iterator selectableChildren() {
        return dataPoints.iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                String v = reader.getAttr("index");
                if (v != null) {
                    // A non-numeric index throws NumberFormatException.
                    seriesIndex = Integer.parseInt(v);
                }
                seriesName = reader.getAttr("name");
            } else if (DataPoint.XML_TAG.equals(tag)) {
                // Points are appended, so reading into a series that already has points adds to
                // them.
                addDataPoint((DataPoint) reader.readXMLObject(new DataPoint()));
            } else if ("DrawImpl".equals(tag)) {
                drawImpl = DataPoint.readChildGlyph(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("index", seriesIndex);
        if (seriesName != null) {
            writer.attr("name", seriesName);
        }
        writer.end();
        DataPoint.writeChildGlyph(writer, "DrawImpl", drawImpl);
        for (int i = 0; i < getDataPointCount(); i++) {
            getDataPoint(i).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof DataSeries)) {
            return false;
        }
        DataSeries ds = (DataSeries) o;
        // The lists are compared pairwise in order using DataPoint.equals.
        return ds.seriesIndex == seriesIndex && Equals.equals(ds.seriesName, seriesName)
                && Equals.equals(ds.drawImpl, drawImpl) && ds.dataPoints.equals(dataPoints);
    }

    public Object clone() throws CloneNotSupportedException {
        DataSeries ds = (DataSeries) super.clone();
        // A new list holding the same DataPoint objects. Adding to the copy leaves the original
        // alone, but changing a point affects both.
        ds.dataPoints = new ArrayList(dataPoints);
        return ds;
    }
}
