package com.fr.chart.shape3d;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.XMLAttrs;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A box: the front face (x, y, width, height) at depth z, running back to z - deep, seen
 * through the projection. A 3D bar is one; a 3D plot's frame uses only its depth and projection.
 */
public class Cubic extends SoloGlyph implements Object3D {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Cubic";

    private double x, y, z, width, height;
    private double deep = 60;
    private Projection projection = new Projection();
    private Color color = Color.gray;
    private Color borderLineColor = Color.gray;
    private int borderLineStyle = 0;
    private float alpha = 1.0f;

    public Cubic() {
    }

    public Cubic(double x, double y, double z, double width, double height, double deep) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.deep = deep;
    }

    public double getDeep() {
        return deep;
    }

    public void setDeep(double deep) {
        this.deep = deep;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
    }

    public void setBorderLineStyle(int borderLineStyle) {
        this.borderLineStyle = borderLineStyle;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Projects each (x, y, z) corner to the screen and closes the polygon.
     */
    private GeneralPath face(double[][] pts) {
        GeneralPath gp = new GeneralPath();
        for (int i = 0; i < pts.length; i++) {
            Point2D p = projection.projectee(pts[i][0], pts[i][1], pts[i][2]);
            if (i == 0) {
                gp.moveTo((float) p.getX(), (float) p.getY());
            } else {
                gp.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        gp.closePath();
        return gp;
    }

    /**
     * The visible faces, front first: front, top and the side the depth recedes to.
     */
    public Shape[] getFaces() {
        double back = z - deep;
        double r = x + width, b = y + height;
        // depth recedes to the right when cos(angle) > 0, upward when sin(angle) > 0
        Point2D d = projection.projectee(0, 0, -1);
        // The side face sits at the right edge when depth goes right on screen, else at the left.
        // The top face sits at y when depth goes up (screen y grows downward), else at the lower
        // edge b.
        double sx = d.getX() >= 0 ? r : x;
        double ty = d.getY() <= 0 ? y : b;
        Shape front = face(new double[][]{{x, y, z}, {r, y, z}, {r, b, z}, {x, b, z}});
        Shape top = face(new double[][]{{x, ty, z}, {r, ty, z}, {r, ty, back}, {x, ty, back}});
        Shape side = face(new double[][]{{sx, y, z}, {sx, b, z}, {sx, b, back}, {sx, y, back}});
        return new Shape[]{front, top, side};
    }

    /**
     * Front in the colour, top brighter, side darker; then the borders.
     */
    public void draw(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        // The alpha applies to all fills. Paint and composite are restored before the borders,
        // which set their own alpha.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        Shape[] faces = getFaces();
        // A null colour falls back to gray.
        Color c = color == null ? Color.gray : color;
        Color[] colors = {c, c.brighter(), c.darker()};
        // Faces are filled in reverse order (side, top, then front), so the front lies over the
        // others.
        for (int i = faces.length - 1; i >= 0; i--) {
            g2d.setPaint(colors[i]);
            g2d.fill(faces[i]);
        }
        g2d.setPaint(oldPaint);
        g2d.setComposite(oldComposite);
        // Borders are drawn after all fills, so no fill covers an edge.
        for (int i = 0; i < faces.length; i++) {
            ShapeGlyph border = new ShapeGlyph(faces[i]);
            border.setBackground(null);
            border.setBorderColor(borderLineColor);
            border.setBorderStyle(borderLineStyle);
            border.setAlpha(alpha);
            border.draw(g2d);
        }
    }

    public Shape getShape() {
        GeneralPath path = new GeneralPath();
        Shape[] faces = getFaces();
        for (int i = 0; i < faces.length; i++) {
            // The faces are appended unconnected, so the path covers all three.
            path.append(faces[i], false);
        }
        return path;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            // Absent attributes keep the current values, colours included.
            if ("Attr".equals(reader.getTagName())) {
                x = XMLAttrs.d(reader, "x", x);
                y = XMLAttrs.d(reader, "y", y);
                z = XMLAttrs.d(reader, "z", z);
                width = XMLAttrs.d(reader, "width", width);
                height = XMLAttrs.d(reader, "height", height);
                deep = XMLAttrs.d(reader, "deep", deep);
                alpha = XMLAttrs.f(reader, "alpha", alpha);
                borderLineStyle = XMLAttrs.i(reader, "borderStyle", borderLineStyle);
                if (reader.getAttr("color") != null) {
                    color = XMLAttrs.color(reader, "color");
                }
                if (reader.getAttr("borderColor") != null) {
                    borderLineColor = XMLAttrs.color(reader, "borderColor");
                }
            } else if (Projection.XML_TAG.equals(reader.getTagName())) {
                projection = (Projection) reader.readXMLObject(new Projection());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("x", x).attr("y", y).attr("z", z).attr("width", width)
                .attr("height", height).attr("deep", deep).attr("alpha", alpha).attr("borderStyle", borderLineStyle);
        if (color != null) {
            // getRGB includes the alpha byte. A null colour is left out, and reading it back keeps
            // the default gray.
            writer.attr("color", color.getRGB());
        }
        if (borderLineColor != null) {
            writer.attr("borderColor", borderLineColor.getRGB());
        }
        writer.end();
        if (projection != null) {
            projection.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof Cubic)) {
            return false;
        }
        Cubic c = (Cubic) o;
        // Every field is compared, doubles by exact equality.
        return c.x == x && c.y == y && c.z == z && c.width == width && c.height == height && c.deep == deep
                && c.alpha == alpha && c.borderLineStyle == borderLineStyle && Equals.equals(c.color, color)
                && Equals.equals(c.borderLineColor, borderLineColor) && Equals.equals(c.projection, projection);
    }

    public Object clone() throws CloneNotSupportedException {
        // The projection is cloned. Colours are immutable and may be shared.
        Cubic c = (Cubic) super.clone();
        if (projection != null) {
            c.projection = (Projection) projection.clone();
        }
        return c;
    }
}
