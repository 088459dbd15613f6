package com.fr.data.core.define;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A filter that folds the categories from topCate on, and the series from topValue on, into one
 * "other" entry; -1 turns a fold off (see TopChartData).
 */
public abstract class TopDefinition extends FilterDefinition {

    private static final long serialVersionUID = 1L;

    private int topCate = -1;
    private int topValue = -1;

    public int getTopCate() {
        return topCate;
    }

    public void setTopCate(int topCate) {
        this.topCate = topCate;
    }

    public int getTopValue() {
        return topValue;
    }

    public void setTopValue(int topValue) {
        this.topValue = topValue;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Top".equals(reader.getTagName())) {
            topCate = XMLAttrs.i(reader, "topCate", topCate);
            topValue = XMLAttrs.i(reader, "topValue", topValue);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Top").attr("topCate", topCate).attr("topValue", topValue).end();
    }

    public boolean equals(Object o) {
        return o instanceof TopDefinition && ((TopDefinition) o).topCate == topCate
                && ((TopDefinition) o).topValue == topValue;
    }
}
