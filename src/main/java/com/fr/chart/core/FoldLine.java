package com.fr.chart.core;

import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.core.glyph.SoloGlyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The polyline of a line series, drawn with a color and a line style.
 */
public class FoldLine extends SoloGlyph {

    /**
     * Fixed at 1 so serialized glyphs stay readable while the fields keep this layout.
     */
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "FoldLine";

    private GeneralPath path = new GeneralPath();
    private Color lineColor = Color.black;
    private int lineStyle = 1;
    private float alpha = 1.0f;

    public FoldLine() {
    }

    public FoldLine(GeneralPath path, Color lineColor, int lineStyle) {
        this.path = path;
        this.lineColor = lineColor;
        this.lineStyle = lineStyle;
    }

    public Shape getShape() {
        return path;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void draw(Graphics g) {
        // Style 0 means no line; a null color also draws nothing, and both cases return before
        // touching the graphics state.
        if (lineStyle == 0 || lineColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        // SRC_OVER with the glyph's alpha; 1.0 draws the line opaque.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2d.setPaint(lineColor);
        GraphHelper.draw(g2d, path, lineStyle);
        // Composite and paint are both restored so later glyphs draw with the caller's settings.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            String v;
            lineStyle = XMLAttrs.i(reader, "lineStyle", lineStyle);
            // A missing color reads as null, matching writeXML, which leaves it out for null.
            lineColor = XMLAttrs.color(reader, "lineColor");
            alpha = XMLAttrs.f(reader, "alpha", alpha);
            // Without a path attribute the current path is kept.
            if ((v = reader.getAttr("path")) != null) {
                path = new GeneralPath(ShapeGlyph.string2Shape(v));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The Attr element sits inside the FoldLine element, so writeXML needs the two end calls
        // below.
        writer.startTAG("Attr").attr("lineStyle", lineStyle).attr("alpha", alpha)
                .attr("path", ShapeGlyph.shape2String(path));
        if (lineColor != null) {
            writer.attr("lineColor", lineColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof FoldLine)) {
            return false;
        }
        FoldLine fl = (FoldLine) o;
        // Paths are compared by their text form, so two paths with the same segments are equal.
        return fl.lineStyle == lineStyle && fl.alpha == alpha && Equals.equals(fl.lineColor, lineColor)
                && ShapeGlyph.shape2String(fl.path).equals(ShapeGlyph.shape2String(path));
    }
}
