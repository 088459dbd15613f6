package com.fr.report.web;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;

import java.awt.Color;

/**
 * The web settings of write mode: besides toolbars and listeners, the colour of the selected
 * cell, whether cell values are shown, a css file and the frozen column/row.
 */
public class WebWrite extends WebContent {

    public static final String XML_TAG = "WebWrite";

    private Color selectedColor = null;
    private boolean showValue = false;
    private String cssPath = null;
    private ColumnRow frozenColumnRow = null;

    public WebWrite() {
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * The selected colour as css colour, null when none is set.
     */
    public String getColor() {
        return selectedColor == null ? null : Utils.javaColorToCSSColor(selectedColor);
    }

    public boolean isShowValue() {
        return showValue;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public String getCssPath() {
        return cssPath;
    }

    public void setCssPath(String cssPath) {
        this.cssPath = cssPath;
    }

    public ColumnRow getFrozenColumnRow() {
        return frozenColumnRow;
    }

    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // WebWriteAttr and FrozenColumnRow are both child tags, so other nodes are skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("WebWriteAttr".equals(tagName)) {
            String tmp;
            if ((tmp = reader.getAttr("selectedColor")) != null) {
                // The value is the signed ARGB int that writeXML stores; true keeps its alpha. For
                // example, opaque red is stored as -65536. Non-numeric text makes parseInt throw
                // NumberFormatException.
                this.selectedColor = new Color(Integer.parseInt(tmp), true);
            }
            if ((tmp = reader.getAttr("showValue")) != null) {
                this.showValue = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("cssPath")) != null) {
                this.cssPath = tmp;
            }
        } else if ("FrozenColumnRow".equals(tagName)) {
            int col = 0;
            int row = 0;
            String tmp;
            if ((tmp = reader.getAttr("column")) != null) {
                col = Integer.parseInt(tmp);
            }
            if ((tmp = reader.getAttr("row")) != null) {
                row = Integer.parseInt(tmp);
            }
            // A missing column or row counts as 0.
            this.frozenColumnRow = ColumnRow.valueOf(col, row);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // WebWriteAttr is always written, even with no attributes.
        writer.startTAG("WebWriteAttr");
        if (selectedColor != null) {
            writer.attr("selectedColor", selectedColor.getRGB());
        }
        // Written only when true; an absent attribute leaves the default false.
        if (showValue) {
            writer.attr("showValue", showValue);
        }
        if (cssPath != null) {
            writer.attr("cssPath", cssPath);
        }
        writer.end();
        // Nothing is written when unset, so it reads back as null.
        if (frozenColumnRow != null) {
            writer.startTAG("FrozenColumnRow").attr("column", frozenColumnRow.getColumn())
                    .attr("row", frozenColumnRow.getRow()).end();
        }
    }
}
