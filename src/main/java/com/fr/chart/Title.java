package com.fr.chart;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartElement;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * Title of a chart or an axis. The text object is a plain value or a formula whose result is
 * shown.
 */
public class Title extends ChartElement {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Title";

    /**
     * Defaults to an empty string. A null value is allowed: createGlyph shows "" for it and
     * writeXML omits TitleValue.
     */
    private Object textObject = "";
    private TextAttr textAttr = new TextAttr();

    public Title() {
    }

    public Title(Object textObject) {
        this.textObject = textObject;
    }

    public Object getTextObject() {
        return textObject;
    }

    public void setTextObject(Object textObject) {
        this.textObject = textObject;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * A text glyph showing the title with its background and border.
     */
    public TextGlyph createGlyph() {
        // Values that are not strings, a formula among them, are shown through toString.
        TextGlyph glyph = new TextGlyph(textObject == null ? "" : textObject.toString(), textAttr);
        // The glyph takes the background and border of this title's GeneralInfo.
        glyph.setInfo(getInfo());
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (TextAttr.XML_TAG.equals(tag)) {
                textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            } else if ("TitleValue".equals(tag)) {
                // Each child node of TitleValue replaces the text object, so the last one wins.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            textObject = ReportXMLUtils.readObject(reader);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Skipped when null, so reading such a title back keeps the "" default instead of null.
        if (textObject != null) {
            writer.startTAG("TitleValue");
            ReportXMLUtils.writeObject(writer, textObject);
            writer.end();
        }
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Title && super.equals(o) && Equals.equals(((Title) o).textObject, textObject)
                && Equals.equals(((Title) o).textAttr, textAttr);
    }

    public Object clone() throws CloneNotSupportedException {
        Title t = (Title) super.clone();
        // The text attributes are copied, so style edits on the clone stay separate.
        if (textAttr != null) {
            t.textAttr = (TextAttr) textAttr.clone();
        }
        return t;
    }
}
