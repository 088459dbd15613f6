package com.fr.chart.legend;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.FRFont;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartElement;
import com.fr.chart.core.glyph.LegendGlyph;

/**
 * Legend settings of a plot. Positions: 1 top, 2 left, 3 bottom, 4 right.
 */
public class Legend extends ChartElement {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Legend";

    /**
     * Defaults to 4, the right side.
     */
    private int position = 4;
    // -1: no limit on the number of items
    private int legendNum = -1;
    private FRFont font = null;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLegendNum() {
        return legendNum;
    }

    public void setLegendNum(int legendNum) {
        this.legendNum = legendNum;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * The glyph of this legend over the given items, keeping at most legendNum of them.
     */
    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        // Truncation happens only when legendNum is between 0 and items.length - 1. Five items
        // with legendNum 3 keep the first three; 0 keeps none; -1 or a larger value keeps all.
        if (items != null && legendNum >= 0 && legendNum < items.length) {
            LegendItem[] kept = new LegendItem[legendNum];
            // Copies into a new array, so the caller's array is left intact.
            System.arraycopy(items, 0, kept, 0, legendNum);
            items = kept;
        }
        LegendGlyph glyph = new LegendGlyph(items);
        // A null font falls back to FRFont.getInstance().
        glyph.setFont(font == null ? FRFont.getInstance() : font);
        glyph.setInfo(getInfo());
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads its child elements first; Attr and the font are handled here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                position = XMLAttrs.i(reader, "position", position);
                legendNum = XMLAttrs.i(reader, "legendNum", legendNum);
            } else if (BaseXMLUtils.isFRFontTagName(tag)) {
                font = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // legendNum is written as is, including -1.
        writer.startTAG("Attr").attr("position", position).attr("legendNum", legendNum).end();
        // The font is left out when null, so it reads back as null.
        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Legend && super.equals(o) && ((Legend) o).position == position
                && ((Legend) o).legendNum == legendNum && Equals.equals(((Legend) o).font, font);
    }
}
