package com.fr.chart.marker;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A point marker of a line, scatter or stock series. Subclasses give the shape of the marker
 * centred on a point.
 */
public abstract class Marker implements XMLable {

    private static final long serialVersionUID = 1L;

    /**
     * The width of the marker's box; subclasses centre their shape on the point.
     */
    private double size = 10;

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /**
     * The marker's outline centred on (x, y).
     */
    public abstract Shape getShape(double x, double y);

    /**
     * Fills the marker with the current paint; a hollow marker only outlines it.
     */
    public void paint(Graphics g, double x, double y) {
        Graphics2D g2d = (Graphics2D) g;
        Shape s = getShape(x, y);
        // Fill comes before draw, so the outline stays on top of the fill.
        if (isFilled()) {
            g2d.fill(s);
        }
        // Always outlined, so hollow markers and line shapes still show.
        g2d.draw(s);
    }

    protected boolean isFilled() {
        return true;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "MarkerAttr".equals(reader.getTagName())) {
            String v = reader.getAttr("size");
            if (v != null) {
                // A missing size keeps the current one; a non-numeric size throws
                // NumberFormatException.
                size = Double.parseDouble(v);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("MarkerAttr").attr("size", size).end();
    }

    public boolean equals(Object o) {
        // The concrete class must match, so a circle and a square of the same size are not equal.
        return o != null && o.getClass() == getClass() && ((Marker) o).size == size;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
