/*
 * Maps numbers onto a linear or logarithmic value axis and paints its grid lines, axis line,
 * ticks, labels, alert-value markers and title. initMinMaxValue fixes the range and calls
 * calculateUnit, which sets the step sizes and the pixels per unit. getPoint2D then turns a value
 * into a point measured from origin, with the cross value at zero offset. drawAxisGrid,
 * drawAxisLine (through drawTicks) and drawAxisTitle walk values at those steps and place them
 * through getGridLine and getPoint2DForSelf, which a 3D subclass overrides. The range and steps
 * must be settled before any drawing, and the range and axis are saved to and read back from XML.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.report.cellElement.Formula;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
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

/**
 * 数值轴图元
 */
public class ValueAxisGlyph extends AxisGlyph{
	private static final long serialVersionUID = 2649354991884111487L;
	public static final String XML_TAG = "ValueAxisGlyph";
	/**
	 * Both bounds start at 0 and are set by initMinMaxValue, the setters or readXML; calculateUnit
	 * and every drawing pass read them.
	 */
	protected double minValue = 0, maxValue = 0;
    /**
     * Typed axis settings (log scale, custom bounds, increment, cross and alert values); setAxis
     * accepts only a ValueAxis.
     */
    protected ValueAxis valueAxis;

    public ValueAxisGlyph()
    {
    	
    }
    public ValueAxisGlyph(Axis axis)
    {
        super(axis);
    }

    /**
     * Takes the data bounds unless the axis fixes either one, then recalculates the steps, so call
     * it before drawing. When the min exceeds the max, the max becomes 1.1 times the min: min 50
     * and max 20 give a range of 50 to 55.
     */
    public void initMinMaxValue(double minvalue, double maxvalue){
        if(valueAxis.isCustomMinValue()){
            this.minValue = valueAxis.getMinValue();
        }else{
            this.minValue = minvalue;
        }
        if(valueAxis.isCustomMaxValue()){
            this.maxValue = valueAxis.getMaxValue();
        }else{
            this.maxValue = maxvalue;
        }
        if(this.minValue > this.maxValue){
            this.maxValue = this.minValue*1.1;
        }
        
        //对数轴的最小值不小于1
        if(valueAxis.isLog()){
            this.minValue = Math.max(1, this.minValue);  
        }
        
        // Must run after both bounds are final, because unit and unitLen depend on them.
        calculateUnit();
    }

    public Axis getAxis() {
        return valueAxis;
    }

    public void setAxis(Axis axis) {
        // Any other Axis subtype is rejected with IllegalArgumentException, since ValueAxis-only
        // settings are read throughout.
        if(!(axis instanceof ValueAxis)){
            throw new IllegalArgumentException();
        }
        this.valueAxis = (ValueAxis)axis;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * getPoint2D measures every value from this point, so it sits at origin; without a custom
     * cross value it is minValue.
     */
    public double getCrossValue(){
        if(valueAxis.isCustomCrossValue()){
            return valueAxis.getCrossValue();
        }else{
            return minValue;
        }
    }

    /**
     * Derives the major step (unit), the minor step (smallunit, unit / 5 whenever set) and the
     * pixels per unit (unitLen) from axisLength.
     */
    public void calculateUnit() {
        // On a log axis unit acts as the base, which is 10 unless a custom increment is set.
        // unitLen is pixels per power of that base: axisLength 300 over 1 to 1000 with base 10
        // gives 300 / (3 - 0) = 100.
        if(valueAxis.isLog()){
            if(valueAxis.isCustomIncrement()){
                unit = ((com.fr.chart.axis.ValueAxis)getAxis()).getIncrement();
            }else{
                unit = 10;
            }
            smallunit = unit / 5;
            unitLen = axisLength
                    / (Math.log(maxValue) / Math.log(unit) - Math.log(minValue) / Math.log(unit));
        } else {
            // An empty or inverted linear range leaves unit, smallunit and unitLen unchanged and
            // avoids dividing by zero. Otherwise axisLength 400 over 0 to 200 gives unitLen 2.
            if (maxValue - minValue > 0) {
                unitLen = axisLength / (maxValue - minValue);
                if(valueAxis.isCustomIncrement()){
                    unit = ((com.fr.chart.axis.ValueAxis)getAxis()).getIncrement();
                }else{
                    unit = Axis.calculateIncrement(minValue, maxValue);
                }
                smallunit = unit / 5;
            }
        }
    }

    public String value2String(double value) {
        Format valueFormat = getAxis().getFormat();
        String labelString = (String)null;
        if (valueFormat != null) {
            // The value is sent through Utils.doubleToString and parsed back before the axis
            // format is applied; without a format, String.valueOf is used.
            labelString = valueFormat.format(Double.valueOf(Utils.doubleToString(value)));
        } else {
            labelString = String.valueOf(value);
        }
        return labelString;
    }

    /**
     * Positions 2 and 4 run upward along y, because screen y shrinks as values grow; every other
     * position runs right along x.
     */
    public Point2D getPoint2D(double value) {
	    // Log mapping needs a positive cross value. Values at or below 1e-10 have no usable
	    // logarithm and are pinned to the cross value. The offset is unitLen times log base unit
	    // of value / cross: cross 1, value 100, base 10 and unitLen 100 give 200 pixels.
	    if(valueAxis.isLog() && getCrossValue()>0){
            if(value<=1e-10){
                value = getCrossValue();
            }
            if ((getAxis().getPosition() != 2) &&
                (getAxis().getPosition() != 4)) {
                return new Point2D.Double(origin.getX() + unitLen   * (Math.log(value) - Math.log(getCrossValue())) / Math.log(unit), origin.getY());
            }
            else {
                return new Point2D.Double(origin.getX(), origin.getY() - unitLen  * (Math.log(value) - Math.log(getCrossValue())) / Math.log(unit));
            }

	    } else {
            // Linear offset: with cross 0 and unitLen 2, the value 50 lands 100 pixels from
            // origin.
            double actual = value - getCrossValue();
            if ((getAxis().getPosition() != 2) &&
                (getAxis().getPosition() != 4)) {
                return new Point2D.Double(origin.getX() + unitLen * actual, origin.getY());
            } else {
                return new Point2D.Double(origin.getX(), origin.getY() - unitLen * actual);
            }
	    }
    }

    /**
     * 绘制网格线
     * @param g 画笔
     */
    protected void drawAxisGrid(Graphics g) {
        // Three passes run in turn: minor grid, major grid, red alert lines. Each pass restores
        // the paint it changes, and the grid passes also restore the stroke. Every line comes from
        // getGridLine, so a subclass override changes all three passes.
        Graphics2D g2d = (Graphics2D) g;
        // A style of 0 turns the minor grid off; a positive smallunit keeps the linear loop
        // advancing.
        if (getAxis().getSecondGridStyle() != 0
		        && smallunit > 0) {
            Stroke origine = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();

            g2d.setStroke(GraphHelper.getStroke(getAxis().getSecondGridStyle()));
            g2d.setPaint(getAxis().getSecondGridColor());
	        if(valueAxis.isLog()){
                // Because count starts at log base smallunit of the cross value, i runs through
                // cross × smallunit^k: cross 1 with smallunit 2 gives 1, 2, 4, 8 up to maxValue. A
                // base of 1 or less would not grow, hence the guard.
                if(smallunit > 1 && getCrossValue() > 0){
                double  i=getCrossValue();
                double  count = (Math.log(i)/Math.log(smallunit));
	                while(i<=maxValue){
	                    // Skips only the value lying exactly five minor steps above the cross
	                    // value.
	                    if((i - getCrossValue())/smallunit != 5){
                            Line2D[] line2ds1 = getGridLine(i);
                            for (int j = 0; j < line2ds1.length; j++) {
                                g2d.draw(line2ds1[j]);
                            }
                        }
	                    count++;
                        i = Math.exp(count * Math.log(smallunit));
	                }
	            }
	        }else{
		    	// Linear lines start one step above minValue, so none is drawn at the axis minimum
		    	// itself.
		    	for (double i = minValue + smallunit; i <= maxValue; i += smallunit) {
                    Line2D[] line2ds1 = getGridLine(i);
                    for (int j = 0; j < line2ds1.length; j++) {
                        g2d.draw(line2ds1[j]);
                    }
		    	}
            }
            g2d.setPaint(oldPaint);
            g2d.setStroke(origine);
		}


	    // The major grid follows the same rules with unit: a log axis steps through cross × unit^k
	    // (cross 1, base 10: 1, 10, 100), a linear axis through minValue + k × unit.
	    if (getAxis().getMainGridStyle() != 0 && unit > 0) {
            Stroke origine = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
            g2d.setPaint(getAxis().getMainGridColor());
	        if(valueAxis.isLog()){
                if(unit > 1 && getCrossValue() > 0){
                    double  j=getCrossValue();
	                double  count = (Math.log(j)/Math.log(unit));
	                while(j<=maxValue){
                        Line2D[] line2ds1 = getGridLine(j);
                        for (int i = 0; i < line2ds1.length; i++) {
                            g2d.draw(line2ds1[i]);
                        }
	                    count++;
                        j = Math.exp(count * Math.log(unit));
                    }
	             }
	        }else{
		    	for (double i = minValue + unit; i <= maxValue; i += unit) {
                    Line2D[] line2ds1 = getGridLine(i);
                    for (int j = 0; j < line2ds1.length; j++) {
                        g2d.draw(line2ds1[j]);
                    }
		    	}
            }
            g2d.setPaint(oldPaint);
            g2d.setStroke(origine);
		}
		
		// Numeric alert values are drawn only inside the range. A Formula alert is not evaluated
		// here; it is placed at a quarter (start) or three quarters (end) of the range, which
		// gives 50 and 150 for 0 to 200.
		if(valueAxis.hasAlertValue()){
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(Color.RED);
			if(!(valueAxis.getStartAlertValue() instanceof Formula)){
				String str = valueAxis.getStartAlertValue().toString();
				if((Utils.string2Number(str) != null)) {
					double dou = Utils.string2Number(str).doubleValue() ;
					if((dou <= getMaxValue()) && (dou >= getMinValue())){
						Line2D[] line2ds2 = getGridLine(dou);
                        for (int i = 0; i < line2ds2.length; i++) {
                            g2d.draw(line2ds2[i]);
                        }
					}
				}
			}else{
				Line2D[] line2ds2 = getGridLine(minValue + (maxValue - minValue)/4);
                for (int i = 0; i < line2ds2.length; i++) {
                    g2d.draw(line2ds2[i]);
                }
			}
			if(!(valueAxis.getEndAlertValue() instanceof Formula)){
				String str = valueAxis.getEndAlertValue().toString();
				if((Utils.string2Number(str) != null)){
					double dou = Utils.string2Number(str).doubleValue() ;
					if((dou <= getMaxValue()) && (dou >= getMinValue())){
						Line2D[] line2ds2 = getGridLine(dou);
                        for (int i = 0; i < line2ds2.length; i++) {
                            g2d.draw(line2ds2[i]);
                        }
					}
				}
			}else{
				Line2D[] line2ds2 = getGridLine(minValue + 3 * (maxValue - minValue)/4);
                for (int i = 0; i < line2ds2.length; i++) {
                    g2d.draw(line2ds2[i]);
                }
			}
			g2d.setPaint(oldPaint);
		}
    }

    /**
     * @param value 真实坐标
     * @return 网格线
     */
    protected Line2D[] getGridLine(double value) {
        Point2D point = getPoint2DForSelf(value);
        
        Line2D.Double grid;
        if (getAxis().getPosition() == 2) {
            grid = new Line2D.Double(point.getX(), point.getY(),
                    point.getX() + getAxisGridLength(),
                    point.getY());
        } else if (getAxis().getPosition() == 4) {
            grid = new Line2D.Double(point.getX() - getAxisGridLength(),
                    point.getY(),
                    point.getX(), point.getY());
        } else if (getAxis().getPosition() == 1) {
            grid = new Line2D.Double(point.getX(),
                    point.getY() + getAxisGridLength(),
                    point.getX(), point.getY());
        } else {
            grid = new Line2D.Double(point.getX(),
                    point.getY() - getAxisGridLength(),
                    point.getX(), point.getY());
        }
        Line2D[] line2s = {grid};
    	return line2s;
    }

    /**
     * 绘制坐标线
     * @param g 画笔
     */
    protected void drawAxisLine(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // Ticks and labels are drawn while the axis line color is still set; the caller's paint
        // returns only after drawTicks.
        g2d.setPaint(getAxis().getLineColor());        
        //画轴的横线
        GraphHelper.draw(g2d, new Line2D.Double(getPoint2DForSelf(minValue), getPoint2DForSelf(maxValue)),getAxis().getLineStyle());
        //画刻度
        drawTicks(g2d);

        g2d.setPaint(oldPaint);
    }

    /**
     * 绘制轴标题
     * @param g 画笔
     */
    protected void drawAxisTitle(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        TextGlyph tgTitle = getTitleGlyph();
        if (tgTitle != null) {
            // Bounds are recomputed from calculatorTitleBounds on every draw, before painting.
            tgTitle.setBounds(calculatorTitleBounds(tgTitle));
            tgTitle.draw(g2d);
        }
    }

    /**
     * Draws major and minor ticks, then the display-unit caption, then value labels, then alert
     * labels, in that order. Tick widths come from the axis stroke settings, with round caps.
     */
    public void drawTicks(Graphics g){
        Graphics2D g2d = (Graphics2D)g;

        BasicStroke mainStroke = new BasicStroke(valueAxis.getMainStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        BasicStroke secStroke = new BasicStroke(valueAxis.getSecStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

        if(valueAxis.isLog()){
            //main unit tickmark
            if(unit > 1 && getCrossValue() > 0){
                // Log major ticks walk cross × unit^k like the grid. They are drawn only when both
                // the tick length and the major stroke width are nonzero.
                double  j = getCrossValue();
	            double  count = (Math.log(j)/Math.log(unit));
	            while(j<=maxValue){
                    Line2D gridLine = getTickLine(j, valueAxis.getTickLength(), valueAxis.getTickMarkType());
                    if(valueAxis.getTickLength() != 0 && valueAxis.getMainStroke() != 0){
                        drawTickLine(g, gridLine, mainStroke);
                    }
	                count++;
                    j = Math.exp(count * Math.log(unit));
                }
            }
            //sec unit tickmark
            if(smallunit > 1 && getCrossValue() > 0){
                // Log minor ticks walk cross × smallunit^k and skip the value five minor steps
                // above the cross value. They need a nonzero minor length and width.
                double i = getCrossValue();
                double count = (Math.log(i)/Math.log(smallunit));
                while(i<=maxValue){
                    if((i - getCrossValue())/smallunit != 5){
                        Line2D gridLine1 = getTickLine(i, valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
                        if(valueAxis.getSecTickLength() != 0 && valueAxis.getSecStroke() != 0){
                            drawTickLine(g, gridLine1, secStroke);
                        }
                    }
                    count++;
                    i = Math.exp(count * Math.log(smallunit));
                }
            }
        }else{
            // Linear ticks start at minValue truncated toward zero, so a minimum of 2.7 puts the
            // first tick at 2, below the axis start. They are drawn without the zero-length checks
            // used on log axes.
            if (maxValue > minValue) {
            	//main unit tickmark
                for (double i = (int) minValue ; i <= maxValue; i += unit) {
                    Line2D gridLine = getTickLine(i, valueAxis.getTickLength(), valueAxis.getTickMarkType());
                    drawTickLine(g,gridLine,mainStroke);
                }
                //sec unit tickmark
                for(double i = (int)minValue; i<= maxValue; i+= smallunit){
                	// Skips the minor tick lying exactly five minor steps above minValue.
                	if((i - minValue)/smallunit == 5) {
                		continue;
                	}
                	Line2D gridLine1 = getTickLine(i, valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
                    drawTickLine(g, gridLine1, secStroke);
                }
            }
        }

        // Divisor for the display unit; it stays 1 when no unit name is set.
        double showUnit = 1;
        String unitName = valueAxis.getShowUnit();
        // The name is matched against the localized unit names. Any other text must parse as a
        // number, otherwise Double.valueOf throws NumberFormatException. The caption is drawn in a
        // fixed rectangle chosen by axis position.
        if (unitName != null) {
            if (unitName.equals(new String(Inter.getLocText("Hundred")))){
                showUnit = 100;
            } else if (unitName.equals(new String(Inter.getLocText("Thousand")))) {
                showUnit = 1000;
            } else if (unitName.equals(new String(Inter.getLocText("Million")))) {
                showUnit = 1000000;
            } else if (unitName.equals(new String(Inter.getLocText("One-Billion")))) {
                showUnit = 1000000000;
            } else if (unitName.equals(new String(Inter.getLocText("Trillion")))) {
                showUnit = 10000000000000.0;
            } else {
                showUnit = Double.valueOf(unitName).doubleValue();
            }

	        TextGlyph glyph = new TextGlyph(Inter.getLocText("Unit") +":"+unitName,null);
	        Rectangle rc = null;
	        if (getAxis().getPosition() == 1) {
				rc = new Rectangle(0, -30, 100, 20);
			} else if (getAxis().getPosition() == 2) {
				rc = new Rectangle(-50, -20, 100, 20);
			} else if (getAxis().getPosition() == 3) {
				rc = new Rectangle(-50, 20, 100, 20);				
			} else if (getAxis().getPosition() == 4) {
				rc = new Rectangle(20, -60, 100, 100);				
			}
	        glyph.setBounds(rc);
	        glyph.draw(g2d);
        }

        if(valueAxis.isLog()){
            if(unit > 1 && getCrossValue() > 0){
                // Labels keep the true value for placement but show value / showUnit: with
                // showUnit 1000, the tick at 5000 reads 5. When value2String gives null,
                // Utils.doubleToString of the scaled value is shown.
                for (double i = getCrossValue(); i <= maxValue; i= i*unit) {
                	//标签数值按显示单位缩放，位置不变
                	double labelValue = i / showUnit;
                	String label = value2String(labelValue);
                	if (label != null) {
                		drawLabel(g, i, 0, label);
                	} else {
                		drawLabel(g, i, 0, Utils.doubleToString(labelValue));
                	}

                }
            }
        }else{
            // n counts labels drawn. A labelNumber of -1 means no limit; otherwise only the first
            // labelNumber labels from the truncated minimum upward are drawn. Staggered axes pass
            // n to drawBGLabel.
            int n = 0;
        	int labelNumber = getAxis().getLabelNumber();
            if (maxValue > minValue) {
                for (double i = (int) minValue; i <= maxValue; i += unit) {
                	if(labelNumber == -1 || labelNumber > n){
	                    double labelValue = i / showUnit;
	                	String label = value2String(labelValue);
	                	if (label != null) {
	                		if(getAxis().isStagger()){
                                drawBGLabel(g, i, 0, label, n);
                            } else {
                                drawLabel(g, i, 0, label);
                            }
	                	} else {
	                		if(getAxis().isStagger()){
                                drawBGLabel(g, i, 0, Utils.doubleToString(labelValue), n);
                            } else {
                                drawLabel(g, i, 0, Utils.doubleToString(labelValue));
                            }
	                	}

                		n ++;
                	}
                }
            }
        }
	    // Alert labels sit where drawAxisGrid puts the alert lines; a Formula alert shows its text
	    // at the quarter or three-quarter point.
	    if(valueAxis.hasAlertValue()){
	    	String label = valueAxis.getStartAlertValue().toString();
            if(!(valueAxis.getStartAlertValue() instanceof Formula)){
                if(Utils.string2Number(label) != null) {
                	double dou = Utils.string2Number(label).doubleValue() ;
                	if((dou >= getMinValue()) && (dou <= getMaxValue())){
                		drawAlertValueLabel(g, dou, 0, label);
                	}
                }
            }  else {
                    drawAlertValueLabel(g, minValue + (maxValue - minValue)/4, 0, label);
            }

	    	label = valueAxis.getEndAlertValue().toString();
	    	if(!(valueAxis.getEndAlertValue() instanceof Formula)){
                if(Utils.string2Number(label) != null) {
                	double dou = Utils.string2Number(label).doubleValue() ;
                	if((dou >= getMinValue()) && (dou <= getMaxValue())){
                		drawAlertValueLabel(g, dou, 0, label);
                	}
                }
            }  else {
                    drawAlertValueLabel(g, minValue + 3* (maxValue - minValue)/4, 0, label);	    	
            }
	    }
    }
	/**
	 * Draws the label in a red SimSun font, offset past the grid length from the value's projected
	 * point. For position 2 it sits to the right, vertically centred; for 1 it is centred below;
	 * for 4 it sits left and above; otherwise it is centred above with a 4-pixel gap. x and y are
	 * summed into one value, and callers pass y as 0.
	 */
	private void drawAlertValueLabel(Graphics pg, double x, double y, String label) {
				Graphics g = pg;
				Color oldColor = g.getColor();
				Point2D point = null;
				point = getPoint2DForSelf(x+y) ;

				FRFont valueFont = FRFont.getInstance("SimSun", 12,12, Color.red);
		        TextAttr textAttr = new TextAttr();
		        textAttr.setFRFont(valueFont);
		        Dimension2D dimension = TextGlyph.calculateTextDimension(label, textAttr);

		        Rectangle2D.Double rect = null;
		        int position = getAxis().getPosition();
		        if (position == 2) {
		            rect = new Rectangle2D.Double(point.getX() + getAxisGridLength(),
		            					 point.getY() - dimension.getHeight() / 2,
		                                 dimension.getWidth(), 
		                                 dimension.getHeight());
		        } else 	if (position == 1) {
		            rect = new Rectangle2D.Double(point.getX() - dimension.getWidth() / 2,
		                                 point.getY() + getAxisGridLength() + dimension.getHeight(),
		                                 dimension.getWidth(),
		                                 dimension.getHeight());
		        } else if (position == 4) {
		            rect = new Rectangle2D.Double(point.getX() - dimension.getWidth() - getAxisGridLength(),
		                                 point.getY() - dimension.getHeight() ,
		                                 dimension.getWidth(),
		            					 dimension.getHeight());
	            } else {
		            rect = new Rectangle2D.Double(point.getX() - dimension.getWidth() / 2,
		                                 point.getY() - getAxisGridLength() - dimension.getHeight() - 4,
		                                 dimension.getWidth(),
		                                 dimension.getHeight());
		        }
		        TextGlyph.drawLabel(g, label, textAttr, rect);		        
				g.setColor(oldColor);
	}
	/**
	 * After the parent state, min and max are compared with exact double equality and the axes
	 * through Equals.equals.
	 */
	public boolean equals(Object ob) {
	    if (!(ob instanceof ValueAxisGlyph)) {
	        return false;
	    }
	    ValueAxisGlyph vag = (ValueAxisGlyph) ob;
	    if (!super.equals(vag))
	        return false;
	    
	    if (vag.getMaxValue() != getMaxValue())
	    	return false;

	    if (vag.getMinValue() != getMinValue())
	        return false;

	    if (Equals.equals(vag.getAxis(), getAxis())) {
	    	return true;
	    }
	     else {
	        return false;
	     }
	}

    /**
     * 输出XML
     * @param writer XML输出型
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the parent state, then an Attr element holding the range, then the axis when
        // present; readXML reads the same children back.
        writer.startTAG("ValueAxisGlyph");
        super.writeXML(writer);
        writer.startTAG("Attr")
            .attr("minValue", this.getMinValue())
            .attr("maxValue", this.getMaxValue())
            .end();
        if(valueAxis != null){
            valueAxis.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 读取XML.
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Handles one child node. Attr restores whichever bound is present, an Axis node is read
        // only when its class attribute ends with .ValueAxis, and other tags are ignored.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("Attr")) {
                String value = null;
                if ((value = reader.getAttr("minValue")) != null) {
                	setMinValue(Double.valueOf(value).doubleValue());
                }
                if ((value = reader.getAttr("maxValue")) != null) {
                	setMaxValue(Double.valueOf(value).doubleValue());
                }
            } else if(tag.equals("Axis")) {
                String classAttr = reader.getAttr("class");
                if(classAttr != null && classAttr.endsWith(".ValueAxis")){
                    valueAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
                }
            }
        }
    }
}
