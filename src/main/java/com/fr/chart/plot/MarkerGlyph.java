package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.marker.Marker;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A marker drawn in the given color, centred in its bounds.
 */
public class MarkerGlyph extends SoloGlyph {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MarkerGlyph";

    private Marker marker;
    private Color color;
    /**
     * An empty rectangle until bounds are given.
     */
    private Rectangle bounds = new Rectangle();
    private float alpha = 1.0f;

    public MarkerGlyph() {
    }

    public MarkerGlyph(Marker marker, Color color, int x, int y, int width, int height) {
        this.marker = marker;
        this.color = color;
        this.bounds = new Rectangle(x, y, width, height);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public Shape getShape() {
        // Without a marker, the bounds are the hit shape. Otherwise the marker's shape is centred
        // on the bounds centre.
        return marker == null ? bounds : marker.getShape(bounds.getCenterX(), bounds.getCenterY());
    }

    public void draw(Graphics g) {
        if (marker == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        // AlphaComposite.getInstance throws IllegalArgumentException for alpha outside 0..1, so
        // the stored alpha must stay in that range.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2d.setPaint(color == null ? Color.black : color);
        marker.paint(g2d, bounds.getCenterX(), bounds.getCenterY());
        // The composite and paint are restored so glyphs drawn later are unaffected.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                alpha = XMLAttrs.f(reader, "alpha", alpha);
                color = XMLAttrs.color(reader, "color");
                // A missing bound attribute becomes 0, so a bare Attr gives an empty rectangle at
                // the origin.
                bounds = new Rectangle(XMLAttrs.i(reader, "x", 0), XMLAttrs.i(reader, "y", 0), XMLAttrs.i(reader, "width", 0), XMLAttrs.i(reader, "height", 0));
            } else if ("Marker".equals(tag)) {
                marker = (Marker) ReportXMLUtils.readXMLable(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Bounds are written as integers, matching the Rectangle fields they are read back into.
        writer.startTAG("Attr").attr("alpha", alpha).attr("x", bounds.x).attr("y", bounds.y)
                .attr("width", bounds.width).attr("height", bounds.height);
        if (color != null) {
            writer.attr("color", color.getRGB());
        }
        writer.end();
        if (marker != null) {
            ReportXMLUtils.writeXMLable(writer, marker, "Marker");
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof MarkerGlyph)) {
            return false;
        }
        MarkerGlyph m = (MarkerGlyph) o;
        // The float alpha is compared with ==.
        return m.alpha == alpha && Equals.equals(m.marker, marker) && Equals.equals(m.color, color)
                && Equals.equals(m.bounds, bounds);
    }
}
