package com.fr.chart.core;

import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.SoloGlyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * A single straight line, such as the high-low line of a stock chart.
 */
public class LineGlyph extends SoloGlyph {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "LineGlyph";

    /**
     * Starts as a zero-length line at the origin.
     */
    private Line2D line = new Line2D.Double();
    private Color lineColor = Color.black;
    private int lineStyle = 1;

    public LineGlyph() {
    }

    public LineGlyph(Line2D line) {
        this.line = line;
    }

    public Shape getShape() {
        return line;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void draw(Graphics g) {
        // A null line, style 0 or a null color draws nothing.
        if (line == null || lineStyle == 0 || lineColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(lineColor);
        GraphHelper.draw(g2d, line, lineStyle);
        // Restores the caller's paint.
        g2d.setPaint(old);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            lineStyle = XMLAttrs.i(reader, "lineStyle", lineStyle);
            // A missing color reads as null, as writeXML leaves it out for null.
            lineColor = XMLAttrs.color(reader, "lineColor");
            // Missing coordinates read as 0. A line written while null comes back as a zero-length
            // line at the origin, not as null.
            line = new Line2D.Double(XMLAttrs.d(reader, "x1", 0), XMLAttrs.d(reader, "y1", 0), XMLAttrs.d(reader, "x2", 0), XMLAttrs.d(reader, "y2", 0));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("lineStyle", lineStyle);
        if (lineColor != null) {
            writer.attr("lineColor", lineColor.getRGB());
        }
        // Coordinates are written only for a non-null line.
        if (line != null) {
            writer.attr("x1", line.getX1()).attr("y1", line.getY1()).attr("x2", line.getX2()).attr("y2", line.getY2());
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof LineGlyph)) {
            return false;
        }
        LineGlyph lg = (LineGlyph) o;
        if (lg.lineStyle != lineStyle || !Equals.equals(lg.lineColor, lineColor)) {
            return false;
        }
        // A null line equals only another null line.
        if (lg.line == null || line == null) {
            return lg.line == line;
        }
        // Lines are compared by their end points, which Point2D compares by value.
        return lg.line.getP1().equals(line.getP1()) && lg.line.getP2().equals(line.getP2());
    }

    public Object clone() throws CloneNotSupportedException {
        LineGlyph lg = (LineGlyph) super.clone();
        if (line != null) {
            // The line is copied so that moving the clone's line leaves this glyph unchanged.
            lg.line = (Line2D) line.clone();
        }
        return lg;
    }
}
