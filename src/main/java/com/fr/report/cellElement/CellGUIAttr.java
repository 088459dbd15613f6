package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell is shown and printed: content, background and border on preview and print, shown
 * as HTML or as an image, and its tooltip.
 */
public class CellGUIAttr implements XMLable, Cloneable, Serializable {
    /**
     * Shared instance left at the field defaults. equals against it is true only when every flag
     * holds its default and the tooltip is null.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    private boolean previewContent = true;
    private boolean printContent = true;
    private boolean previewBackground = true;
    private boolean printBackground = true;
    private boolean previewBorder = true;
    private boolean printBorder = true;
    private boolean showAsHTML = false;
    private boolean showAsImage = false;
    private String tooltipText = null;

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean previewContent) {
        this.previewContent = previewContent;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public void setPrintContent(boolean printContent) {
        this.printContent = printContent;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(boolean previewBackground) {
        this.previewBackground = previewBackground;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public boolean isPreviewBorder() {
        return previewBorder;
    }

    public void setPreviewBorder(boolean previewBorder) {
        this.previewBorder = previewBorder;
    }

    public boolean isPrintBorder() {
        return printBorder;
    }

    public void setPrintBorder(boolean printBorder) {
        this.printBorder = printBorder;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        this.showAsHTML = showAsHTML;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    /**
     * On the attribute pass, a missing attribute leaves its field unchanged, so it keeps its
     * default on a new object. A flag absent from the XML reads as true for the six preview/print
     * flags and false for the two show-as flags.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            previewContent = bool(reader, "previewContent", previewContent);
            printContent = bool(reader, "printContent", printContent);
            previewBackground = bool(reader, "previewBackground", previewBackground);
            printBackground = bool(reader, "printBackground", printBackground);
            previewBorder = bool(reader, "previewBorder", previewBorder);
            printBorder = bool(reader, "printBorder", printBorder);
            showAsHTML = bool(reader, "showAsHTML", showAsHTML);
            showAsImage = bool(reader, "showAsImage", showAsImage);
        } else if (reader.isChildNode() && "ToolTipText".equals(reader.getTagName())) {
            // Only a child named "ToolTipText" is read; other child nodes are ignored.
            tooltipText = reader.getElementValue();
        }
    }

    /**
     * Boolean.valueOf is true only for "true" in any case. Any other text that is present, such as
     * "yes" or "1", reads as false, not as the default.
     */
    private static boolean bool(XMLableReader reader, String name, boolean defaultValue) {
        String attr = reader.getAttr(name);
        return attr == null ? defaultValue : Boolean.valueOf(attr).booleanValue();
    }

    /**
     * All eight flags are always written, so reading them back gives the same flags whatever the
     * reader's defaults are.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("previewContent", String.valueOf(previewContent))
                .attr("printContent", String.valueOf(printContent))
                .attr("previewBackground", String.valueOf(previewBackground))
                .attr("printBackground", String.valueOf(printBackground))
                .attr("previewBorder", String.valueOf(previewBorder))
                .attr("printBorder", String.valueOf(printBorder))
                .attr("showAsHTML", String.valueOf(showAsHTML))
                .attr("showAsImage", String.valueOf(showAsImage));
        // The tooltip element is written only when it is set, so a null tooltip stays null after a
        // round trip.
        if (tooltipText != null) {
            writer.startTAG("ToolTipText").textNode(tooltipText).end();
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr o = (CellGUIAttr) obj;
        return previewContent == o.previewContent && printContent == o.printContent
                && previewBackground == o.previewBackground && printBackground == o.printBackground
                && previewBorder == o.previewBorder && printBorder == o.printBorder
                && showAsHTML == o.showAsHTML && showAsImage == o.showAsImage
                && ComparatorUtils.equals(tooltipText, o.tooltipText);
    }

    /**
     * Hashes only four of the flags, a subset of what equals compares, so equal objects always
     * hash alike. The range is 0 to 15; for example showAsHTML plus printContent gives 1 + 8 = 9.
     */
    public int hashCode() {
        return (showAsHTML ? 1 : 0) + (showAsImage ? 2 : 0) + (previewContent ? 4 : 0) + (printContent ? 8 : 0);
    }

    /**
     * A shallow copy is enough here: every field is a primitive or a String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
