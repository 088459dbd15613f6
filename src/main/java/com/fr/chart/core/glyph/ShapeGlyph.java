package com.fr.chart.core.glyph;

import com.fr.base.background.Background;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.GeneralInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.StringTokenizer;

/**
 * A shape filled with a background and outlined with a border.
 */
public class ShapeGlyph extends SoloGlyph {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ShapeGlyph";

    private Shape shape;
    private GeneralInfo info = new GeneralInfo();

    public ShapeGlyph() {
    }

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setBackground(Background background) {
        info.setBackground(background);
    }

    public Background getBackground() {
        return info.getBackground();
    }

    public void setBorderStyle(int style) {
        info.setBorderStyle(style);
    }

    public int getBorderStyle() {
        return info.getBorderStyle();
    }

    public void setBorderColor(Color color) {
        info.setBorderColor(color);
    }

    public Color getBorderColor() {
        return info.getBorderColor();
    }

    public void setAlpha(float alpha) {
        info.setAlpha(alpha);
    }

    public float getAlpha() {
        return info.getAlpha();
    }

    public void draw(Graphics g) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        // Unlike RectangleGlyph, the alpha here covers both the fill and the border.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, info.getAlpha()));
        if (info.getBackground() != null) {
            info.getBackground().paint(g2d, shape);
        }
        if (info.getBorderStyle() != 0 && info.getBorderColor() != null) {
            g2d.setPaint(info.getBorderColor());
            // The border is drawn after the fill so it stays on top.
            GraphHelper.draw(g2d, shape, info.getBorderStyle());
        }
        // The composite and paint are restored for later glyphs.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    /**
     * Path of a shape as text: segments "M x y", "L x y", "Q x1 y1 x y", "C x1 y1 x2 y2 x y", "Z".
     */
    public static String shape2String(Shape shape) {
        StringBuffer sb = new StringBuffer();
        double[] c = new double[6];
        // The shape must not be null; callers check first. A null transform gives untransformed
        // coordinates.
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            int n = 0;
            switch (type) {
                // The letter is followed by as many coordinates as the segment uses: 2, 4 or 6.
                case PathIterator.SEG_MOVETO: sb.append('M'); n = 2; break;
                case PathIterator.SEG_LINETO: sb.append('L'); n = 2; break;
                case PathIterator.SEG_QUADTO: sb.append('Q'); n = 4; break;
                case PathIterator.SEG_CUBICTO: sb.append('C'); n = 6; break;
                // Only SEG_CLOSE is left, and it has no coordinates.
                default: sb.append('Z');
            }
            for (int i = 0; i < n; i++) {
                sb.append(' ').append(c[i]);
            }
            sb.append(' ');
        }
        // The trailing space is trimmed. A line from (0,0) to (1,0) gives "M 0.0 0.0 L 1.0 0.0".
        return sb.toString().trim();
    }

    public static Path2D string2Shape(String s) {
        // The winding rule is not part of the text, so read paths get Path2D's default non-zero
        // rule.
        Path2D gp = new Path2D.Double();
        StringTokenizer st = new StringTokenizer(s);
        // Unknown tokens are skipped. A letter without enough numbers throws
        // NoSuchElementException, and a bad number throws NumberFormatException.
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if ("M".equals(t)) {
                // Java evaluates arguments left to right, so the f(st) calls consume the
                // coordinates in written order.
                gp.moveTo(f(st), f(st));
            } else if ("L".equals(t)) {
                gp.lineTo(f(st), f(st));
            } else if ("Q".equals(t)) {
                gp.quadTo(f(st), f(st), f(st), f(st));
            } else if ("C".equals(t)) {
                gp.curveTo(f(st), f(st), f(st), f(st), f(st), f(st));
            } else if ("Z".equals(t)) {
                gp.closePath();
            }
        }
        return gp;
    }

    private static double f(StringTokenizer st) {
        return Double.parseDouble(st.nextToken());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (GeneralInfo.XML_TAG.equals(tag)) {
                info = (GeneralInfo) reader.readXMLObject(new GeneralInfo());
            } else if ("Shape".equals(tag)) {
                String path = reader.getAttr("path");
                if (path != null) {
                    // Without a path attribute the current shape is kept.
                    shape = string2Shape(path);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // GI is written before Shape inside the ShapeGlyph element.
        info.writeXML(writer);
        if (shape != null) {
            writer.startTAG("Shape").attr("path", shape2String(shape)).end();
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ShapeGlyph)) {
            return false;
        }
        ShapeGlyph sg = (ShapeGlyph) o;
        if (!Equals.equals(sg.info, info)) {
            return false;
        }
        if (sg.shape == null || shape == null) {
            // A null shape equals only another null shape.
            return sg.shape == shape;
        }
        // Shapes are compared by their text form, so equal segments mean equal shapes.
        return shape2String(sg.shape).equals(shape2String(shape));
    }

    public Object clone() throws CloneNotSupportedException {
        ShapeGlyph sg = (ShapeGlyph) super.clone();
        // The info is copied so style changes on the clone stay local.
        sg.info = (GeneralInfo) info.clone();
        return sg;
    }
}
