package com.fr.chart.math;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.geom.Point2D;

/**
 * Oblique projection of 3D points onto the drawing plane: depth z (negative = away from the
 * viewer) shifts a point by z * scale along the direction given by the angle.
 */
public class Projection implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Projection";

    // degrees, measured from the x axis, of the receding depth direction
    private double angle = 45;
    /**
     * Depth is halved on screen, so depth 60 moves a point 30 along the angle.
     */
    private double scale = 0.5;

    public Projection() {
    }

    /**
     * Example: angle 45, scale 0.5, (10, 20, -60) gives (10 + 21.2, 20 - 21.2).
     */
    public Point2D projectee(double x, double y, double z) {
        // The angle is kept in degrees; Math.cos and Math.sin take radians.
        double r = Math.toRadians(angle);
        // Screen y grows downward, so negative z moves a point up and to the right.
        return new Point2D.Double(x - z * scale * Math.cos(r), y + z * scale * Math.sin(r));
    }

    public void readXML(XMLableReader reader) {
        // Both values come from attributes of this tag; a missing one keeps its default.
        if (reader.isAttr()) {
            angle = XMLAttrs.d(reader, "angle", angle);
            scale = XMLAttrs.d(reader, "scale", scale);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("angle", angle).attr("scale", scale).end();
    }

    public boolean equals(Object o) {
        return o instanceof Projection && ((Projection) o).angle == angle && ((Projection) o).scale == scale;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
