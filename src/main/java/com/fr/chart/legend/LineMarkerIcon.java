package com.fr.chart.legend;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.XMLable;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.marker.Marker;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Legend icon of a series: a line through the middle and/or a marker; with neither, a filled
 * square of the series color.
 */
public class LineMarkerIcon implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "LineMarkerIcon";

    private Color color;
    private int lineStyle;
    private Marker marker;
    private float alpha = 1.0f;

    public LineMarkerIcon() {
    }

    public LineMarkerIcon(Color color, int lineStyle, Marker marker) {
        this.color = color;
        this.lineStyle = lineStyle;
        this.marker = marker;
    }

    public Color getColor() {
        return color;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void paint(Graphics g, Rectangle2D bounds) {
        Graphics2D g2d = (Graphics2D) g;
        // The caller's paint and composite are saved here and restored at the end, so painting the
        // icon leaves the Graphics unchanged.
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        // Alpha applies to the fill, the line and the marker alike; 1.0 is opaque.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // A null color paints black.
        g2d.setPaint(color == null ? Color.black : color);
        // With no line (style 0) and no marker, the whole bounds are filled as a color swatch.
        if (lineStyle == 0 && marker == null) {
            g2d.fill(bounds);
        } else {
            if (lineStyle != 0) {
                GraphHelper.draw(g2d, new Line2D.Double(bounds.getMinX(), bounds.getCenterY(),
                        bounds.getMaxX(), bounds.getCenterY()), lineStyle);
            }
            if (marker != null) {
                // The marker is centred in the bounds and painted over the line.
                marker.paint(g2d, bounds.getCenterX(), bounds.getCenterY());
            }
        }
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                lineStyle = XMLAttrs.i(reader, "lineStyle", lineStyle);
                alpha = XMLAttrs.f(reader, "alpha", alpha);
                color = XMLAttrs.color(reader, "color");
            } else if ("Marker".equals(tag)) {
                marker = (Marker) ReportXMLUtils.readXMLable(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("lineStyle", lineStyle).attr("alpha", alpha);
        if (color != null) {
            // Stored as the packed int from Color.getRGB, which carries the color's alpha in its
            // top byte. It is written only when a color is set.
            writer.attr("color", color.getRGB());
        }
        writer.end();
        if (marker != null) {
            ReportXMLUtils.writeXMLable(writer, marker, "Marker");
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof LineMarkerIcon)) {
            return false;
        }
        LineMarkerIcon i = (LineMarkerIcon) o;
        return i.lineStyle == lineStyle && i.alpha == alpha && Equals.equals(i.color, color)
                && Equals.equals(i.marker, marker);
    }

    public Object clone() throws CloneNotSupportedException {
        LineMarkerIcon i = (LineMarkerIcon) super.clone();
        // The marker is copied so that a clone's marker can change without touching this icon.
        if (marker != null) {
            i.marker = (Marker) marker.clone();
        }
        return i;
    }
}
