/*
 * Draws a value axis in a 3D chart by passing the parent's flat axis drawing through the
 * projection held by a Cubic. Points the parent computes on the 2D axis are projected at depth 0.
 * Each grid line becomes two segments: one running back through the depth, and one lying on the
 * rear plane. The Cubic supplies both the projection and the depth, so it must be set by the
 * constructor, the setter or readXML before any drawing or projecting.
 */
package com.fr.chart.core.glyph;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;
import com.fr.chart.shape3d.Cubic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * 数值轴图元
 */
public class ValueAxis3DGlyph extends ValueAxisGlyph implements Object3D {
	private static final long serialVersionUID = 2591219447504904644L;
	/**
	 * Source of the projection and of the depth (getDeep) used for every projected point;
	 * getProjection and setProjection both go through it.
	 */
	private Cubic cubic;

	public ValueAxis3DGlyph(){
      
    }
    public ValueAxis3DGlyph(ValueAxis axis, Cubic cubic)
    {
        super(axis);
        this.cubic = cubic;
    }

    /**
     * 绘制图元
     * @param g 画笔
     */
    public void draw(Graphics g)
    {
    	Graphics2D g2d = (Graphics2D)g;
    	// Moves the graphics origin to the projected corner of the bounds so the parent can draw
    	// in axis-local coordinates. The reverse translate at the end restores the caller's
    	// transform, so the two calls must stay paired.
    	Point2D point = getProjection().projectee(getBounds().getX(), getBounds().getY(), 0);
    	g2d.translate(point.getX(), point.getY());
        drawAxisGrid(g);
        drawAxisLine(g);
        drawAxisTitle(g);
        g2d.translate(-point.getX(), -point.getY());
    }

    /**
     * Puts the axis line, ticks and labels on the front face, at depth 0.
     */
    protected Point2D getPoint2DForSelf(double value) {
        Point2D point = getPoint2D(value);
        return getProjection().projectee(point.getX(), point.getY(), 0);
    }
    
    /**
     * Returns a depth segment from the front point (z 0) to the back point (z -deep), then a grid
     * segment of getAxisGridLength on the back plane. Positions 2 and 4 lay values along y, so
     * their grid runs along x (+x for 2, -x for 4); other positions run it along y (+y for 1, -y
     * otherwise).
     */
    protected Line2D[] getGridLine(double value){
    	Point2D point = getPoint2D(value);
    	Point2D p1 = getProjection().projectee(point.getX(), point.getY(), 0);
    	Point2D p2 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
    	Line2D.Double depth =  new Line2D.Double(p1,p2);
    	Point2D p3;
    	Point2D p4;
    	if (getAxis().getPosition() == 2) {
    		p3 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
    		p4 = getProjection().projectee(point.getX() + getAxisGridLength(), point.getY(), -cubic.getDeep());
        } else if (getAxis().getPosition() == 4) {
        	p3 = getProjection().projectee(point.getX() - getAxisGridLength(), point.getY(), -cubic.getDeep());
        	p4 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
        } else if (getAxis().getPosition() == 1) {
        	p3 = getProjection().projectee(point.getX(), point.getY() + getAxisGridLength(), -cubic.getDeep());
        	p4 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
        } else {
        	p3 = getProjection().projectee(point.getX(), point.getY() - getAxisGridLength(), -cubic.getDeep());
        	p4 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
        }
        Line2D.Double grid = new Line2D.Double(p3,p4);
    	return new Line2D[]{depth,grid};
    }


    public void setCubic(Cubic cubic){
        this.cubic = cubic;
    }

    public Cubic getCubic(){
        return cubic;
    }

    public Projection getProjection(){
        return cubic.getProjection();        
    }

    public void setProjection(Projection projection){
        this.cubic.setProjection(projection);
    }
    
    /**
     * 读取XML.
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // The parent reads its own tags first; a Cubic child node is then read into a fresh Cubic.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("Cubic")) {
                setCubic((Cubic) reader.readXMLObject(new Cubic()));
            }
        }
    }

    /**
     * 输出XML
     * @param writer XML输出型
     */
    public void writeXML(XMLPrintWriter writer) {
    	// Nests the parent's ValueAxisGlyph element inside this element, with the Cubic, when
    	// present, written after it.
    	writer.startTAG("ValueAxis3DGlyph");
        super.writeXML(writer);
        if(this.getCubic() != null) {
        	this.getCubic().writeXML(writer);
        }
        writer.end();
    }

    /**
     * 判断对象相等
     * @param ob 另一个对象
     * @return 是否
     */
    public boolean equals(Object ob) {
        // Equal only when the parent state matches and both cubics are null or equal.
        if (!(ob instanceof ValueAxis3DGlyph)) {
            return false;
        }
        ValueAxis3DGlyph vag = (ValueAxis3DGlyph) ob;
        if (!super.equals(vag))
            return false;
        if (vag.getCubic() != null) {
        	if (!vag.getCubic().equals(getCubic())){
        		return false;
        	}
        } else if (getCubic() != null) {
        	return false;
        }
        return true;
    }
}
