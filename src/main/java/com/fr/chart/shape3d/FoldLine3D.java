/*
 * Extrudes a 2D polyline into a 3D ribbon. Each pair of neighbouring points in point_list becomes
 * one quadrilateral face that runs from depth z back to z minus deep, and the shared Projection
 * maps every corner to screen coordinates. Points are built with moveTo, lineTo and closePath.
 * draw fills every face in the fill colour at the given alpha and outlines each face with a
 * ShapeGlyph, while getShape merges the same faces into one path. readXML and writeXML persist the
 * attributes, projection and points, and equals compares all of them field by field.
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
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class FoldLine3D extends SoloGlyph implements Object3D {
    private  static  final long  serialVersionUID = -5271643180557390028L;

    public static final String XML_TAG = "FoldLine3D";

    /**
     * Front depth of the ribbon; every face reaches from here back to z - deep.
     */
    private float z = 0.0f;
    /**
     * Extrusion depth subtracted from z to place the back edge, so by default the back edge sits
     * at z - 60.
     */
    private float deep = 60.0f;
    private Projection projection = new Projection();
    /**
     * Point2D entries in path order; each adjacent pair becomes one face, so n points give n - 1
     * faces.
     */
    private List point_list = new ArrayList();
    protected Color color = Color.BLUE;
    private Color borderLineColor = Color.gray;
    private int borderLineStyle = 0;
    /**
     * Opacity used both for the fill composite and for each outline glyph; 1.0 is fully opaque.
     */
    private float alpha = 1.0f;

    public FoldLine3D(){
    }

    public FoldLine3D(float z, float deep){
        setZ(z);
        setDeep(deep);
    }

    public FoldLine3D(double z, double deep){
        setZ((float)z);
        setDeep((float)deep);
    }

    /**
     * Starts a new polyline by discarding every stored point, so any earlier path in the same list
     * is lost, including one in a list passed in through setPoint_list.
     */
    public  void  moveTo(float x, float y){
        getPoint_list().clear();
        getPoint_list().add(new Point2D.Float(x, y));
    }

    public void lineTo(float x, float y) {
        getPoint_list().add(new Point2D.Float(x, y));
    }

    /**
     * Appends the same first Point2D object again, which adds a face from the last point back to
     * the start. For example, three points become four and yield three faces instead of two. Does
     * nothing on an empty list.
     */
    public void closePath() {
        if (getPoint_list().size() > 0)
            getPoint_list().add(getPoint_list().get(0));
    }

    /**
     * Fills all faces first, then restores the caller's paint and composite before drawing
     * outlines, so the outlines get their alpha through ShapeGlyph rather than the fill composite;
     * the cast requires a Graphics2D.
     */
    public void draw(Graphics graphics) {
        Graphics2D g2d = (Graphics2D) graphics;
        Composite comp = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(getColor());
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
        GeneralPath[] gps = getGeneralPaths();

        for (int i = 0; i < gps.length; i++) {
            g2d.fill(gps[i]);
        }

        g2d.setPaint(oldPaint);
        g2d.setComposite(comp);
        for (int i = 0; i < gps.length; i++) {
            ShapeGlyph shape = new ShapeGlyph(gps[i]);
            shape.setBorderColor(getBorderLineColor());
            shape.setBorderStyle(getBorderLineStyle());
            shape.setAlpha(getAlpha());
            shape.draw(g2d);
        }
    }

    /**
     * Builds one closed quadrilateral per adjacent point pair, walked front A, front B, back B,
     * back A. With z = 0, deep = 60 and points (0,0),(10,5), the face joins projectee(0,0,0),
     * projectee(10,5,0), projectee(10,5,-60) and projectee(0,0,-60). Fewer than two points give an
     * empty array, and draw then paints nothing.
     */
    private GeneralPath[] getGeneralPaths() {
        List list = new ArrayList();
        for (int i = 0; i < (getPoint_list().size() - 1); i++) {
            double ax = ((Point2D) getPoint_list().get(i)).getX();
            double ay = ((Point2D) getPoint_list().get(i)).getY();
            double bx = ((Point2D) getPoint_list().get(i + 1)).getX();
            double by = ((Point2D) getPoint_list().get(i + 1)).getY();
            Point2D A_front = getProjection().projectee(ax, ay, getZ());
            Point2D B_front = getProjection().projectee(bx, by, getZ());
            Point2D B_back = getProjection().projectee(bx, by, getZ() - getDeep());
            Point2D A_back = getProjection().projectee(ax, ay, getZ() - getDeep());

            GeneralPath gp = new GeneralPath();
            gp.moveTo((float) A_front.getX(),(float) A_front.getY());
            gp.lineTo((float) B_front.getX(),(float) B_front.getY());
            gp.lineTo((float) B_back.getX(), (float)B_back.getY());
            gp.lineTo((float) A_back.getX(), (float)A_back.getY());
            gp.closePath();
            list.add(gp);
        }

        return (GeneralPath[])list.toArray(new GeneralPath[list.size()]);
    }

    /**
     * Appends every face with connect set to false, so the result holds separate closed
     * quadrilaterals rather than one joined outline; it is empty when there are fewer than two
     * points.
     */
    public Shape getShape() {
        GeneralPath path = new GeneralPath();
        GeneralPath[] gps = getGeneralPaths();

        for (int i = 0; i < gps.length; i++) {
            path.append(gps[i], false);
        }

        return path;
    }

    //颜色设置
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * 返回颜色
     * @return 颜色
     */
    public Color getColor() {
        return this.color;
    }

    /*
     * 不透明度设置
     */
    public void setAlpha(float v) {
        alpha = v;
    }

    public float getAlpha() {
        return alpha;
    }

    //深度坐标设置
    public void setZ(float z) {
        this.z = z;
    }

    public float getZ() {
        return this.z;
    }

    //投影属性设置
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return this.projection;
    }

    //深度设置
    public void setDeep(float deep) {
        this.deep = deep;
    }

    public float getDeep() {
        return this.deep;
    }

    //边框线类型
    public void setBorderLineStyle(int i) {
        borderLineStyle = i;
    }

    public int getBorderLineStyle() {
        return borderLineStyle;
    }

    //边框线颜色
    public void setBorderLineColor(Color c) {
        borderLineColor = c;
    }

    public Color getBorderLineColor() {
        return borderLineColor;
    }

    //列表
    public void setPoint_list(List point_list) {
        // Keeps the given list itself rather than a copy, so later moveTo and lineTo calls change
        // the caller's list.
        this.point_list = point_list;
    }

    public List getPoint_list() {
        return point_list;
    }

    /**
     * Handles one child element per call. Attr sets only the attributes that are present, and
     * Projection replaces the current projection. PointList appends each Point to the existing
     * list without clearing it, so points already held stay in front of the ones read.
     */
    public void readXML(XMLableReader reader)
    {
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if(tagName.equals("Attr")){
                String z = reader.getAttr("z");
                if(z != null)
                    this.setZ(Float.valueOf(z).floatValue());
                String deep = reader.getAttr("deep");
                if(deep != null)
                    this.setDeep(Float.valueOf(deep).floatValue());
                String alpha = reader.getAttr("alpha");
                if(alpha != null)
                    this.setAlpha(Float.valueOf(alpha).floatValue());
                String borLineColor = reader.getAttr("borderLineColor");
                // Colours are stored as the signed ARGB int from getRGB and rebuilt with their
                // alpha kept; for example, opaque blue is written as -16776961 and read back with
                // alpha 255.
                if(borLineColor != null)
                    this.setBorderLineColor(new Color(Integer.parseInt(borLineColor), true));
                String borLineStyle = reader.getAttr("borderLineStyle");
                if(borLineStyle != null)
                    this.setBorderLineStyle(Integer.parseInt(borLineStyle));
                String color = reader.getAttr("color");
                if(color != null)
                    this.setColor(new Color(Integer.parseInt(color), true));
            }
            else if(tagName.equals("Projection")){
                this.projection = (Projection)reader.readXMLObject(new Projection());
            }
            else if(tagName.equals("PointList")){
                reader.readXMLObject(new XMLReadable(){
                    public void readXML(XMLableReader reader)
                    {
                        if(reader.isChildNode()){
                            String tagName = reader.getTagName();
                            if(tagName.equals("Point")){
                                String x = reader.getAttr("x");
                                String y = reader.getAttr("y");
                                Point2D.Float point = new Point2D.Float(Float.valueOf(x).floatValue(), Float.valueOf(y).floatValue());
                                FoldLine3D.this.point_list.add(point);
                            }
                        }
                    }
                });
            }
        }
    }

    //XML输出
    public void writeXML(XMLPrintWriter writer)
    {
        // Writes Attr first, then the projection if one is set, then PointList only when at least
        // one point exists, all inside one FoldLine3D element; an empty list writes no PointList,
        // so reading it back adds no points.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("z", getZ()).attr("deep", getDeep()).attr("alpha", getAlpha()).attr("borderLineColor", getBorderLineColor().getRGB()).attr("borderLineStyle", getBorderLineStyle()).attr("color", getColor().getRGB()).end();
        if(getProjection() !=  null)
            getProjection().writeXML(writer);
        if(point_list != null && point_list.size() > 0){
            writer.startTAG("PointList");
            for(int i=0; i<point_list.size(); i++){
                Point2D p = (Point2D)getPoint_list().get(i);
                writer.startTAG("Point").attr("x", p.getX()).attr("y", p.getY()).end();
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
        // Compares the scalar attributes with exact float and int equality, then the projection
        // and both colours with Equals.equals, then the points pairwise in order, so the same
        // points in a different order are unequal.
        if(!(obj instanceof FoldLine3D)){
            return false;
        }
        FoldLine3D fl3d = (FoldLine3D)obj;
        if (fl3d.getZ() != getZ()) {
            return false;
        }
        if(fl3d.getAlpha() != getAlpha()){
            return false;
        }
        if(fl3d.getBorderLineStyle() != getBorderLineStyle()){
            return false;
        }
        if(fl3d.getDeep() != getDeep()){
            return false;
        }
        if(! Equals.equals(fl3d.getProjection(), getProjection())){
            return false;
        }
        if(! Equals.equals(fl3d.getBorderLineColor(), getBorderLineColor())){
            return false;
        }
        if(! Equals.equals(fl3d.getColor(), getColor())){
            return false;
        }
        if(fl3d.getPoint_list().size() != getPoint_list().size()){
            return false;
        }
        for(int i=0; i<fl3d.getPoint_list().size(); i++){
            if(! Equals.equals(fl3d.getPoint_list().get(i), getPoint_list().get(i))){
                return false;
            }
        }
        return true;
    }

}
