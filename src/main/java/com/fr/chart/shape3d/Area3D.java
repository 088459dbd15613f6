/*
 * Draws a 3D area element as its FoldLine3D line plus a filled, bordered front face projected at
 * the element's depth. draw paints the line first, then fills the face in a brighter colour at the
 * element's alpha, restores the graphics state and draws the border. getShape joins the face with
 * the line's shape, and the XML form nests the superclass element inside an Area3D element.
 */
package com.fr.chart.shape3d;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.ShapeGlyph;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * 立体面积
 */
public class Area3D extends FoldLine3D {
    private static final long serialVersionUID = 4316089814981343932L;

    // XML TAG
    public static final String XML_TAG = "Area3D";

    public Area3D() {
        super();
    }

    public Area3D(float x, float y) {
        super(x, y);
    }

    public Area3D(double x, double y) {
        super(x, y);
    }

    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        //绘制线图
        super.draw(g);

        // Composite and paint are saved so that the fill's alpha and colour are put back before
        // the border is drawn and before the caller uses the Graphics again.
        Composite orgcomp = g2.getComposite();

        //以指定透明策略填充区域
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getAlpha()));
        //得到当前着色
        Paint orgpaint = g2.getPaint();
        //以较亮的颜色填充区域
        if (this.color == null) {
            // brighter() cannot be called on null, so a null colour is passed to setPaint
            // unchanged.
            g2.setPaint(this.color);
        } else {
            g2.setPaint(this.color.brighter());
        }

        //绘制区域
        if (this.getFrontArea() != null) {
            g2.fill(this.getFrontArea());
        }

        //以原先的方式着色
        g2.setPaint(orgpaint);
        //以原先的方式透明
        g2.setComposite(orgcomp);

        //绘制边框
        ShapeGlyph sg = new ShapeGlyph(this.getFrontArea());

        // The border outlines the same front face through ShapeGlyph, using the border colour,
        // border style and alpha.
        sg.setBorderColor(this.getBorderLineColor());
        sg.setBorderStyle(this.getBorderLineStyle());
        sg.setAlpha(this.getAlpha());

        sg.draw(g2);
    }

    private GeneralPath getFrontArea() {
        // Each point from getPoint_list is projected using the element's z depth. The path is then
        // closed, so the last point joins back to the first.
        GeneralPath area = new GeneralPath();

        for (int i = 0; i < this.getPoint_list().size(); ++i) {
            Point2D p2 = this.getProjection().projectee(((Point2D) this.getPoint_list().get(i)).getX(),
                    ((Point2D) this.getPoint_list().get(i)).getY(),
                    this.getZ());

            if (i == 0) {
                area.moveTo((float) p2.getX(), (float) p2.getY());
            } else {
                area.lineTo((float) p2.getX(), (float) p2.getY());
            }
        }

        area.closePath();

        return area;
    }

    public Shape getShape() {
        GeneralPath gp = this.getFrontArea();

        // Passing false keeps the line's shape as a separate subpath instead of joining it to the
        // closed face.
        gp.append(super.getShape(), false);

        return gp;
    }

    /**
     * 读取XML
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Only a child element tagged with FoldLine3D.XML_TAG is read, and its content goes to
        // FoldLine3D's readXML through Area3D.super. Any other tag is ignored.
        if (reader.isChildNode() && FoldLine3D.XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    Area3D.super.readXML(reader);
                }
            });
        }
    }

    /**
     * 输出XML
     * @param writer XMLWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The Area3D element wraps the parent's output; readXML reads the parent's element inside it.
        writer.startTAG(Area3D.XML_TAG);
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof Area3D)) {
        	return false;
        }

        // Area3D compares no fields of its own, so two Area3D objects are equal exactly when
        // FoldLine3D.equals says so.
        if(!super.equals((Area3D) o)){
        	return false;
        }

        return true;
    }

}
