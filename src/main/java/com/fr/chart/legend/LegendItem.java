package com.fr.chart.legend;

import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.XMLAttrs;
import com.fr.chart.core.glyph.LegendGlyph;
import com.fr.chart.core.glyph.TextGlyph;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * One legend entry: an 11x11 icon (its bounds) followed by the series label.
 */
public class LegendItem implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "LegendItem";
    private static final int ICON_SIZE = 11;

    private String label;
    private LineMarkerIcon icon;
    /**
     * By default the item box is the 11x11 icon square at the origin.
     */
    private Rectangle bounds = new Rectangle(0, 0, ICON_SIZE, ICON_SIZE);

    public LegendItem() {
    }

    public LegendItem(String label, LineMarkerIcon icon) {
        this.label = label;
        this.icon = icon;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    private static TextAttr textAttr(FRFont font) {
        TextAttr attr = new TextAttr();
        attr.setFRFont(font);
        // left aligned
        attr.setHorizontalAlignment(2);
        return attr;
    }

    /**
     * Icon, gap and text; at least as high as the icon.
     */
    public Dimension2D prefferedSize(FRFont font) {
        // Width is 11 + MARGIN + text width and height is the larger of 11 and the text height,
        // both rounded up. A text 8 high still gives height 11.
        Dimension2D d = TextGlyph.calculateTextDimension(label, textAttr(font));
        return new java.awt.Dimension((int) Math.ceil(ICON_SIZE + LegendGlyph.MARGIN + d.getWidth()),
                (int) Math.ceil(Math.max(ICON_SIZE, d.getHeight())));
    }

    public void draw(Graphics2D g2d, FRFont font) {
        if (icon != null) {
            // The icon is painted in the item's bounds.
            icon.paint(g2d, bounds);
        }
        TextAttr attr = textAttr(font);
        Dimension2D d = TextGlyph.calculateTextDimension(label, attr);
        // Text starts MARGIN to the right of the icon and is centered vertically on it: top =
        // center y - text height / 2.
        TextGlyph.drawLabel(g2d, label, attr, new Rectangle2D.Double(bounds.getMaxX() + LegendGlyph.MARGIN,
                bounds.getCenterY() - d.getHeight() / 2, d.getWidth(), d.getHeight()));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                // A missing label reads as null, matching writeXML, which leaves it out for null.
                label = reader.getAttr("label");
                // Missing coordinates read as 0. An Attr without them gives a 0x0 box, not the
                // 11x11 default.
                bounds = new Rectangle(XMLAttrs.i(reader, "x", 0), XMLAttrs.i(reader, "y", 0), XMLAttrs.i(reader, "width", 0), XMLAttrs.i(reader, "height", 0));
            } else if (LineMarkerIcon.XML_TAG.equals(tag)) {
                icon = (LineMarkerIcon) reader.readXMLObject(new LineMarkerIcon());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        if (label != null) {
            writer.attr("label", label);
        }
        writer.attr("x", bounds.x).attr("y", bounds.y).attr("width", bounds.width).attr("height", bounds.height).end();
        if (icon != null) {
            icon.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof LegendItem)) {
            return false;
        }
        LegendItem li = (LegendItem) o;
        // Bounds are compared by value.
        return Equals.equals(li.label, label) && Equals.equals(li.icon, icon) && Equals.equals(li.bounds, bounds);
    }

    public Object clone() throws CloneNotSupportedException {
        LegendItem li = (LegendItem) super.clone();
        // Rectangle is mutable, so it is copied to keep layout changes on the clone from moving
        // this item.
        li.bounds = new Rectangle(bounds);
        return li;
    }
}
