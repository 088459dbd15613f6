package com.fr.chart.axis;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

/**
 * Font, direction, rotation, alignment and vertical-text setting of a chart text.
 */
public class TextAttr implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "TextAttr";

    /**
     * Null means no font of its own. Nothing is written for it.
     */
    private FRFont frFont = null;
    private int direction = 0;
    private int rotation = 0;
    // SwingConstants.CENTER
    private int horizontalAlignment = 0;
    private int verticalAlignment = 0;
    // 0 horizontal text, 1 vertical text
    private int alignText = 0;

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public int getAlignText() {
        return alignText;
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    /**
     * Reads the Attr and font children only and ignores all others. The enclosing TextAttr element
     * is opened by the caller's readXMLObject.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                direction = XMLAttrs.i(reader, "direction", direction);
                rotation = XMLAttrs.i(reader, "rotation", rotation);
                horizontalAlignment = XMLAttrs.i(reader, "horizontalAlignment", horizontalAlignment);
                verticalAlignment = XMLAttrs.i(reader, "verticalAlignment", verticalAlignment);
                alignText = XMLAttrs.i(reader, "alignText", alignText);
            } else if (BaseXMLUtils.isFRFontTagName(tag)) {
                frFont = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // All five integers are always written, inside the TextAttr element. The font follows only
        // when one is set.
        writer.startTAG("Attr").attr("direction", direction).attr("rotation", rotation)
                .attr("horizontalAlignment", horizontalAlignment).attr("verticalAlignment", verticalAlignment)
                .attr("alignText", alignText).end();
        if (frFont != null) {
            BaseXMLUtils.writeFRFont(writer, frFont);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof TextAttr)) {
            return false;
        }
        TextAttr t = (TextAttr) o;
        // The font is compared null-safely. Two null fonts count as equal.
        return t.direction == direction && t.rotation == rotation && t.horizontalAlignment == horizontalAlignment
                && t.verticalAlignment == verticalAlignment && t.alignText == alignText && Equals.equals(t.frFont, frFont);
    }

    public Object clone() throws CloneNotSupportedException {
        // FRFont is immutable and stays shared.
        return super.clone();
    }
}
