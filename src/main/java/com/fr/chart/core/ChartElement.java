package com.fr.chart.core;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * Base of the chart model parts (chart, title, legend, plot): a GeneralInfo and optional
 * predefined bounds. Subclasses call readXML/writeXML of this class inside their own element.
 */
public abstract class ChartElement implements XMLable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts non-null. The background and border accessors call through info, so they need it to
     * stay non-null.
     */
    private GeneralInfo info = new GeneralInfo();
    /**
     * Null means no predefined bounds. Nothing is written for it.
     */
    private Rectangle2D predefinedBounds = null;

    public GeneralInfo getInfo() {
        return info;
    }

    public void setInfo(GeneralInfo info) {
        this.info = info;
    }

    public void setBackground(Background background) {
        info.setBackground(background);
    }

    public Background getBackground() {
        return info.getBackground();
    }

    public void setBorderStyle(int style) {
        info.setBorderStyle(style);
    }

    public int getBorderStyle() {
        return info.getBorderStyle();
    }

    public void setBorderColor(Color color) {
        info.setBorderColor(color);
    }

    public Color getBorderColor() {
        return info.getBorderColor();
    }

    public Rectangle2D getPredefinedBounds() {
        return predefinedBounds;
    }

    public void setPredefinedBounds(Rectangle2D predefinedBounds) {
        this.predefinedBounds = predefinedBounds;
    }

    /**
     * Handles the GeneralInfo and Bounds children only. Subclasses pass every child here first and
     * then match their own tags.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (GeneralInfo.XML_TAG.equals(tag)) {
                // Replaces the info object instead of filling the existing one.
                info = (GeneralInfo) reader.readXMLObject(new GeneralInfo());
            } else if ("Bounds".equals(tag)) {
                predefinedBounds = ReportXMLUtils.readBounds(reader);
            }
        }
    }

    /**
     * Writes children only. The subclass opens and closes its own element around this call.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (info != null) {
            info.writeXML(writer);
        }
        if (predefinedBounds != null) {
            ReportXMLUtils.writeBounds(writer, predefinedBounds);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof ChartElement)) {
            return false;
        }
        ChartElement ce = (ChartElement) o;
        return Equals.equals(ce.info, info) && Equals.equals(ce.predefinedBounds, predefinedBounds);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartElement ce = (ChartElement) super.clone();
        if (info != null) {
            ce.info = (GeneralInfo) info.clone();
        }
        if (predefinedBounds != null) {
            // The rectangle is copied, so moving the clone's bounds leaves this element's bounds
            // alone.
            ce.predefinedBounds = (Rectangle2D) predefinedBounds.clone();
        }
        return ce;
    }
}
