/*
 * Draws a horizontal value axis as a band: major and minor ticks, a unit caption, tick labels,
 * alert markers, grid lines and a two-colour gradient background. drawTicks steps through values
 * on either a logarithmic or a linear scale, using the inherited minValue, maxValue, unit,
 * smallunit and valueAxis fields. Labels are drawn at the raw tick value, but their text is
 * divided by the chosen display unit. drawAxisGrid draws minor grid lines, then major grid lines,
 * then red alert lines, and finally calls drawAxisGround. The two end colours are saved to and
 * loaded from a Color child element as signed ARGB integers.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.TextAttr;
import com.fr.report.cellElement.Formula;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;

public class RangeAxisGlyph extends ValueAxisGlyph{
    
	private static final long serialVersionUID = -3771020074467579784L;
	public static final String XML_TAG = "RangeAxisGlyph";
    //区域两端的颜色
    private Color leftColor = Color.red;
    /**
     * Both colours default to red and green, and drawAxisGround uses them as the start and end of
     * its gradient. writeXML and equals each accept a null value for either colour.
     */
    private Color rightColor = Color.green;
    
    public RangeAxisGlyph(){
    }
 
    public RangeAxisGlyph(Axis axis) {
        super(axis);
    }
    
    /**
     * 设置左端的颜色
     * @param c
     */
    public void setLeftColor(Color c){
        this.leftColor = c;
    }
    
    /**
     * 返回左端的颜色
     * @return
     */
    public Color getLeftColor(){
        return this.leftColor;
    }
    
    /**
     * 设置右端的颜色
     * @param c
     */
    public void setRightColor(Color c){
        this.rightColor = c;
    }
    
    /**
     * 返回右端颜色
     * @return
     */
    public Color getRightColor(){        
        return this.rightColor;
    }

    /**
     * 画出坐标轴的刻度,对应的单位,刻度标签以及警戒值标签
     * @param g 
     *
     */
	public void drawTicks(Graphics g) {
	    final Graphics2D g2d = (Graphics2D)g;
        // Both strokes use butt caps and mitre joins, so tick ends stop exactly at the endpoints
        // from getTickLine. The minor stroke width comes from getSecStroke and the major width
        // from getMainStroke.
        BasicStroke secondStroke = new BasicStroke(valueAxis.getSecStroke(), 
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        BasicStroke defaultStroke = new BasicStroke(valueAxis.getMainStroke(), 
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        
        if(valueAxis.isLog()){  //值轴为对数坐标刻度
            //首先画主刻度
            if(unit > 1 && getCrossValue() > 0) {
                double orignal_value = getCrossValue();                     //坐标轴交点的原始值
                // logUnit is the exponent k for which unit^k equals the cross value. Each step
                // adds 1 to k and sets iter to exp(k·ln unit). With cross 2 and unit 10, k ≈
                // 0.301, giving ticks at 2, 20, 200 and so on up to maxValue.
                double logUnit = Math.log(orignal_value) / Math.log(unit);  //起始刻度距离(不计交点值) 
                double log = logUnit;
                for(double iter = getCrossValue(); iter <= maxValue;iter = Math.exp((++log)*Math.log(unit))) {                    
                    Line2D line = getTickLine(iter,valueAxis.getTickLength(),valueAxis.getTickMarkType());
                    // The tick line is still computed when its length or stroke width is zero.
                    // Drawing is skipped with continue, so the loop still advances through the
                    // for-update expression.
                    if (valueAxis.getTickLength() == 0 || valueAxis.getMainStroke() == 0.0) continue;
                    drawTickLine(g, line,defaultStroke);
                }
            }
            //画次刻度
            if(smallunit > 1 && getCrossValue() > 0) {
                double orignal_value = getCrossValue();
                double logUnit = Math.log(orignal_value) / Math.log(smallunit);
                double log = logUnit;
                for(double iter = getCrossValue(); iter <= maxValue;iter = Math.exp((++log)*Math.log(smallunit))) {
                    // A minor tick is skipped only where iter sits exactly five small units past
                    // the cross value, by exact double equality. For example, cross 1, smallunit 2
                    // and iter 11 give (11−1)/2 = 5.
                    if((iter - getCrossValue())/smallunit == 5.0) continue;
                    Line2D line = getTickLine(iter,valueAxis.getSecTickLength(),valueAxis.getSecTickMarkType());
                    if (valueAxis.getSecTickLength() == 0 || valueAxis.getSecStroke() == 0.0) continue;
                    drawTickLine(g, line,secondStroke);
                }
            }
            
        } else {                // 值轴为线性坐标刻度
		    
            //画主刻度
		    for(double iter = (int)minValue;iter <= maxValue;iter += unit){
		        Line2D line = getTickLine(iter,valueAxis.getTickLength(),valueAxis.getTickMarkType());
		        drawTickLine(g, line,defaultStroke);
		    }
		    
		    //画次刻度		    
		    for(double iter=(int)minValue;iter<=maxValue;iter+=smallunit){
		        // The remainder is taken from minValue, not from the truncated start. With min 0,
		        // unit 10 and smallunit 2, minor ticks are drawn at 2, 4, 6 and 8, and skipped at
		        // 10 because a major tick is there.
		        if((iter - minValue) % unit != 0){
		            //与主刻度重合的位置不画次刻度
		            Line2D line = getTickLine(iter,
                                      valueAxis.getSecTickLength(), 
                                      valueAxis.getSecTickMarkType());
		            drawTickLine(g, line,secondStroke);
		        }
		    }
		}
        
        //画出坐标轴的单位
        double divide = 1;
        // divide scales label text only; tick positions still use raw values. A localised unit
        // name maps to a fixed divisor. Any other text is parsed as a number, and a non-numeric
        // string makes Double.valueOf throw out of drawTicks.
        String showUnit = valueAxis.getShowUnit();
        if(showUnit != null){
            if(showUnit.equals(new String(Inter.getLocText("Hundred"))))
                divide = 100;
            else if(showUnit.equals(new String(Inter.getLocText("Thousand"))))
                divide = 1000;
            else if(showUnit.equals(new String(Inter.getLocText("Million"))))
                divide = 1000000;
            else if(showUnit.equals(new String(Inter.getLocText("One-Billion"))))
                divide = 1000000000;
            else if(showUnit.equals(new String(Inter.getLocText("Trillion"))))
                divide = 10000000000000d;
            else{
                divide = Double.valueOf(showUnit).doubleValue();
            }
            
            // The caption reads "Unit:" plus the unit text. It sits in a fixed 100×20 box at (−50,
            // 20) in the current coordinates, and the null TextAttr gives it the default style.
            TextGlyph text = new TextGlyph(Inter.getLocText("Unit")+":"+showUnit, null);
            
            text.setBounds(new Rectangle(-50,20,100,20));
            text.draw(g2d);
        }
        //画出刻度标签
        if(valueAxis.isLog()){
            if(unit > 1 && getCrossValue() > 0) {
                // Log labels step by multiplying by unit from the cross value, giving 2, 20, 200
                // for cross 2 and unit 10. The shown text is iter/divide, so divide 1000 labels
                // iter 2000 as "2". A format exception here is not caught and leaves drawTicks.
                for(double iter = getCrossValue(); iter <= maxValue; iter *= unit){                
                    double value = iter / divide;
                    Format f = getAxis().getFormat();
                    String s = null;
                    if(f != null){
                        s = f.format( Double.valueOf(Utils.doubleToString(value)) );
                    }
                    if(s != null){
                        drawLabel(g,iter,0,s);
                    }else{
                        drawLabel(g,iter,0,Utils.doubleToString(value));
                    }
                }
            }
        } else {
            // This is the same truncated start as the linear major ticks, so each label lines up
            // with a major tick. The value goes through Utils.doubleToString and back to Double
            // before formatting.
            for(double iter = (int)minValue;iter <= maxValue;iter += unit){
                double value = iter / divide;
                Format f = getAxis().getFormat();
                String s = null;
                if(f != null){
                	// If the formatter throws, the stack trace is printed and s stays null. The
                	// label then falls back to the plain doubleToString text instead of aborting
                	// the drawing.
                	try {
						s = f.format(Double.valueOf(Utils
						        .doubleToString(value)));
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                if(s != null){
                    drawLabel(g,iter,0,s);
                }else{
                    drawLabel(g,iter,0,Utils.doubleToString(value));
                }
            }
        }
        // A non-Formula alert value is drawn only if Utils.string2Number parses it and it lies
        // within [minValue, maxValue]. A Formula value has no number to place, so its start label
        // goes at minValue+(maxValue-minValue)/4 and its end label at minValue+3·(maxValue-minValue)/4. With range
        // 0..100 that is 25 and 75.
        if(valueAxis.hasAlertValue()){
        	String startAlertValue = valueAxis.getStartAlertValue().toString();
        	if(!(valueAxis.getStartAlertValue() instanceof Formula)){
        		if(Utils.string2Number(startAlertValue) != null){
        			double alertValue = Utils.string2Number(startAlertValue).doubleValue();
        			if(alertValue >= getMinValue() && alertValue <= getMaxValue()){
        				drawAlertValueLabel(g,alertValue,0,startAlertValue);
        			}
        		}
        	}
        	else{
        		drawAlertValueLabel(g,minValue+(maxValue-minValue)/4,0,startAlertValue);
        	}
        	
        	String endAlertValue = valueAxis.getEndAlertValue().toString();
        	if(!(valueAxis.getEndAlertValue() instanceof Formula)){
        		if(Utils.string2Number(endAlertValue) != null){
        			double alertValue = Utils.string2Number(endAlertValue).doubleValue();
        			if(alertValue >= getMinValue() && alertValue <= getMaxValue()){
        				drawAlertValueLabel(g,alertValue,0,endAlertValue);
        			}
        		}
        	}
        	else{
        		drawAlertValueLabel(g,minValue+3*(maxValue-minValue)/4,0,endAlertValue);
        	}
        }
	}

    /**
     * 画出坐标轴的网格线
     * @param g
     * 
     */
    protected void drawAxisGrid(Graphics g) {
        // The save-and-restore pairs around each block keep each grid style's stroke and paint
        // from leaking into later drawing or into the caller.
        Graphics2D g2d = (Graphics2D)g;
        
        //画出次要网格线
        if(getAxis().getSecondGridStyle() != 0 && smallunit > 0){
            Stroke old = g2d.getStroke();
            Paint paint = g2d.getPaint();
            
            g2d.setStroke(GraphHelper.getStroke(getAxis().getSecondGridStyle()));
            g2d.setPaint(getAxis().getSecondGridColor());
            
            if(valueAxis.isLog()) {
                if(smallunit > 1 && getCrossValue() > 0) {
                    double orignal_value = getCrossValue();
                    double logUnit = Math.log(orignal_value) / Math.log(smallunit);
                    double log = logUnit;
                    // This uses the same exponent stepping and the same exact five-small-unit skip
                    // as the minor log ticks, so grid lines line up with those ticks.
                    for(double iter = getCrossValue(); iter <= maxValue;iter = Math.exp((++log)*Math.log(smallunit))) {
                        if((iter - getCrossValue())/smallunit == 5.0) continue;
                        Line2D[] lines = getGridLine(iter);
                        for(int i=0;i<lines.length;i++){
                            g2d.draw(lines[i]);
                        }
                    }
                }
            } else {
                // Linear grid lines start one step above minValue, without truncation, so no grid
                // line is drawn at minValue itself. With min 0 and smallunit 2 the lines fall at
                // 2, 4, 6 and so on.
                for(double iter = minValue + smallunit;iter<=maxValue;iter+=smallunit){
                    Line2D[] lines = getGridLine(iter);
                    for(int i=0;i<lines.length;i++){
                        g2d.draw(lines[i]);
                    }
                }
            }
            g2d.setPaint(paint);
            g2d.setStroke(old);
        }
        
        //绘制主要网格线
        if(getAxis().getMainGridStyle() != 0 && unit > 0 ){
            Stroke old = g2d.getStroke();
            Paint paint = g2d.getPaint();
            
            g2d.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
            g2d.setPaint(getAxis().getMainGridColor());

            if(valueAxis.isLog()) {
                if(unit > 1 && getCrossValue() > 0) {
                    double orignal_value = getCrossValue();
                    double logUnit = Math.log(orignal_value) / Math.log(unit);
                    double log = logUnit;
                    for(double iter = getCrossValue(); iter <= maxValue;iter = Math.exp((++log)*Math.log(unit))) {
                        Line2D[] lines = getGridLine(iter);
                        for(int i=0;i<lines.length;i++){
                            g2d.draw(lines[i]);
                        }
                    }
                }
            } else {
                // Major linear lines start at minValue + unit. For min 0 and unit 10 they fall at
                // 10, 20 and so on.
                for(double iter = minValue + unit;iter<=maxValue;iter+=unit){
                    Line2D[] lines = getGridLine(iter);
                    for(int i=0;i<lines.length;i++){
                        g2d.draw(lines[i]);
                    }
                }            
            }    
            g2d.setPaint(paint);
            g2d.setStroke(old);
        }
        
        if(this.valueAxis.hasAlertValue()){
        	Paint paint = g2d.getPaint();
        	// Alert lines are red and use the same positions as the alert labels in drawTicks.
        	// Only the paint is restored afterwards; the stroke stays as the major grid block left
        	// it.
        	g2d.setPaint(Color.RED);
        	String alertValueString = valueAxis.getStartAlertValue().toString();
        	if(!(valueAxis.getStartAlertValue() instanceof Formula)){
        		if(Utils.string2Number(alertValueString) != null){
            		double alertValue = Utils.string2Number(alertValueString).doubleValue();
                    if(alertValue <= getMaxValue() && alertValue >= getMinValue() ){
                    	Line2D[] lines = getGridLine(alertValue);
                    	for(int i=0;i<lines.length;i++){
                        	g2d.draw(lines[i]);
                        }
                    }
            	}
        	}
        	else{
        		Line2D[] lines = getGridLine(minValue+(maxValue-minValue)/4);
        		for(int i=0;i<lines.length;i++){
                	g2d.draw(lines[i]);
                }
        	}
            
        	if(!(valueAxis.getEndAlertValue() instanceof Formula)){
        		// The end value's text is read only in the non-Formula branch. The Formula branch
        		// places its line at the three-quarter point and needs no text.
        		alertValueString = valueAxis.getEndAlertValue().toString();
                if(Utils.string2Number(alertValueString) != null){
                	double alertValue = Utils.string2Number(alertValueString).doubleValue();
                    if(alertValue <= getMaxValue() && alertValue >= getMinValue() ){
                    	Line2D[] lines = getGridLine(alertValue);
                    	for(int i=0;i<lines.length;i++){
                        	g2d.draw(lines[i]);
                        }
                    }
                }
        	}
        	else{
        		Line2D[] lines = getGridLine(minValue+3*(maxValue - minValue)/4);
        		for(int i=0;i<lines.length;i++){
                	g2d.draw(lines[i]);
                }
        	}
            g2d.setPaint(paint);
        }
        
        /*
         * 画出坐标轴的背景
         * 背景是由左右两端颜色组成的Gradient(渐变)
         */
		drawAxisGround( g2d );

    }
    
    /**
     * 画出背景的矩形
     * @param g
     *
     */
    protected void drawAxisGround(Graphics g){
        Graphics2D g2d = (Graphics2D)g;
        
        /*
         * 渐变的起止点
         * 起点 : 0 (x), -25 (y)
         * 终点 : axisLength (x), 50 (y)
         */
        Point2D.Double startPoint = new Point2D.Double(0,-25);
        // The band covers x from 0 to axisLength and y from −25 to 25. The gradient vector runs
        // from (0, −25) to (axisLength, 50), and with cyclic true the colours repeat past the
        // endpoints. With axisLength 200 the vector is (200, 75).
        Point2D.Double endPoint = new Point2D.Double(axisLength,50);

        GradientPaint gradientPaint = new GradientPaint(startPoint,
                                getLeftColor(),
                                endPoint,
                                getRightColor(),
                                true);
        //背景矩形的位置
        Rectangle2D.Double ground = new Rectangle2D.Double(0,
                              -25,
                              axisLength,
                              50);
        
        g2d.setPaint(gradientPaint);
        g2d.fill(ground);
        // The band is filled and then outlined, both with the gradient paint. The paint is not
        // restored, so the caller's paint stays changed after this call.
        g2d.draw(ground);
    }

    /**
     * 根据坐标值，返回该值所对应的网格线
     * @param v
     * @return
     *
     */
    protected Line2D[] getGridLine(double v){
        // The grid line is vertical and centred on the value's point, extending half of
        // getAxisGridLength above and half below. With length 40 and point y 0 it spans −20 to 20.
        // The single-element array lets callers loop over lines the same way everywhere.
        Point2D p = getPoint2DForSelf(v);
        Line2D.Double line = new Line2D.Double(p.getX()
                                       ,p.getY() - (this.getAxisGridLength()/2)
                                       ,p.getX()
                                       ,p.getY() + (this.getAxisGridLength()/2)
                                       );
        return new Line2D[] {line};
    }

    /**
     * 画出坐标刻度的标示(label)
     * @param g
     * @param value
     * @param offSet
     * @param label
     *
     */
    protected void drawLabel(Graphics g, double value, double offSet, String label){

        // offSet is added to value before conversion to a point, and every call in this class
        // passes 0.
        Point2D p = getPoint2DForSelf(value + offSet);
        TextAttr sa = getAxis().getTextAttr(); //标刻度的属性(字体，样式等)
        
        if(sa == null) {
            sa = new TextAttr();
        }
        
        Dimension2D labelDimension = TextGlyph.calculateTextDimension(label,sa);
        Rectangle2D.Double labelBound = null; 
        int position = valueAxis.getAxisLabelPosition();
        // Position 0 hides all tick labels. Position 1 puts the label 45 units below the point,
        // and positions 2 or 3 put its bottom edge 45 units above. In every case the label is
        // centred horizontally and shifted right by 5.
        if(position == 0){
            return;
        }
        if(position == 1){
            labelBound = new Rectangle2D.Double(
                    p.getX() - labelDimension.getWidth()/2 + 5,p.getY() + 45,labelDimension.getWidth(),labelDimension.getHeight());
        }else if(position == 2 || position == 3){
            labelBound = new Rectangle2D.Double(
                    p.getX() - labelDimension.getWidth()/2 + 5,p.getY() - 45 - labelDimension.getHeight(),labelDimension.getWidth(),labelDimension.getHeight());
        }
        
        TextGlyph.drawLabel(g,label,sa,labelBound);
    }
    
    private void drawAlertValueLabel(Graphics g, double value, double offSet, String label){

        Point2D p = getPoint2DForSelf(value + offSet);
        // Alert labels always use a fixed red 12-point SimSun font and ignore the axis TextAttr.
        TextAttr sa = new TextAttr();                  
        sa.setFRFont(FRFont.getInstance("SimSun", 12, 12, Color.red));
        Dimension2D labelDimension = TextGlyph.calculateTextDimension(label,sa);
        Rectangle2D.Double labelBound = null; 
        int position = valueAxis.getAxisLabelPosition();
        if(position == 0){
            return;
        }
        // The placement mirrors drawLabel: position 1 puts the alert label above the point and
        // positions 2 or 3 put it below. Alert labels therefore sit on the side opposite the tick
        // labels.
        if(position == 1){
            labelBound = new Rectangle2D.Double(
                    p.getX() - labelDimension.getWidth()/2 + 5,p.getY() - 45 - labelDimension.getHeight(),labelDimension.getWidth(),labelDimension.getHeight());
        }else if(position == 2 || position == 3){
            labelBound = new Rectangle2D.Double(
                    p.getX() - labelDimension.getWidth()/2 + 5,p.getY() + 45,labelDimension.getWidth(),labelDimension.getHeight());
        }
        
        TextGlyph.drawLabel(g,label,sa,labelBound);
    }

	/**
	 * Read.
	 *
	 * @param reader the reader
	 */
	public void readXML(XMLableReader reader) {		
		// The parent reads its own content first. This method then handles only the Color child.
		// An absent attribute leaves the current colour unchanged, and non-numeric text makes
		// Integer.parseInt throw.
		super.readXML(reader);
		if(reader.isChildNode()) {			
			String name = reader.getTagName();
			String c = null;
			if(name.equals("Color")){
                if((c = reader.getAttr("leftColor")) != null)
				this.setLeftColor(new Color(Integer.parseInt(c),true));
                if((c = reader.getAttr("rightColor")) != null)
                    this.setRightColor(new Color(Integer.parseInt(c),true));
			}
		}
	}
	
	/**
	 * Write.
	 *
	 * @param writer the writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Parent output is nested inside the RangeAxisGlyph tag. The two end calls close Color and
		// then RangeAxisGlyph, in that order.
		writer.startTAG("RangeAxisGlyph");
		super.writeXML(writer);
		writer.startTAG("Color");
        if(leftColor != null){
            writer.attr("leftColor",this.getLeftColor().getRGB());
        }
        if(rightColor != null){
            writer.attr("rightColor",this.getRightColor().getRGB());
        }
        writer.end();
		writer.end();
	}
	
	/**
	 * Returns true if and only if this <code>RangeAxisGlyph</code> has
	 * the same values as the specified <code>Object</code>
	 *
	 * @param obj 
     * @return Boolean
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof RangeAxisGlyph)){
			return false;
		}
		RangeAxisGlyph oSelectableDemoGlyph = (RangeAxisGlyph)obj;
		// Parent state is compared first. Each colour then matches only if both are null or the
		// two are equal.
		if (!super.equals(oSelectableDemoGlyph)){
			return false;
		}
        if (oSelectableDemoGlyph.getLeftColor() != null) {
            if (!oSelectableDemoGlyph.getLeftColor().equals(getLeftColor())) {
            	return false;
           }
        } else if (getLeftColor() != null) {
        	return false;
        }
        if (oSelectableDemoGlyph.getRightColor() != null) {
            if (!oSelectableDemoGlyph.getRightColor().equals(getRightColor())) {
            	return false;
           }
        } else if (getRightColor() != null) {
        	return false;
        }
		return true;
	}
}
