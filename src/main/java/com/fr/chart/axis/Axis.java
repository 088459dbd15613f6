/*
 * Holds the display settings shared by chart axes (tick marks, axis line, grid lines, label text
 * and format, title and placement) and moves them to and from XML. writeXML emits one child
 * element per group of settings. readXML is called once per child node and dispatches on the tag
 * name to the matching setters. writeXML writes only the children; the enclosing element comes
 * from a subclass such as CategoryAxis. clone deep-copies the title, text attributes and format,
 * while the static calculateIncrement picks a tick step for a data range without touching any
 * instance.
 */
package com.fr.chart.axis;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Title;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.text.Format;

/**
 * Being abstract, it is only used through subclasses; as an XMLable it is filled child by child
 * through readXML and written through writeXML.
 */
public abstract class Axis implements XMLable {

    /**
     * Serial
     */
    private static final long serialVersionUID = 3591400366172688862L;

    /**
     * Same text as the element name CategoryAxis.writeXML opens around the inherited children.
     */
    public static final String XML_TAG = "Axis";
    /**
     * 坐标轴刻度线类型
     */
    // 不显示刻度线
    public final static int TICK_MARK_NONE = 0;
    // 在坐标内显示刻度线
    public final static int TICK_MARK_INSIDE = 1;
    // 在坐标外显示刻度线
    public final static int TICK_MARK_OUTSIDE = 2;
    // 交叉显示刻度线
    public final static int TICK_MARK_CROSS = 3;

    // 刻度线
    protected int tickMarkType = TICK_MARK_OUTSIDE;
    /**
     * Main tick length is 8 unless set or read from the len attribute of TickLine.
     */
    private int tickLength = 8;
    // 分类轴的多重小刻度
    private int secTickMarkType = TICK_MARK_INSIDE;
    /**
     * Minor tick length stays 0 until set or read from the secLen attribute.
     */
    private int secTickLength = 0;
    /**
     * Line widths of main and minor ticks, kept as floats and written as the mainStroke and
     * secStroke attributes.
     */
    private float mainStroke = 1.0f;
    private float secStroke = 1.0f;

    /**
     * 线和标注间的gap
     */
    public static final int LINE_LABEL_GAP = 4;
    /**
     * 标注和标题间的gap
     */
    public static final int LABEL_TITLE_GAP = 1;

    /**
     * 轴位置
     */
    protected int position = 3;
    /**
     * May be null; clone and writeXML both skip a null title.
     */
    private Title title;

    public int getPosition() {

		return position;
	}

    public void setPosition(int position) {
        this.position = position;

    }



	//标签位置
    private int axisLabelPosition = 3;

    /**
     * 设置标签位置
     * @param axisLabelPosition 标签位置
     */
    public void setAxisLabelPosition(int axisLabelPosition){
        this.axisLabelPosition = axisLabelPosition;
    }

    /**
     * 返回轴标签位置
     * @return 轴标签位置
     */
    public int getAxisLabelPosition(){
        return axisLabelPosition;
    }

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}


    /**
     * Grid styles start at 0 and colours at null; writeXML omits the color attribute for a null
     * colour, and readXML turns a missing attribute back into null.
     */
    private int mainGridStyle = 0;
    private Color mainGridColor = null;
    private int secondGridStyle = 0;
    private Color secondGridColor = null;

    /**
     * 设置主网格线的样式（Style）
     * @param mainGridStyle 风格
     */
    public void setMainGridStyle ( int mainGridStyle){
        this.mainGridStyle = mainGridStyle;
    }
    public int getMainGridStyle(){
        return mainGridStyle;
    }
    /**
     * 设置主网格线的颜色（Color）
     * @param mainGridColor 颜色
     */
    public void setMainGridColor(Color mainGridColor){
        this.mainGridColor = mainGridColor;
    }
    public Color getMainGridColor(){
        return mainGridColor;
    }
    /**
     * 设置次网格线的样式（Style）
     * @param secondGridStyle 风格
     */
    public void setSecondGridStyle ( int secondGridStyle){
        this.secondGridStyle = secondGridStyle;
    }
    public int getSecondGridStyle(){
        return secondGridStyle;
    }
    /**
     * 设置次网格线的颜色（Color）
     * @param secondGridColor 颜色
     */
    public void setSecondGridColor(Color secondGridColor){
        this.secondGridColor = secondGridColor;
    }
    public Color getSecondGridColor(){
        return secondGridColor;
    }

    /**
     * 刻度标签相关
     */
    private int labelNumber = -1;
    /**
     * May be null; clone copies it with Format.clone and writeXML skips it when null.
     */
    private Format format;
    /**
     * Gray by default, but readXML sets it to null when an AxisLine element carries no color
     * attribute.
     */
    protected Color lineColor = Color.gray;
    protected int lineStyle = 1;

    /**
     * Starts as a fresh TextAttr, so it is non-null unless the setter is handed null.
     */
    private TextAttr textAttr = new TextAttr();

    /**
     * 设置每隔多少个刻度显示一个标注
     * @param l 刻度
     */
    public void setLabelNumber(int l) {
        this.labelNumber = l;
    }

    /**
     * 返回标注组数
     * @return 标注组数
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    /**
     * 设置刻度标注格式
     * @param format 格式
     */
    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

	/**
     * 设置文字的属性
     * @param textAttr 文字的属性
     */
    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

	/**
     * 返回文字的属性
     * @return  文字的属性
     */
    public TextAttr getTextAttr() {
        return textAttr;
    }

	/**
	 * 返回轴线颜色
	 * @return  轴线颜色
	 */
    public Color getLineColor() {
        return this.lineColor;
    }

    /**
     * 设置轴线颜色
     * @param c 轴线颜色
     */
    public void setLineColor(Color c) {
        this.lineColor = c;
    }

    /**
     * 设置轴线式样
     * @param style 式样
     */
    public void setLineStyle(int style) {
        this.lineStyle = style;
    }

	/**
	 * 返回轴线式样
     * @return 式样
	 */
    public int getLineStyle() {
        return lineStyle;
    }

    /**
     * 返回坐标主刻度线的类型
     * @return 坐标主刻度线的类型
     *
     */
    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setTickMarkType(int tmt) {
        tickMarkType = tmt;
    }

    /**
     * 设置坐标轴主刻度线长度
     * @param l 坐标轴刻度线长度
     */
    public void setTickLength(int l) {
        tickLength = l;
    }

    /**
     * 返回坐标轴刻度线长度
     * @return 坐标轴刻度线长度
     */
    public int getTickLength() {
        return tickLength;
    }

    /**
     * 设置坐标副刻度线的类型
     * @param tmt 坐标副刻度线的类型
     */
    public void setSecTickMarkType(int tmt) {
        secTickMarkType = tmt;
    }

    /**
     * 设置坐标主刻度线的宽度
     * @param s 坐标轴主刻度线的宽度
     *
     */
    public void setMainStroke(float s) {
        mainStroke = s;
    }

    /**
     * 返回坐标轴主刻度线宽度
     * @return 坐标轴主刻度线宽度
     */
    public float getMainStroke() {
        return mainStroke;
    }

    /**
     * 设置坐标轴副刻度线宽度
     * @param s 坐标轴副刻度线宽度
     */
    public void setSecStroke(float s) {
        secStroke = s;
    }

    /**
     * 返回坐标轴副刻度线宽度
     * @return 坐标轴副刻度线宽度
     */
    public float getSecStroke() {
        return secStroke;
    }

    /**
     * 返回坐标副刻度线的类型
     * @return 坐标副刻度线的类型
     */
    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    /**
     * 设置副刻度线长度
     * @param l 副刻度线长度
     */
    public void setSecTickLength(int l) {
        secTickLength = l;
    }

    /**
     * 返回副坐标线长度
     * @return 副坐标线长度
     */
    public int getSecTickLength() {
        return secTickLength;
    }


    /**
     * Written as the value of the Stagger element and read with Boolean.valueOf, so any text other
     * than true, in any case, reads as false.
     */
    private boolean isStagger = false;

    /**
     * 设置标注是否错位
     * @param s 标注是否错位
     */
    public void setIsStagger(boolean s) {
        isStagger = s;
    }

    /**
     * 返回标注是否错位
     * @return 标注是否错位
     */
    public boolean isStagger() {
        return isStagger;
    }




    /**
     * 返回刻度增量
     * @param start 最小数据
     * @param end 最大数据
     * @return 刻度增量
     */
    public static double calculateIncrement(double start, double end) {

        // The range is split into three parts to get the raw step m; for 0 to 300, m is 100.
        int margin = 3;
        double m = (end - start) / margin;
        double step = 1;
        double toScale = 1;
        // A raw step of at most 1 is multiplied by the smallest power of ten that lifts it to at
        // least 1, and toScale keeps the inverse: for 0 to 1, m is 0.333, th is 10, m becomes 3.33
        // and toScale 0.1.
        if (m <= 1) {
            double th = Math.pow(10, Math.ceil(Math.log(1 / m) / Math.log(10)));
            toScale = 1. / th;
            m = m * th;
        }

        // A raw step above 10 is divided by a power of ten into the range (1, 10], with toScale
        // holding that power: for 0 to 300, m is 100, th is 10, so m becomes 10 and toScale 10.
        // After the first branch m is below 10, so at most one branch changes it.
        if (m > 10) {
            double th = Math.pow(10, Math.ceil(Math.log(m) / Math.log(10)) - 1);
            toScale = th;
            m = m / th;
        }
        // For end greater than start, m now lies in [1, 10] and is replaced by 1, 2 or 4, so the
        // returned step is always 1, 2 or 4 times a power of ten.
        if (m <= 2)
            m = 1;
        else if (m <= 4)
            m = 2;
        else if (m <= 5)
            m = 4;
        else if (m <= 10)
            m = 4;

        // Worked results: 0 to 1 gives 2 × 0.1 = 0.2, 0 to 9 gives 2 × 1 = 2, and 0 to 300 gives 4
        // × 10 = 40.
        return m * toScale;
    }



    /**
     * Clone的实现
     * @return 复制的对象
     * @exception CloneNotSupportedException 复制失败返回异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy, then the title, text attributes and format are
        // replaced by their own clones so the copy does not share those objects; colours are
        // immutable Color instances and stay shared.
        Axis axis = (Axis) super.clone();
        if (getTitle() != null) {
            axis.setTitle((Title) getTitle().clone());
        }
        if (getTextAttr() != null) {
            axis.setTextAttr((TextAttr) getTextAttr().clone());
        }
        if (getFormat() != null) {
            axis.setFormat((Format)getFormat().clone());
        }

        return axis;
    }

    /**
     * 从XML文件中读取对象
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are handled, each dispatched on its tag name, so children may come
        // in any order and unknown tags are ignored. Numeric attributes go through
        // Integer.parseInt, Integer.valueOf or Float.valueOf, which throw NumberFormatException on
        // malformed text.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("Title")) {
                // A new Title is filled from the child's content and replaces any existing one.
                Title t = new Title();
                reader.readXMLObject(t);
                this.setTitle(t);

            } else if ("TickLine".equals(tagName)) {
                // Every TickLine attribute is optional; an absent one leaves the current value, so
                // defaults such as tick length 8 survive partial input.
                String tickType = reader.getAttr("type");
                if (tickType != null) {
                    setTickMarkType(Integer.parseInt(tickType));
                }
                String len = reader.getAttr("len");
                if (len != null) {
                    setTickLength(Integer.parseInt(len));
                }
                String stroke = reader.getAttr("mainStroke");
                if (stroke != null) {
                    setMainStroke(Float.valueOf(stroke).floatValue());
                }

                String secTickType = reader.getAttr("secType");
                if (secTickType != null) {
                    setSecTickMarkType(Integer.parseInt(secTickType));
                }
                String secLen = reader.getAttr("secLen");
                if (secLen != null) {
                    setSecTickLength(Integer.parseInt(secLen));
                }
                String secStroke = reader.getAttr("secStroke");
                if (secStroke != null) {
                    setSecStroke(Float.valueOf(secStroke).floatValue());
                }
            }
            else if (tagName.equals("AxisLabelCount")) {
                String num = reader.getAttr("value");
                if (num != null) {
                    setLabelNumber(Integer.parseInt(num));
                }
            }
            else if ("AxisLine".equals(tagName)) {
                String style = reader.getAttr("style");
                if (style != null) {
                    setLineStyle(Integer.parseInt(style));
                }
                String color = reader.getAttr("color");
                if (color != null) {
                    // getRGB packs alpha into the top byte, so the stored number is often
                    // negative; Integer.parseInt accepts the sign and the true flag keeps the
                    // alpha. A missing attribute clears the colour to null, matching writeXML,
                    // which omits it for null.
                    setLineColor(new Color(Integer.parseInt(color), true));
                } else {
                    setLineColor(null);
                }
            }
            else if("MainGridLine".equals(tagName)){
                String style = reader.getAttr("style");
                if (style != null) {
                    setMainGridStyle(Integer.parseInt(style));
                }
                String color = reader.getAttr("color");
                if (color != null) {
                    setMainGridColor(new Color(Integer.parseInt(color), true));
                } else {
                    setMainGridColor(null);
                }
            }else if("SecGridLine".equals(tagName)){
                String style = reader.getAttr("style");
                if (style != null) {
                    setSecondGridStyle(Integer.parseInt(style));
                }
                String color = reader.getAttr("color");
                if (color != null) {
                    setSecondGridColor(new Color(Integer.parseInt(color), true));
                } else {
                    setSecondGridColor(null);
                }
            }
            else if ("TextAttr".equals(tagName)) {
                // The object returned by readXMLObject is cast and replaces the current text
                // attributes.
                setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            } else if (tagName.equals("Format")) {
                this.setFormat(ReportXMLUtils.readFormat(reader));
            } else if (tagName.equals("Stagger")) {
                String stagger = reader.getAttr("value");
                if (stagger != null) {
                    setIsStagger(Boolean.valueOf(stagger).booleanValue());
                }
            }else if(tagName.equals("AxisPosition")){
            	String position = reader.getAttr("value");
            	if(position != null){
            		setPosition(Integer.valueOf(position).intValue());
            	}
            }else if(tagName.equals("AxisLabelPosition")){
                String labelPosition = reader.getAttr("value");
                if(labelPosition != null){
                    setAxisLabelPosition(Integer.valueOf(labelPosition).intValue());
                }
            }
        }

    }

    /**
     * 把对象用XML流的形式写入
     * @param writer XML写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes child elements only; the caller must already have opened the enclosing element,
        // as CategoryAxis does.
        if (this.getTitle() != null) {
            this.getTitle().writeXML(writer);
        }

        // The color attribute is added only for a non-null colour, which lets readXML's null
        // branch restore a cleared colour.
        writer.startTAG("AxisLine").attr("style", getLineStyle());
        if (this.getLineColor() != null) {
            writer.attr("color", this.getLineColor().getRGB());
        }
        writer.end();
        writer.startTAG("AxisPosition").attr("value", this.getPosition()).end();
        writer.startTAG("AxisLabelPosition").attr("value", this.getAxisLabelPosition()).end();
        writer.startTAG("MainGridLine").attr("style", this.getMainGridStyle());
        if(this.getMainGridColor() != null){
            writer.attr("color", this.getMainGridColor().getRGB());
        }
        writer.end();
        writer.startTAG("SecGridLine").attr("style", this.getSecondGridStyle());
        if(this.getSecondGridColor() != null){
            writer.attr("color", this.getSecondGridColor().getRGB());
        }
        writer.end();
        writer.startTAG("AxisLabelCount").attr("value", getLabelNumber()).end();
        // All six tick settings share one TickLine element; readXML fetches each attribute by
        // name, so their order here does not matter.
        writer.startTAG("TickLine").attr("type", getTickMarkType())
               .attr("mainStroke", getMainStroke()).attr("len", getTickLength())
               .attr("secType", getSecTickMarkType())
               .attr("secStroke", getSecStroke()).attr("secLen",
               getSecTickLength()).end();
        writer.startTAG("Stagger").attr("value", isStagger()).end();

        // Text attributes and format are skipped when null; with no such child, readXML leaves the
        // current values in place.
        if (this.getTextAttr() != null) {
            this.getTextAttr().writeXML(writer);
        }
        if (this.getFormat() != null) {
            ReportXMLUtils.writeFormat(writer, this.getFormat());
        }


    }


    /**
     * 判断是不是相等
     * @param o 对象
     * @return 是否相等
     */
    public boolean equals(Object o) {
        // Primitive settings are compared with != and object-valued ones with Equals.equals,
        // returning false at the first difference.
        if (!(o instanceof Axis)) return false;

        Axis axis = (Axis) o;

        if (axis.getTickMarkType() != this.getTickMarkType()) return false;
        if (axis.getTickLength() != this.getTickLength()) return false;
        if (axis.getMainStroke() != this.getMainStroke()) return false;
        if (axis.getSecTickMarkType() != this.getSecTickMarkType()) return false;
        if (axis.getSecTickLength() != this.getSecTickLength()) return false;
        if (axis.getSecStroke() != this.getSecStroke()) return false;
        if (axis.getPosition() != this.getPosition()) return false;

        if(axis.getMainGridStyle() != this.getMainGridStyle())return false;
        if(axis.getSecondGridStyle() != this.getSecondGridStyle()) return false;
        if(!Equals.equals(axis.getMainGridColor(), this.getMainGridColor())) return  false;
        if(!Equals.equals(axis.getSecondGridColor(), this.getSecondGridColor())) return  false;
        if(axis.getLineStyle() != this.getLineStyle()) return false;
        if (!Equals.equals(axis.getLineColor(), this.getLineColor())){
            return false;
        }
        if (!Equals.equals(axis.getTextAttr(), this.getTextAttr())) {
            return false;
        }

        if (!Equals.equals(axis.getFormat(), this.getFormat())) {
            return false;
        }
        if (axis.isStagger() != this.isStagger()) {
            return false;
        }

        if(axis.getLabelNumber() != this.getLabelNumber()) return false;
        if(axis.getAxisLabelPosition() != this.getAxisLabelPosition()) return false;

        return true;
    }

}
