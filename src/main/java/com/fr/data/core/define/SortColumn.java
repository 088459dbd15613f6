package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

/**
 * A column by which rows are grouped, with its sort order.
 */
public class SortColumn implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "SortColumn";

    /**
     * sort holds NONE, ASC or DESC; readXML stores whatever integer the "sort" attribute holds.
     */
    public static final int NONE = 0;
    public static final int ASC = 1;
    public static final int DESC = 2;

    private String name;
    private int sort = NONE;

    public SortColumn() {
    }

    public SortColumn(String name, int sort) {
        this.name = name;
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Attributes missing from the tag leave name and sort as they were. A "sort" value that is not
     * an integer throws NumberFormatException.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttr("name");
            String v = reader.getAttr("sort");
            if (v != null) {
                sort = Integer.parseInt(v);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        // sort is always written, NONE included. name is written only when set.
        writer.attr("sort", sort).end();
    }

    public boolean equals(Object o) {
        return o instanceof SortColumn && ((SortColumn) o).sort == sort && Equals.equals(((SortColumn) o).name, name);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
