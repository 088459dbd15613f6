package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.ShapeGlyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * One value of a series at one category, with the glyph that draws it and its data label.
 */
public class DataPoint implements Glyph {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "DataPoint";

    private int seriesIndex;
    private int categoryIndex;
    private String seriesName;
    private String categoryName;
    private double value;
    private double percentValue;
    private Shape shape;
    private Glyph drawImpl;
    private Glyph dataLabel;

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Share of this value in its series, 0..1.
     */
    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    /**
     * The hit shape: the shape set explicitly, else the shape of the drawing glyph.
     */
    public Shape getShape() {
        if (shape != null) {
            return shape;
        }
        // Null when no shape was set and there is no drawing glyph.
        return drawImpl == null ? null : drawImpl.getShape();
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public Glyph getDataLabel() {
        return dataLabel;
    }

    public void setDataLabel(Glyph dataLabel) {
        this.dataLabel = dataLabel;
    }

    public void draw(Graphics g) {
        if (drawImpl != null) {
            drawImpl.draw(g);
        }
    }

    public void drawLabel(Graphics g) {
        if (dataLabel != null) {
            dataLabel.draw(g);
        }
    }

    public Iterator selectableChildren() {
        // A point is a leaf for selection.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Reads a holder element whose class attribute names the glyph and whose only child is the
     * glyph's own element.
     */
    static Glyph readChildGlyph(XMLableReader reader) {
        final Glyph glyph;
        try {
            // The class must be loadable by name and have a public no-arg constructor. Any failure
            // is logged and yields null, so the caller's field becomes null.
            glyph = (Glyph) FRCoreContext.classForName(reader.getAttr("class")).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
        // The holder element carries only the class attribute. The glyph's own data is in its
        // child element, so only child nodes are passed on to the glyph.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    reader.readXMLObject(glyph);
                }
            }
        });
        return glyph;
    }

    static void writeChildGlyph(XMLPrintWriter writer, String tag, Glyph glyph) {
        // A null glyph writes nothing, so on reading the field keeps whatever value it had. The
        // class attribute is the runtime class name that readChildGlyph loads.
        if (glyph != null) {
            writer.startTAG(tag).attr("class", glyph.getClass().getName());
            glyph.writeXML(writer);
            writer.end();
        }
    }

    /**
     * Called once per child element and dispatched by tag, so the order of children does not
     * matter. Unknown tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                seriesName = reader.getAttr("series");
                categoryName = reader.getAttr("category");
                // The numeric fields pass their current value to the reader helper. The two names
                // are overwritten with whatever getAttr returns.
                seriesIndex = XMLAttrs.i(reader, "seriesIndex", seriesIndex);
                categoryIndex = XMLAttrs.i(reader, "categoryIndex", categoryIndex);
                value = XMLAttrs.d(reader, "value", value);
                percentValue = XMLAttrs.d(reader, "percent", percentValue);
            } else if ("Shape".equals(tag)) {
                String path = reader.getAttr("path");
                // An explicit shape is replaced only when a path is present.
                if (path != null) {
                    shape = ShapeGlyph.string2Shape(path);
                }
            } else if ("DrawImpl".equals(tag)) {
                drawImpl = readChildGlyph(reader);
            } else if ("LabelGlyph".equals(tag)) {
                dataLabel = readChildGlyph(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("seriesIndex", seriesIndex).attr("categoryIndex", categoryIndex)
                .attr("value", value).attr("percent", percentValue);
        if (seriesName != null) {
            writer.attr("series", seriesName);
        }
        if (categoryName != null) {
            writer.attr("category", categoryName);
        }
        writer.end();
        // Only an explicitly set shape is written, never the one taken from the drawing glyph.
        if (shape != null) {
            writer.startTAG("Shape").attr("path", ShapeGlyph.shape2String(shape)).end();
        }
        writeChildGlyph(writer, "DrawImpl", drawImpl);
        writeChildGlyph(writer, "LabelGlyph", dataLabel);
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof DataPoint)) {
            return false;
        }
        DataPoint dp = (DataPoint) o;
        // The shape is not compared. The doubles use ==, so a NaN value never equals itself and
        // 0.0 equals -0.0.
        return dp.seriesIndex == seriesIndex && dp.categoryIndex == categoryIndex && dp.value == value
                && dp.percentValue == percentValue && Equals.equals(dp.seriesName, seriesName)
                && Equals.equals(dp.categoryName, categoryName) && Equals.equals(dp.drawImpl, drawImpl)
                && Equals.equals(dp.dataLabel, dataLabel);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the shape and both glyphs are shared with the original.
        return super.clone();
    }
}
