/*
 * Holds a floating report element: a value such as a chart, image or formula, placed at a column
 * and row plus left and top offsets, with a size and a style. It is saved to and loaded from XML:
 * writeXML emits Location, the value, an indexed style and an optional hyperlink group, and
 * readXML dispatches on each child tag. Java serialization writes the transient value by hand,
 * after the default fields. toTag renders the element for HTML, either letting a chart painter
 * fill a table cell or painting a picture that the repository turns into a tag. clone copies the
 * mutable parts and gives the copy a fresh name, and the cell-only methods of Elem all throw
 * UnsupportedOperationException.
 */
package com.fr.report;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartPainter;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.core.PaintUtils;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

public class FloatElement implements  Elem,XMLReadable,Cloneable, Serializable {
	
    /**
     * Counter shared by every instance and used only to build default names; the constructor and
     * clone each read it and then add one, and nothing resets it. Being static, it is not part of
     * the serialized state.
     */
    private static int index = 0;

    /** 名称 **/
    private String name = "";
    /** 行 **/
    private int row = 0;
    /** 列 **/
    private int column = 0;
    /** 左距离 **/
    private int leftDistance = 0;
    /** 上距离 **/
    private int topDistance = 0;
    /** 尺寸 **/
    private Dimension size = new Dimension(100, 100);
    /** 值 **/
    private transient Object value = null;

    /** 风格（和单元格风格共用，只用到前景背景和边框） **/
    private Style style = null;

    /**
     * Hyperlinks attached to the element; null means none, in which case writeXML writes no
     * hyperlink element and clone leaves the copy's field null as well.
     */
    private NameJavaScriptGroup nameHyperlinkGroup = null;

    /**
     * 构造函数
     */
    public FloatElement() {
        // Delegates with an empty string as the value, so the element starts at column 0, row 0,
        // with zero offsets and a 100x100 size.
        this("");
    }

    /**
     * 构造函数
     * @param value 值
     */
    public FloatElement(Object value) {
        this(0, 0, 0, 0, new Dimension(100, 100), value);
    }

    /**
     * 构造函数
     * @param column 所在列
     * @param row 所在行
     * @param value 值
     */
    public FloatElement(int column, int row, Object value) {
        // The shorter constructors all chain into the six-argument one, filling in zero offsets
        // and a 100x100 size, so naming and the bordered starting style are set in one place.
        this(column, row, 0, 0, value);
    }

    /**
     * 构造函数
     * @param column 所在列
     * @param row 所在行
     * @param leftDistance 左距离
     * @param topDistance 上距离
     * @param value 值
     */
    public FloatElement(int column, int row, int leftDistance, int topDistance, Object value) {
        this(column, row, leftDistance, topDistance, new Dimension(100, 100), value);
    }

    /**
     * 构造函数
     * @param column 所在列
     * @param row 所在行
     * @param leftDistance 左距离
     * @param topDistance 上距离
     * @param size 尺寸
     * @param value 值
     */
    public FloatElement(int column, int row, int leftDistance, int topDistance, Dimension size, Object value) {
        // Takes the current counter for the name and then increments it: with index at 3 this
        // element is named Float3 and the next one gets Float4.
        this.name = new StringBuffer().append("Float").append(index++).toString();
        this.setRow(row);
        this.setColumn(column);
        this.setLeftDistance(leftDistance);
        this.setTopDistance(topDistance);
        this.setSize(size);
        this.setValue(value);

        // The style always starts as a white background with a 1-pixel black border on all four
        // sides, not the default style.
        this.style = Style.getInstance();
        this.style = this.style.deriveBackground(ColorBackground.getInstance(Color.WHITE));
        this.style = this.style.deriveBorder(1, java.awt.Color.black,
                1, java.awt.Color.black,
                1, java.awt.Color.black,
                1, java.awt.Color.black);
    }

    /**
     * 返回名称
     * @return 名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 返回所在行
     * @return 所在行
     */
    public int getRow() {
        return this.row;
    }

    /**
     * 设置所在行
     * @param row 所在行
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * 返回所在列
     * @return 列
     */
    public int getColumn() {
        return this.column;
    }

    /**
     * 设置所在列
     * @param column 所在列
     */
    public void setColumn(int column) {
        this.column = column;

    }

    /**
     * 返回左距离
     * @return 左距离
     */
    public int getLeftDistance() {
        return this.leftDistance;
    }

    /**
     * 设置左距离
     * @param leftDistance 左距离
     */
    public void setLeftDistance(int leftDistance){
        this.leftDistance = leftDistance;
    }

    /**
     * 返回上距离
     * @return 上距离
     */
    public int getTopDistance() {
        return this.topDistance;
    }

    /**
     * 设置上距离
     * @param topDistance 上距离
     */
    public void setTopDistance(int topDistance){
        this.topDistance = topDistance;
    }

    /**
     * 返回尺寸
     * @return 尺寸
     */
    public Dimension getSize() {
        // Returns the stored Dimension itself, not a copy, so changing its width or height resizes
        // this element; setSize likewise keeps the caller's object, and only clone gives a copy
        // its own Dimension.
        return this.size;
    }

    /**
     * 设置尺寸
     * @param size 尺寸
     */
    public void setSize(Dimension size) {
        this.size = size;
    }

    /**
     * 返回值
     * @return 值
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * 设置值
     * @param value 值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 返回风格
     * @return 风格
     */
    public Style getStyle() {
        // A null style, possible only after setStyle(null), is replaced here by
        // Style.DEFAULT_STYLE and kept, so writeXML, which reads through this getter, never writes
        // null; clone reads the field directly and leaves a null style null.
        if (this.style == null) {
            this.style = Style.DEFAULT_STYLE;
        }
        return this.style;
    }

    /**
     * 设置风格
     * @param style 风格
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * 返回超链
     * @return 超链
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return this.nameHyperlinkGroup;
    }

    /**
     * 设置超链
     * @param nameHyperlinkGroup 超链
     */
    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    /**
     * 支持html输出
     */
    public Tag toTag(Repository resource){
        // Dimension reports its size as doubles, so both are cast back to int pixels for the chart
        // or the image below.
        int width = (int)this.getSize().getWidth(), height = (int)this.getSize().getHeight();
        Tag embedTable = null;
        // Charts are not drawn to a picture here: the painter writes its own markup into a td
        // nested as table.x-chart-table, tr, td, and the outer table is returned.
        if(this.getValue() instanceof ChartPainter){
            Tag td = new Tag("td");
            embedTable = new Tag("table").cls("x-chart-table").sub(new Tag("tr").sub(td));
            ( (ChartPainter) this.getValue()).paintTag(resource, width, height,this.style, td, this);
        }else{
            BufferedImage bufImgPaint = GraphHelper.createBufferedImage(width, height, 6);
            Graphics2D g2d = bufImgPaint.createGraphics();
            g2d.setPaint(Color.white);
            // The painter is given one less than the image size in each direction, for example 99
            // by 99 for a 100 by 100 element; the graphics context is disposed before the image is
            // handed on.
            PaintUtils.paintFloatElement(g2d, this, width - 1, height - 1);
            bufImgPaint.flush();
            g2d.dispose();

            // The repository takes the finished image and returns the tag that refers to it, which
            // becomes the result.
            embedTable = resource.checkoutImageTag(bufImgPaint, width, height);
        }
        return embedTable;
    }

    /**
     * 读取数据
     * @param reader 数据
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled, and each tag name is matched on its own, so a tag that
        // appears twice overwrites what the earlier one set and unknown tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // 位置
            if ("Location".equals(tagName)) {
                // Each position attribute is optional and a missing one keeps the current value.
                // Column and row go through Integer.parseInt, so text like "2.0" throws
                // NumberFormatException, while the offsets are parsed as doubles and truncated
                // toward zero, e.g. "12.7" becomes 12.
                String columnStr = null;
                if ((columnStr = reader.getAttr("column")) != null) {
                    this.setColumn(Integer.parseInt(columnStr));
                }

                String rowStr = null;
                if ((rowStr = reader.getAttr("row")) != null) {
                    this.setRow(Integer.parseInt(rowStr));
                }

                String leftDistanceStr = null;
                if ((leftDistanceStr = reader.getAttr("leftDistance")) != null) {
                    this.setLeftDistance((int) Double.parseDouble(leftDistanceStr));
                }

                String topDistanceStr = null;
                if ((topDistanceStr = reader.getAttr("topDistance")) != null) {
                    this.setTopDistance((int) Double.parseDouble(topDistanceStr));
                }

                // Unlike the offsets, width and height start at 0 instead of keeping the current
                // size, so a Location tag always replaces the size and one without a width gives a
                // width of 0.
                int width = 0, height = 0;
                String widthStr = null;
                if ((widthStr = reader.getAttr("width")) != null) {
                    width = (int) Double.parseDouble(widthStr);
                }

                String heightStr = null;
                if ((heightStr = reader.getAttr("height")) != null) {
                    height = (int) Double.parseDouble(heightStr);
                }

                this.setSize(new Dimension(width, height));
            } else if (tagName.equals("Style")) {// 风格
                String indexStr = null;
                if ((indexStr = reader.getAttr("index")) != null) {
                    // No style is set here: the element is only registered under the given index
                    // in the list looked up for the current thread.
                    SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).put(Integer.parseInt(indexStr), (Object) this);
                }
            } else if ("NameJavaScriptGroup".equals(tagName) || "NameJavaScriptGroup".equals(tagName)
                       || "NameHyperlinks".equals(tagName) || "HyperlinkMap".equals(tagName)) {//读取超链
                // Several tag names are accepted for the hyperlink group; each is read into a
                // fresh NameJavaScriptGroup that replaces any group set earlier.
                NameJavaScriptGroup nameHyperlinkGroup = new NameJavaScriptGroup();
                reader.readXMLObject(nameHyperlinkGroup);
                this.setNameHyperlinkGroup(nameHyperlinkGroup);
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                // Both O and Object tags carry the value, which replaces the one given at
                // construction.
                this.setValue(ReportXMLUtils.readObject(reader, true, null));
            } else if ("Hyperlink".equals(tagName)) {
                // A single Hyperlink tag is wrapped in a new group, again replacing any earlier
                // group.
                this.setNameHyperlinkGroup(new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(reader)));
            }
        }
    }

    /**
     * 写入数据
     * @param writer 数据
     */
    public void writeXML(XMLPrintWriter writer) {
        // 位置
        writer.startTAG("Location")
                .attr("column", this.getColumn())
                .attr("row", this.getRow())
                .attr("leftDistance", this.getLeftDistance())
                .attr("topDistance", this.getTopDistance())
                .attr("width", this.getSize().getWidth())
                .attr("height", this.getSize().getHeight())
                .end();

        // 值
        ReportXMLUtils.writeObject(writer, this.getValue());

        // 风格
        // The style is always written, the default one too: on reading, a missing Style element
        // would leave the bordered style from the constructor.
        ReportXMLUtils.writeIndexStyle(writer, this.getStyle());
        
        // 超链
        if(this.getNameHyperlinkGroup() != null) {
        	// Written last and only when set; the reading order does not matter because readXML
        	// dispatches on the tag name.
        	this.getNameHyperlinkGroup().writeXML(writer);
        }
    }

    /**
     * 读取Object对象
     * @param in 输入流
     * @throws ClassNotFoundException 异常
     * @throws IOException 异常
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // defaultReadObject restores the non-transient fields first, then the value is read as the
        // one extra object, in the same order writeObject wrote them; a null leaves value at its
        // default null.
        in.defaultReadObject();
        Object tmp = in.readObject();
        if (tmp == null) {
            return;
        }
        // An ImageSerializable is unwrapped back to the Image it carries, so callers get the same
        // value type that was serialized.
        if (tmp instanceof ImageSerializable) {
            this.value = ((ImageSerializable)tmp).getImage();
        } else {
            this.value = tmp;
        }
    }
    /**
     * 序列化值
     * @param out 输出流
     * @throws IOException 异常
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // java.awt.Image does not implement Serializable, so an Image value is wrapped in
        // ImageSerializable; any other value is written as is and must itself be serializable or
        // writing fails with NotSerializableException.
        out.defaultWriteObject();
        if (value != null && value instanceof Image) {
            out.writeObject(new ImageSerializable((Image)value));
        } else {
            out.writeObject(this.value);
        }
    }

    /**
     * 深度复制
     * @return 对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field as is, so the primitives and the value reference start
        // out shared; the steps below give the copy a new name from the counter and replace
        // mutable parts with copies.
        FloatElement floatElement = (FloatElement) super.clone();
        floatElement.name = new StringBuffer().append("Float").append(index++).toString();

        if (this.getValue() != null) {
            // Only Formula and Painter values are cloned; any other value, such as an image or a
            // plain object, stays shared between the original and the copy.
            if (this.getValue() instanceof Formula) {
                floatElement.setValue((( (Formula) this.getValue()).clone()));
            } else if (this.getValue() instanceof Painter) {
                floatElement.setValue(( (Painter) this.getValue()).clone());
            }
        }
        // Size, hyperlink group and style are each copied when non-null, so later edits to those
        // objects on the clone leave the original unchanged.
        if (this.getSize() != null) {
            floatElement.setSize((Dimension) this.getSize().clone());
        }
    	if (this.getNameHyperlinkGroup() != null) {
    		floatElement.setNameHyperlinkGroup((NameJavaScriptGroup) this.getNameHyperlinkGroup().clone());
    	}

        if (this.style != null) {
            floatElement.setStyle((Style) this.style.clone());
        }

        return floatElement;
    }

    /////////////////////////////////////////////////////////////////以下方法不能调用//////////////////////////////////////////////////////////////////
    /**
     * getAttribute
     * @param key 对象
     */
  	public Object getAttribute(Object key) {
  		// From here on every method belongs to the cell side of Elem and throws
  		// UnsupportedOperationException, since this class has no attribute map, expansion, page,
  		// insert-policy, widget, highlight, present or script settings; code holding an Elem must
  		// check for FloatElement before calling these.
  		throw new UnsupportedOperationException();
  	}
  	/**
     * attributeKeyIterator
     */
  	public Iterator attributeKeyIterator() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getCellExpandAttr
     */
  	public CellExpandAttr getCellExpandAttr() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getCellGUIAttr
     */
  	public CellGUIAttr getCellGUIAttr() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getCellPageAttr
     */
  	public CellPageAttr getCellPageAttr() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getCellInsertPolicyAttr
     */
  	public CellInsertPolicyAttr getCellInsertPolicyAttr() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getWidget
     */
  	public Widget getWidget() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getHighlightGroup
     */
  	public HighlightGroup getHighlightGroup() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getPresent
     */
  	public Present getPresent() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * getScript
     */
  	public String getScript() {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * removeAttribute
     * @param key 对象
     */
  	public Object removeAttribute(Object key) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setAttribute
     * @param key 对象
     * @param value 对象
     */
  	public void setAttribute(Object key, Object value) {
  		// Setters throw too rather than silently dropping the value, so applying cell settings to
  		// a floating element fails at once.
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setCellExpandAttr
     * @param attr 对象
     */
  	public void setCellExpandAttr(CellExpandAttr attr) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setCellGUIAttr
     * @param attr 对象
     */
  	public void setCellGUIAttr(CellGUIAttr attr) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setCellPageAttr
     * @param attr 对象
     */
  	public void setCellPageAttr(CellPageAttr attr) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setCellInsertPolicyAttr
     * @param attr 对象
     */
  	public void setCellInsertPolicyAttr(CellInsertPolicyAttr attr) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setWidget
     * @param widget 对象
     */
  	public void setWidget(Widget widget) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setHighlightGroup
     * @param group 对象
     */
  	public void setHighlightGroup(HighlightGroup group) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setPresent
     * @param present 对象
     */
  	public void setPresent(Present present) {
  		throw new UnsupportedOperationException();
  	}
  	/**
     * setScript
     * @param script 对象
     */
  	public void setScript(String script) {
  		throw new UnsupportedOperationException();
  	}
}
