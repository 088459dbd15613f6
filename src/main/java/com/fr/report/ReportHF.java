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

import com.fr.util.Utils;

import java.awt.Color;
import java.awt.FontMetrics;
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
        // Draws on a copy so the translate, clip, font and color set below never reach the
        // caller's graphics; the copy is disposed even on failure.
        Graphics2D g = (Graphics2D) g2d.create();
        try {
            g.translate(bounds.getX(), bounds.getY());
            // The clip uses the width and height arguments, not the size of bounds.
            g.clip(new Rectangle2D.Double(0, 0, width, height));
            // Each part lays out from the top on its own, so left, center and right text may
            // overlap when lines are wide.
            paintList(g, leftList, 0, width, currentPageNumber, totalPages);
            paintList(g, centerList, 1, width, currentPageNumber, totalPages);
            paintList(g, rightList, 2, width, currentPageNumber, totalPages);
        } finally {
            g.dispose();
        }
    }

    /**
     * The text elements of one part follow each other on a line, a line break in a text starts a
     * new line; lines go down from the top, placed left (0), centered (1) or right (2).
     */
    private static void paintList(Graphics2D g, List list, int align, int width, int currentPageNumber, int totalPages) {
        // Starts with one empty line so pieces before any break have a line to join; an empty part
        // paints one line of zero height.
        List lines = new ArrayList();
        List line = new ArrayList();
        lines.add(line);
        for (int i = 0; i < list.size(); i++) {
            // Only TextHFElement is painted; other element types are kept, cloned and written, but
            // skipped here.
            if (!(list.get(i) instanceof TextHFElement)) {
                continue;
            }
            TextHFElement element = (TextHFElement) list.get(i);
            String text = element.getText() == null ? "" : element.getText();
            // Example: "Page $$page_number of $$totalPage_number" on page 3 of 10 paints "Page 3
            // of 10".
            text = Utils.replaceAllString(text, "$$totalPage_number", String.valueOf(totalPages));
            text = Utils.replaceAllString(text, "$$page_number", String.valueOf(currentPageNumber));
            FRFont font = element.getFRFont() == null ? FRFont.getInstance() : element.getFRFont();
            // CRLF is matched before LF and CR so it counts as one break. Limit -1 keeps trailing
            // empty parts, so a text ending in a break leaves an empty line that still takes its
            // font's height.
            String[] parts = text.split("\r\n|\n|\r", -1);
            for (int k = 0; k < parts.length; k++) {
                // The first part continues the current line, which may hold pieces of earlier
                // elements; each further part opens a new line.
                if (k > 0) {
                    lines.add(line = new ArrayList());
                }
                line.add(new Object[]{parts[k], font});
            }
        }
        int y = 0;
        for (int i = 0; i < lines.size(); i++) {
            List pieces = (List) lines.get(i);
            // All pieces of a line share a baseline at the largest ascent, and the line is as tall
            // as its tallest font.
            int lineWidth = 0, ascent = 0, lineHeight = 0;
            for (int k = 0; k < pieces.size(); k++) {
                Object[] piece = (Object[]) pieces.get(k);
                FontMetrics fm = g.getFontMetrics((FRFont) piece[1]);
                lineWidth += fm.stringWidth((String) piece[0]);
                ascent = Math.max(ascent, fm.getAscent());
                lineHeight = Math.max(lineHeight, fm.getHeight());
            }
            int x = align == 0 ? 0 : (align == 1 ? (width - lineWidth) / 2 : width - lineWidth);
            for (int k = 0; k < pieces.size(); k++) {
                Object[] piece = (Object[]) pieces.get(k);
                FRFont font = (FRFont) piece[1];
                g.setFont(font);
                g.setColor(font.getForeground() == null ? Color.black : font.getForeground());
                g.drawString((String) piece[0], x, y + ascent);
                x += g.getFontMetrics(font).stringWidth((String) piece[0]);
            }
            y += lineHeight;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("LeftList".equals(tagName)) {
                // Each list tag replaces its list with a fresh one; a list whose tag is absent
                // keeps its current content.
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
            // Needs the class named by the attribute, as writeList records it, with an accessible
            // no-argument constructor; any failure, a missing attribute included, is logged and
            // the element dropped.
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
        // Elements are cloned one by one so edits to a cloned header or footer never change the
        // original.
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
