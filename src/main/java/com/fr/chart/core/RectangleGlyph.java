package com.fr.chart.core;

import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * A glyph occupying a rectangle, painted with the background and border of its GeneralInfo.
 * writeXML emits no element of its own; subclasses wrap it.
 */
public abstract class RectangleGlyph implements Glyph {

    private static final long serialVersionUID = 1L;

    /**
     * Protected so subclasses can read and lay out the bounds directly.
     */
    protected Rectangle2D bounds = new Rectangle2D.Double();
    private GeneralInfo info = new GeneralInfo();

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public GeneralInfo getInfo() {
        return info;
    }

    public void setInfo(GeneralInfo info) {
        // Null is replaced by a fresh GeneralInfo, so draw and getBorderStyle never dereference a
        // null info after setInfo.
        this.info = info == null ? new GeneralInfo() : info;
    }

    public int getBorderStyle() {
        return info.getBorderStyle();
    }

    public Shape getShape() {
        return bounds;
    }

    public Iterator selectableChildren() {
        // A shared empty list; the iterator yields nothing.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Fills the background with the info's alpha, then draws the border.
     */
    public void draw(Graphics g) {
        if (bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        if (info.getBackground() != null) {
            // The info's alpha applies only to the background.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, info.getAlpha()));
            info.getBackground().paint(g2d, bounds);
            // The composite is restored before the border, so the border is drawn at full opacity.
            g2d.setComposite(oldComposite);
        }
        // A border needs both a nonzero style and a color.
        if (info.getBorderStyle() != 0 && info.getBorderColor() != null) {
            g2d.setPaint(info.getBorderColor());
            GraphHelper.draw(g2d, bounds, info.getBorderStyle());
        }
        g2d.setPaint(oldPaint);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (GeneralInfo.XML_TAG.equals(tag)) {
                info = (GeneralInfo) reader.readXMLObject(new GeneralInfo());
            } else if ("Bounds".equals(tag)) {
                bounds = ReportXMLUtils.readBounds(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The GI element comes first, then Bounds. Both are written inside the element a subclass
        // has opened, and readXML tells them apart by tag name.
        info.writeXML(writer);
        if (bounds != null) {
            ReportXMLUtils.writeBounds(writer, bounds);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof RectangleGlyph)) {
            return false;
        }
        RectangleGlyph rg = (RectangleGlyph) o;
        // Bounds are compared by value through Rectangle2D.equals.
        return Equals.equals(rg.bounds, bounds) && Equals.equals(rg.info, info);
    }

    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph rg = (RectangleGlyph) super.clone();
        if (bounds != null) {
            // Bounds and info are copied so editing a clone leaves this glyph unchanged.
            rg.bounds = (Rectangle2D) bounds.clone();
        }
        rg.info = (GeneralInfo) info.clone();
        return rg;
    }
}
