/*
 * Draws a radar chart's value axis: one spoke per category radiating from the centre of its
 * bounds, polygonal grid rings, tick marks and value labels. init sets the bounds, category count,
 * centre, diameter, angle step and axis length. initMinMaxValue then fixes the value range, using
 * RadarAxis custom values where set, and calls calculateUnit to derive pixels per value and the
 * tick steps. Both must run before drawing. getPoint2D maps a category and value to a point, and
 * every spoke, ring, tick and label is built from it.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;

public class RadarAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = -2702639014404531055L;
    public static final String XML_TAG = "RadarAxisGlyph";
    /**
     * Value range of the axis. minValue also serves as the cross value, so it sits at the centre.
     */
    private double             minValue   = 0.0;
    private double             maxValue   = 0.0;
    /**
     * The smaller side of the bounds, so the circle fits. Half of it becomes the axis length.
     */
    private double             D          = 0.0; // 直径
    /**
     * Angle between adjacent spokes, in radians.
     */
    private double             radian     =  0.0;// 角度
    /**
     * Number of spokes and number of sides of each grid ring.
     */
    private int                categoryCount;

    /**
     * getAxis returns this field, and setAxis only accepts a RadarAxis. initMinMaxValue and the
     * drawing code read it, so it must be set first.
     */
    private RadarAxis radarAxis;

    public RadarAxisGlyph() {
    }

    /**
     * RadarAxisGlyph.
     * 
     * @param axis
     *            axis
     */
    public RadarAxisGlyph(RadarAxis axis) {
        super(axis);
    }

    /**
     * 初始化雷达轴.
     * @param data 数据
     * @param rect 矩形
     */
    public void init(ChartData data, Rectangle2D rect) {
        setBounds(rect);
        
        // 设置原点, 它是圆的最中心.
        setCategoryCount(data.getCategoryLabelCount());
        // The origin is relative to the bounds. A 400x300 rect gives origin (200,150), D = 300 and
        // axis length 150.
        setOrigin(new Point2D.Double(rect.getWidth() / 2, rect.getHeight() / 2));
        // 设置直径lengh
        setD(Math.min(rect.getWidth(), rect.getHeight()));
        // 360.0 / count is floating-point division, so the step need not be a whole number of
        // degrees; 6 categories give 60° = π/3. A count of zero gives an infinite step.
        setRadian(Math.toRadians(360.0 / this.getCategoryCount())); 
        setAxisLength(getD() / 2);
    }

    /**
     * 初始化最大值最小值.
     */
    public void initMinMaxValue(double min,double max) {
        // A custom minimum or maximum on the RadarAxis overrides the value passed in.
        if(radarAxis.isCustomMinValue()){
            this.minValue = radarAxis.getMinValue();        
        } else{
            minValue=min;
        }
        if(radarAxis.isCustomMaxValue()){
            this.maxValue = radarAxis.getMaxValue();
        } else{
            maxValue=max;
        }
        // Runs after both ends are fixed, because unitLen depends on the range.
        calculateUnit();
    }

    public Axis getAxis() {
        return radarAxis;
    }

    public void setAxis(Axis axis) {
    	if(!(axis instanceof RadarAxis)){
    		// A null axis also fails the instanceof test and is rejected here.
    		throw new IllegalArgumentException();
    	}
        this.radarAxis = (RadarAxis)axis;
    }

    /**
     * 设置最小值.
     * @param min min
     */
    public void setMinValue(double min) {
      
            // The unit fields are not recomputed here; calculateUnit must be called afterwards.
            this.minValue = min;
        
        
    }
    
    public double getMinValue() {
        return minValue;
    }

    /**
     * 设置最大值.
     * @param max max
     */
    public void setMaxValue(double max) {
      
            this.maxValue = max;
        
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * 设计要显示的类别数量.
     * @param categoryCount categoryCount
     */
    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public int getCategoryCount() {
        return this.categoryCount;
    }

    public void setD(double D) {
        this.D = D;
    }

    public double getD() {
        return this.D;
    }

    public void setRadian(double radian) {
        this.radian = radian;
    }

    public double getRadian() {
        return this.radian;
    }

    public void calculateUnit() {
        // Gives pixels per value unit. Axis length 150 over range 0..100 gives 1.5. Equal min and
        // max divide by zero and give an infinite unitLen.
        this.unitLen = this.axisLength / (getMaxValue() - getMinValue());
        unit = Axis.calculateIncrement(getMinValue(), getMaxValue());
        // Five minor steps per major step.
        smallunit = unit / 5;
    }

    /**
     * getPoint2D.
     * @param i 类别的index
     * @param x x
     * @return point2D
     */
    public Point2D getPoint2D(int i, double x) {
        // 因为每一次都是按己的原点进行的值的添加, 所以这里应该也是要把这个起点给补上.
        // 距离原点的距离=长度*unitLen(1刻度值的长度)
        x=x-getCrossValue();
        // The angle starts at π/2, so category 0 points straight up. y is subtracted because
        // screen y grows downward, which places later categories counter-clockwise. Example:
        // origin (200,150), unitLen 1.5, min 0, value 100, i = 0 gives about (200, 0).
        return new Point2D.Double(this.origin.getX() + Math.cos(this.radian
            * i + Math.PI / 2)
            * x * this.unitLen, this.origin.getY() - Math.sin(this.radian
            * i + Math.PI / 2)
            * x * this.unitLen);
    }

    /**
     * 画雷达网格.
     * @param g g
     */
    protected void drawAxisGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;

        // 次分隔区在底下.
        if (getAxis().getSecondGridStyle() != 0
                && this.smallunit > 0) {
            Stroke oldstroke = g2d.getStroke();
            Paint oldpaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getAxis().getSecondGridStyle()));
            g2d.setPaint(getAxis().getSecondGridColor());
            // Rings run from the minimum up to, but not including, the maximum.
            for (double i = getCrossValue(); i < getMaxValue(); i += this.smallunit) {
                Line2D[] line = getGridLine(i);
                for (int j = 0; j < line.length; j++) {
                    g2d.draw(line[j]);
                }
            }
            // Paint and stroke are restored so later drawing is unaffected.
            g2d.setPaint(oldpaint);
            g2d.setStroke(oldstroke);
        }

        if (getAxis().getMainGridStyle() != 0 && this.unit > 0) {
            Stroke oldstroke = g2d.getStroke();
            Paint oldpaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
            g2d.setPaint(getAxis().getMainGridColor());
            for (double i = getCrossValue(); i < getMaxValue(); i += this.unit) {
                Line2D[] line = getGridLine(i);
                for (int j = 0; j < line.length; j++) {
                    g2d.draw(line[j]);
                }
            }
            g2d.setPaint(oldpaint);
            g2d.setStroke(oldstroke);
        }
    }

    protected Line2D[] getGridLine(double val) {
        // With zero categories the array is empty and no ring is drawn.
        Line2D[] line = new Line2D[getCategoryCount()];
        for (int i = 0; i < getCategoryCount(); i++) {
            // Joins spoke i to spoke i+1 at the same value. For the last spoke, i+1 equals the
            // count, whose angle is a full turn past spoke 0, which closes the polygon.
            line[i] = new Line2D.Double(getPoint2D(i, val), getPoint2D(i + 1,
                val));
        }
        return line;
    }

    /**
     * drawAxisLine.
     * 
     * @param g
     *            g
     */
    protected void drawAxisLine(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Paint oldpaint = g2d.getPaint();
        // The line colour stays set through drawTicks below, so the ticks use it too, and it is
        // restored only afterwards.
        g2d.setPaint(getAxis().getLineColor());
        Line2D[] line = getAxisLines();
        for (int i = 0; i < line.length; i++) {
            GraphHelper
                    .draw(g2d, line[i], getAxis().getLineStyle());
        }
        // 绘制刻度线和标签.

        drawTicks(g2d);
        g2d.setPaint(oldpaint);
    }
    
    /**
     * Major ticks are drawn on every spoke from the minimum to the maximum inclusive. A
     * labelNumber of -1 means no limit; otherwise only the first labelNumber values get ticks.
     * Labels are drawn on spoke 0 only.
     */
    public void drawTicks(Graphics g) {
        // 画刻度线.
        // 主单位标签
        for (int i = 0; i < getCategoryCount(); i++) {
            int number = 0;
            int labelNumber = getAxis().getLabelNumber();
            for (double val = getCrossValue(); val <= getMaxValue(); val += this.unit) {
                if (labelNumber == -1 || labelNumber > number) {
                    GraphHelper.draw(g, getTickLine(i, val,
                        radarAxis.getTickLength(), radarAxis.getTickMarkType()));
                    if (i == 0) {
                        drawBGLabel(g, i, val, number);
                    }

                number++;
                }
            }
        }
        // 次单位刻度线
        for (int j = 0; j < getCategoryCount(); j++) {
            for (double val = getCrossValue(); val <= getMaxValue(); val += this.smallunit) {
                // Skips only the minor tick exactly five minor steps above the minimum, which
                // falls on the first major tick.
                if ((val - getCrossValue()) / this.smallunit != 5) {
                    GraphHelper.draw(g, getTickLine(j, val,
                        radarAxis.getSecTickLength(), radarAxis.getSecTickMarkType()));
                }
            }
        }
    }

    /**
     * draw label line.
     * 
     * @param i
     *            类别的index
     * @param val
     *            值
     * @param tickLength
     *            刻度线长度
     * @param tickMarkType
     *            刻度线类型
     * @return label line.
     */
    protected Line2D getTickLine(int i, double val, int tickLength,int tickMarkType) {
        // The tick runs along angle i*radian, a quarter turn from the spoke direction, so it
        // crosses the spoke. A tickLength of 6 reaches 3 px on each side.
        Point2D p = getPoint2D(i, val);
        Point2D.Double p1 = new Point2D.Double(p.getX() - tickLength / 2.0
            * Math.cos(i * this.radian), p.getY() + tickLength / 2.0
            * Math.sin(i * this.radian));
        Point2D.Double p2 = new Point2D.Double(p.getX() + tickLength / 2.0
            * Math.cos(i * this.radian), p.getY() - tickLength / 2.0
            * Math.sin(i * this.radian));

        // Type 3 draws both halves, type 1 the p1 half and type 2 the p2 half. Any other type
        // gives a zero-length line at the point.
        if (tickMarkType == 3) {
            return new Line2D.Double(p1, p2);
        } else if (tickMarkType == 1) {
            return new Line2D.Double(p1, p);
        } else if (tickMarkType == 2) {
            return new Line2D.Double(p, p2);
        } else {
            return new Line2D.Double(p, p);
        }
    }

    /**
     * 绘制标签.
     * 
     * @param g
     *            画面
     * @param i
     *            类别的index
     * @param val
     *            刻度值
     * @param number
     *            标签的序号
     */
    protected void drawBGLabel(Graphics g, int i, double val, int number) {
        Point2D p = getPoint2D(i, val);
        Format format = getAxis().getFormat();
        String num = null;
        if (format != null) {
            // The value goes to a string and back to a Double before formatting, so the format
            // sees the same text as the unformatted case.
            num = format.format(Double.valueOf(Utils.doubleToString(val)));
        } else {
            num = Utils.doubleToString(val);
        }
        TextAttr pe = radarAxis.getTextAttr();
        if (pe == null) {
            pe = new TextAttr();
        }
        Dimension2D ld = TextGlyph.calculateTextDimension(num, pe);
        Rectangle2D dim = null;
        // Position 0 draws no label, and the method returns after measuring the text.
        if (getAxis().getAxisLabelPosition() == 0) {
            return;
        } else {
            // right
            if (getAxis().isStagger()) {
                if (number % 2 == 0) {
                    dim = new Rectangle2D.Double(p.getX() - 4 - ld.getWidth(),
                        p.getY() - ld.getHeight() / 2, ld.getWidth(), ld.getHeight());
                } else {
                    // In stagger mode, odd-numbered labels move a further half label width to the
                    // left. A 20 px label ends up starting 34 px left of the point instead of 24.
                    dim = new Rectangle2D.Double(p.getX() - 4
                        - ld.getWidth() * 1.5, p.getY() - ld.getHeight() / 2,
                        ld.getWidth(), ld.getHeight());
                }
            } else {
                // The label sits 4 px to the left of the point and is centred vertically on it.
                dim = new Rectangle2D.Double(p.getX() - 4 - ld.getWidth(),
                    p.getY() - ld.getHeight() / 2, ld.getWidth(), ld.getHeight());
            }
        }

        TextGlyph.drawLabel(g, num, pe, dim);
    }

    private Line2D[] getAxisLines() {
        Line2D[] line = new Line2D[getCategoryCount()];
        for (int i = 0; i < getCategoryCount(); i++) {
            // Each spoke runs from the centre (the minimum) to the maximum value.
            line[i] = new Line2D.Double(getPoint2D(i, getCrossValue()), getPoint2D(i,
                    getMaxValue()));
        }
        return line;
    }

    public Shape getShape() {
        GeneralPath l = new GeneralPath();
        Line2D[] line = getAxisLines();
        for (int i = 0; i < line.length; i++) {
            // Appended with connect false, so the shape is a set of separate spokes, not one
            // outline.
            l.append(line[i], false);
        }
        return l;
    }

    public double getCrossValue() {
        return minValue;
    }

    protected void drawAxisTitle(Graphics g) {
        // 雷达图的坐标轴没有标题
    }

    /**
     * Attr restores the stored fields directly. calculateUnit is not called here, so the unit
     * fields come only from later initialisation.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("Attr")) {
                String minVal = reader.getAttr("minValue");
                if (minVal != null) {
                    this.setMinValue(Double.valueOf(minVal).doubleValue());
                }
                String maxVal = reader.getAttr("maxValue");
                if (maxVal != null) {
                    this.setMaxValue(Double.valueOf(maxVal).doubleValue());
                }
                String d = reader.getAttr("D");
                if (d != null) {
                    this.setD(Double.valueOf(d).doubleValue());
                }
                String radian = reader.getAttr("radian");
                if (radian != null) {
                    this.setRadian(Double.valueOf(radian).doubleValue());
                }
                String count = reader.getAttr("count");
                if (count != null) {
                    this.setCategoryCount(Integer.parseInt(count));
                }
            } else if (tagName.equals("Axis")) {
                String classname = reader.getAttr("class");
                // The axis is read only when the class attribute ends with ".RadarAxis". Otherwise
                // radarAxis keeps its current value.
                if (classname != null && classname.endsWith(".RadarAxis")) {
                    radarAxis = (RadarAxis)reader.readXMLObject(new RadarAxis());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The Attr tag is always written. The axis is written only when it is non-null.
        writer.startTAG("Attr").attr("minValue", getMinValue()).attr(
            "maxValue", getMaxValue()).attr("D", getD()).attr("radian",
            getRadian()).attr("count", getCategoryCount()).end();
        if (getAxis() != null) {
            getAxis().writeXML(writer);
        }
        writer.end();
    }
    
    public boolean equals(Object object){
		if(!(object instanceof RadarAxisGlyph)){
			return false;
		}
		RadarAxisGlyph radarAxisGlyph = (RadarAxisGlyph)object;
		if(!super.equals(radarAxisGlyph)){
			return false;
		}
		
		// Doubles are compared with !=, so a NaN field makes two glyphs unequal.
		if(radarAxisGlyph.getMaxValue() != this.getMaxValue()){
			return false;
		}
		if(radarAxisGlyph.getMinValue() != this.getMinValue()){
			return false;
		}
		if(radarAxisGlyph.getD() != this.getD()){
			return false;
		}
		if(radarAxisGlyph.getRadian() != this.getRadian()){
			return false;
		}
		if(radarAxisGlyph.getCategoryCount() != this.getCategoryCount()){
			return false;
		}
		if(!Equals.equals(radarAxisGlyph.getAxis(), this.getAxis())){
    		return false;
    	}		
		return true;
	}
}
