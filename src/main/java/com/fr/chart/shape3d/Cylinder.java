package com.fr.chart.shape3d;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * One slice of a 3D pie: an elliptic sector (x, y, width, height) from start over extent
 * degrees (Arc2D convention), with a wall of the given depth below it.
 */
public class Cylinder implements XMLable {

    private static final long serialVersionUID = 1L;
    // the element name Pie3D reads
    public static final String XML_TAG = "Cyliner";

    private double x, y, width, height, depth, start, extent;
    private Color color = Color.gray;
    private Color borderLineColor = Color.gray;
    private int borderLineStyle = 0;

    public Cylinder() {
    }

    public Cylinder(double x, double y, double width, double height, double depth, double start, double extent) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.start = start;
        this.extent = extent;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getBorderLineColor() {
        return borderLineColor;
    }

    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
    }

    public int getBorderLineStyle() {
        return borderLineStyle;
    }

    public void setBorderLineStyle(int borderLineStyle) {
        this.borderLineStyle = borderLineStyle;
    }

    public Shape top() {
        return new Arc2D.Double(x, y, width, height, start, extent, Arc2D.PIE);
    }

    public Shape bottom() {
        // Same sector as top(), moved down by depth.
        return new Arc2D.Double(x, y + depth, width, height, start, extent, Arc2D.PIE);
    }

    /**
     * The outer wall on the near half of the ellipse (angles 180..360).
     */
    public Shape front() {
        return wall(180);
    }

    /**
     * The outer wall on the far half of the ellipse (angles 0..180).
     */
    public Shape back() {
        return wall(0);
    }

    private Shape wall(double half) {
        GeneralPath path = new GeneralPath();
        // lo and hi make a negative (clockwise) extent behave like a positive one.
        double lo = Math.min(start, start + extent), hi = Math.max(start, start + extent);
        // Tries the half range shifted by -720 to 720, so slices whose angles leave 0..360 still
        // meet it. Example: start 90 and extent -120 give lo -30 and hi 90. The front (180..360)
        // meets that at k = -1 as -30..0, and the back at k = 0 as 0..90.
        for (int k = -2; k <= 2; k++) {
            double a0 = Math.max(lo, half + 360 * k), a1 = Math.min(hi, half + 180 + 360 * k);
            if (a1 > a0) {
                GeneralPath part = new GeneralPath();
                // The upper arc runs forward and the lower arc backward, connected, so the part
                // outlines the band between the two rims.
                part.append(new Arc2D.Double(x, y, width, height, a0, a1 - a0, Arc2D.OPEN), false);
                part.append(new Arc2D.Double(x, y + depth, width, height, a1, a0 - a1, Arc2D.OPEN), true);
                // an ellipse of no size gives no arc, hence no wall
                if (part.getCurrentPoint() != null) {
                    part.closePath();
                    path.append(part, false);
                }
            }
        }
        return path;
    }

    /**
     * Rim point at an Arc2D angle: cos and sin scaled to the half axes, with sin subtracted
     * because screen y grows downward. dy shifts the point to a lower rim. Example: 90 gives the
     * top middle, (x + width/2, y + dy).
     */
    Point2D point(double angle, double dy) {
        double r = Math.toRadians(angle);
        return new Point2D.Double(x + width / 2 * (1 + Math.cos(r)), y + dy + height / 2 * (1 - Math.sin(r)));
    }

    private Shape side(double angle) {
        // A quad from the centre to the rim at the angle, then down by depth and back to the lower
        // centre.
        Point2D c = new Point2D.Double(x + width / 2, y + height / 2);
        Point2D p = point(angle, 0);
        GeneralPath gp = new GeneralPath();
        gp.moveTo((float) c.getX(), (float) c.getY());
        gp.lineTo((float) p.getX(), (float) p.getY());
        gp.lineTo((float) p.getX(), (float) (p.getY() + depth));
        gp.lineTo((float) c.getX(), (float) (c.getY() + depth));
        gp.closePath();
        return gp;
    }

    public Shape getStartSide() {
        return side(start);
    }

    public Shape getEndSide() {
        return side(start + extent);
    }

    public Shape getShape() {
        GeneralPath path = new GeneralPath();
        // Top plus front wall, the outline seen from the front; Pie3DPlot uses it as the data
        // point shape.
        path.append(top(), false);
        path.append(front(), false);
        return path;
    }

    /**
     * A side wall of a slice; sorting puts the walls farther back (smaller y) first.
     */
    public static class CylinderSide implements Comparable {
        public Cylinder cylinder;
        public boolean isStart;

        public CylinderSide(Cylinder cylinder, boolean isStart) {
            this.cylinder = cylinder;
            this.isStart = isStart;
        }

        private double depthKey() {
            // The key is the rim y at the side's angle. A smaller y lies farther back and sorts
            // first.
            return cylinder.point(isStart ? cylinder.start : cylinder.start + cylinder.extent, 0).getY();
        }

        public int compareTo(Object o) {
            return Double.compare(depthKey(), ((CylinderSide) o).depthKey());
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Missing attributes read as 0, not as the current values.
            x = XMLAttrs.d(reader, "x", 0);
            y = XMLAttrs.d(reader, "y", 0);
            width = XMLAttrs.d(reader, "width", 0);
            height = XMLAttrs.d(reader, "height", 0);
            depth = XMLAttrs.d(reader, "depth", 0);
            start = XMLAttrs.d(reader, "start", 0);
            extent = XMLAttrs.d(reader, "extent", 0);
            borderLineStyle = XMLAttrs.i(reader, "borderStyle", borderLineStyle);
            color = XMLAttrs.color(reader, "color");
            borderLineColor = XMLAttrs.color(reader, "borderColor");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("x", x).attr("y", y).attr("width", width).attr("height", height)
                .attr("depth", depth).attr("start", start).attr("extent", extent).attr("borderStyle", borderLineStyle);
        if (color != null) {
            writer.attr("color", color.getRGB());
        }
        if (borderLineColor != null) {
            writer.attr("borderColor", borderLineColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof Cylinder)) {
            return false;
        }
        Cylinder c = (Cylinder) o;
        return c.x == x && c.y == y && c.width == width && c.height == height && c.depth == depth
                && c.start == start && c.extent == extent && c.borderLineStyle == borderLineStyle
                && Equals.equals(c.color, color) && Equals.equals(c.borderLineColor, borderLineColor);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: all fields are primitives or immutable colours.
        return super.clone();
    }
}
