/*
 * Draws a 3D pie as a set of Cylinder slices that share one alpha value. draw fills the parts of
 * every slice in a fixed layer order: bottoms, backs, start and end sides sorted together, fronts,
 * then tops. Each later layer paints over the earlier ones, and the method finishes with an
 * outline of each slice's whole shape. Slices are added with addCylinder and kept in insertion
 * order, which getShape, writeXML and equals all follow. readXML and writeXML persist the alpha,
 * projection and slice list.
 */
package com.fr.chart.shape3d;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Pie3D extends SoloGlyph implements Object3D {
    private  static  final long  serialVersionUID = 4123668892673753116L;

    public static final String XML_TAG = "Pie3D";

    /**
     * Opacity applied through the composite to every fill and passed to each outline glyph; it
     * starts at half opacity.
     */
    private float alpha = 0.5f;
    private Projection projection = new Projection();
    /**
     * Cylinder objects in insertion order; a slice's position here is the index getCylinder takes.
     */
    private List cylinderList = new ArrayList();

    public Pie3D() {
    }

    /**
     * The composite set here stays in effect for every fill and outline; it is restored together
     * with the paint only at the end, so the caller's graphics state is unchanged afterwards.
     */
    public void draw(Graphics graphics) {
        Graphics2D g2d = (Graphics2D) graphics;
        Composite comp = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
        for (int i = 0; i < getCylinderCount(); i++) {
            Cylinder cy = getCylinder(i);
            Color color = cy.getColor();
            if (color != null) {
                // Bottoms, backs and sides use a darker shade of the slice colour, fronts keep the
                // plain colour and tops use a brighter one.
                g2d.setColor(color.darker());
            }
            else g2d.setColor(color);
            g2d.fill(cy.bottom());
            // Puts the caller's paint back after each fill, before the next slice sets its own
            // colour.
            g2d.setPaint(oldPaint);
        }

        for (int i = 0; i < getCylinderCount(); i++) {
            Cylinder cy = getCylinder(i);
            Color color = cy.getColor();
            if (color != null) {
                g2d.setColor(color.darker());
            }
            else g2d.setColor(color);
            g2d.fill(cy.back());
            g2d.setPaint(oldPaint);
        }

        // Holds two entries per slice, its start side at 2i and its end side at 2i + 1, so the
        // sides of different slices can be ordered against each other instead of slice by slice.
        Cylinder.CylinderSide[] css = new Cylinder.CylinderSide[getCylinderCount() * 2];
        for (int i = 0; i < getCylinderCount(); i++) {
            css[2 * i] = new Cylinder.CylinderSide(getCylinder(i), true);//在初始化数组中，先放起始边
            css[2 * i + 1] = new Cylinder.CylinderSide(getCylinder(i), false);//在初始化数组中，后放结束边
        }

        // The order comes from CylinderSide's own comparison; the loop below fills in that order,
        // so a side later in the array paints over earlier ones.
        Arrays.sort(css);

        for (int i = 0; i < css.length; i++) {
            Cylinder cy = css[i].cylinder;
            Color color = cy.getColor();
            if (color != null) {
                g2d.setColor(color.darker());
            }
            else g2d.setColor(color);
            // isStart picks which of the slice's two flat sides this entry fills.
            if (css[i].isStart) g2d.fill(cy.getStartSide());
            else g2d.fill(cy.getEndSide());
            g2d.setPaint(oldPaint);
        }

        for(int i=0; i<getCylinderCount(); i++){
            Cylinder cy = getCylinder(i);
            g2d.setColor(cy.getColor());
            g2d.fill(cy.front());
            g2d.setPaint(oldPaint);
        }

        for (int i = 0; i < getCylinderCount(); i++) {
            Cylinder cy = getCylinder(i);
            Color color = cy.getColor();
            if (color != null) {
                g2d.setColor(color.brighter());
            }
            else g2d.setColor(color);
            g2d.fill(cy.top());
            g2d.setPaint(oldPaint);
        }

        for (int i = 0; i < getCylinderCount(); i++) {
            Cylinder cy = getCylinder(i);
            // Outlines each slice's whole shape last so the borders lie on top of all fills; the
            // glyph's alpha comes from this pie, not from the slice.
            ShapeGlyph shape = new ShapeGlyph(cy.getShape());
            shape.setBorderColor(cy.getBorderLineColor());
            shape.setBorderStyle(cy.getBorderLineStyle());
            shape.setAlpha(getAlpha());
            shape.draw(g2d);
        }

        g2d.setComposite(comp);
        g2d.setPaint(oldPaint);
    }

    public Shape getShape(){
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < getCylinderCount(); i++) {
            // Appends each slice's shape unconnected, giving one path of separate outlines; the
            // path is empty when there are no slices.
            path.append(getCylinder(i).getShape(), false);
        }
        return path;
    }

    public void addCylinder(Cylinder cylinder){
        cylinderList.add(cylinder);
    }

    public Cylinder getCylinder(int i){
        // Throws IndexOutOfBoundsException when i is outside 0 to getCylinderCount() - 1.
        return (Cylinder)cylinderList.get(i);
    }

    public int getCylinderCount(){
        return cylinderList.size();
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Alpha sets the opacity only when its value attribute exists, and Projection replaces the
     * current projection. List reads each child tagged Cyliner into a new Cylinder and appends it
     * after any slices already held.
     */
    public void readXML(XMLableReader reader){
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if(tagName.equals("Alpha")){
                String alphavalue = reader.getAttr("value");
                if(alphavalue != null)
                    setAlpha(Float.valueOf(alphavalue).floatValue());
            }
            else if(tagName.equals("Projection")){
                setProjection((Projection)reader.readXMLObject(new Projection()));
            }
            else if(tagName.equals("List")){
                reader.readXMLObject(new XMLReadable(){
                    public void readXML(XMLableReader reader)
                    {
                        if(reader.getTagName().equals("Cyliner")){
                            addCylinder((Cylinder)reader.readXMLObject(new Cylinder()));
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer){
        // Writes Alpha, then the projection if one is set, then a List holding each slice's own
        // XML, but only when at least one slice exists.
        writer.startTAG(XML_TAG);
        writer.startTAG("Alpha").attr("value", getAlpha()).end();
        if(projection != null)
            projection.writeXML(writer);
        if(cylinderList != null && cylinderList.size() > 0){
            writer.startTAG("List");
            for(int i=0; i<cylinderList.size(); i++){
                getCylinder(i).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * 所有元素比较值
     * @param obj 需要比较的obj
     * @return 相同返回true 不同返回false
     */
    public boolean equals(Object obj) {
        // Equal only with the same alpha and projection and the same slices in the same order,
        // each slice compared with Equals.equals.
        if(!(obj instanceof Pie3D)){
            return false;
        }
        Pie3D pie3d = (Pie3D)obj;
        if(pie3d.getAlpha() != getAlpha()){
            return false;
        }
        if(! Equals.equals(pie3d.getProjection(), getProjection())){
            return false;
        }
        if(pie3d.getCylinderCount() != getCylinderCount()){
            return false;
        }
        for(int i=0; i<pie3d.getCylinderCount(); i++){
            if(! Equals.equals(pie3d.getCylinder(i), getCylinder(i))){
                return false;
            }
        }
        return true;
    }
}
