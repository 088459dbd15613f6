package com.fr.chart.core;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

import java.awt.Color;

/**
 * Background, border and alpha of a chart element.
 */
public class GeneralInfo implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GI";

    private Background background = null;
    /**
     * Style 0 means no border; the glyphs check it before drawing one.
     */
    private int borderStyle = 0;
    private Color borderColor = Color.black;
    /**
     * 1.0 is opaque.
     */
    private float alpha = 1.0f;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void readXML(XMLableReader reader) {
        // Style, color and alpha are attributes of the GI element itself; the background is a
        // child element.
        if (reader.isAttr()) {
            borderStyle = XMLAttrs.i(reader, "borderStyle", borderStyle);
            // A missing color means null, as writeXML leaves it out for null.
            borderColor = XMLAttrs.color(reader, "borderColor");
            alpha = XMLAttrs.f(reader, "alpha", alpha);
        } else if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All attributes are written while the GI tag is still open, before the Background child.
        writer.startTAG(XML_TAG).attr("borderStyle", borderStyle).attr("alpha", alpha);
        if (borderColor != null) {
            writer.attr("borderColor", borderColor.getRGB());
        }
        // With no Background child, a read GeneralInfo keeps its null default.
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof GeneralInfo)) {
            return false;
        }
        GeneralInfo gi = (GeneralInfo) o;
        // Alpha is compared exactly as a float.
        return gi.borderStyle == borderStyle && gi.alpha == alpha
                && Equals.equals(gi.borderColor, borderColor) && Equals.equals(gi.background, background);
    }

    public Object clone() throws CloneNotSupportedException {
        // Backgrounds are shared; they are replaced, not edited.
        return super.clone();
    }
}
