package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.TextHFElement;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * A page header or footer: the elements (HFElement) of its left, center and right parts.
 */
public class ReportHF implements XMLable, Cloneable, Serializable {
    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public ReportHF() {
    }

    public List getLeftList() {
        return leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public List getRightList() {
        return rightList;
    }

    /**
     * Paints the header or footer in the bounds for the page.
     */
    public void paint(Graphics2D g2d, Rectangle2D bounds, int width, int height, int currentPageNumber,
                      int totalPages, boolean isPrint) {
        throw new UnsupportedOperationException("ReportHF.paint");
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("LeftList".equals(tagName)) {
                readList(reader, leftList = new ArrayList());
            } else if ("CenterList".equals(tagName)) {
                readList(reader, centerList = new ArrayList());
            } else if ("RightList".equals(tagName)) {
                readList(reader, rightList = new ArrayList());
            }
        }
    }

    private static void readList(XMLableReader reader, final List list) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "HFElement".equals(reader.getTagName())) {
                    HFElement element = readHFElement(reader);
                    if (element != null) {
                        list.add(element);
                    }
                }
            }
        });
    }

    private static HFElement readHFElement(XMLableReader reader) {
        String className = reader.getAttr("class");
        final HFElement element;
        try {
            element = (HFElement) Class.forName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "Cannot create header element " + className, e);
            return null;
        }
        if (element instanceof TextHFElement) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (!reader.isChildNode()) {
                        return;
                    }
                    if ("Text".equals(reader.getTagName())) {
                        String text = reader.getElementValue();
                        ((TextHFElement) element).setText(text == null ? "" : text);
                    } else if (BaseXMLUtils.isFRFontTagName(reader.getTagName())) {
                        FRFont font = BaseXMLUtils.readFRFont(reader);
                        if (font != null) {
                            ((TextHFElement) element).setFRFont(font);
                        }
                    }
                }
            });
        } else if (element instanceof XMLReadable) {
            reader.readXMLObject((XMLReadable) element);
        }
        return element;
    }

    public void writeXML(XMLPrintWriter writer) {
        writeList(writer, "LeftList", leftList);
        writeList(writer, "CenterList", centerList);
        writeList(writer, "RightList", rightList);
    }

    private static void writeList(XMLPrintWriter writer, String tagName, List list) {
        writer.startTAG(tagName);
        for (int i = 0; i < list.size(); i++) {
            HFElement element = (HFElement) list.get(i);
            writer.startTAG("HFElement").attr("class", element.getClass().getName());
            if (element instanceof TextHFElement) {
                TextHFElement text = (TextHFElement) element;
                writer.startTAG("Text").textNode(text.getText() == null ? "" : text.getText()).end();
                if (text.getFRFont() != null) {
                    BaseXMLUtils.writeFRFont(writer, text.getFRFont());
                }
            } else if (element instanceof XMLable) {
                ((XMLable) element).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportHF cloned = (ReportHF) super.clone();
        cloned.leftList = cloneList(leftList);
        cloned.centerList = cloneList(centerList);
        cloned.rightList = cloneList(rightList);
        return cloned;
    }

    private static List cloneList(List list) throws CloneNotSupportedException {
        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            result.add(((HFElement) list.get(i)).clone());
        }
        return result;
    }
}
