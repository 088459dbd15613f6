package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * Page breaks before and after the row and column of a cell, and whether the cell repeats on
 * the next page when it is split.
 */
public class CellPageAttr implements XMLable, Cloneable, Serializable {
    /**
     * Shared instance with every page flag false. equals against it is true only when no break and
     * no repeat is set.
     */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow = false;
    private boolean pageAfterRow = false;
    private boolean pageBeforeColumn = false;
    private boolean pageAfterColumn = false;
    private boolean repeat = false;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * A missing attribute leaves its field unchanged, so it reads as false on a new object.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            pageBeforeRow = bool(reader, "pageBeforeRow", pageBeforeRow);
            pageAfterRow = bool(reader, "pageAfterRow", pageAfterRow);
            pageBeforeColumn = bool(reader, "pageBeforeColumn", pageBeforeColumn);
            pageAfterColumn = bool(reader, "pageAfterColumn", pageAfterColumn);
            repeat = bool(reader, "repeat", repeat);
        }
    }

    /**
     * Only "true" in any case gives true; any other text that is present gives false, not the
     * default.
     */
    private static boolean bool(XMLableReader reader, String name, boolean defaultValue) {
        String attr = reader.getAttr(name);
        return attr == null ? defaultValue : Boolean.valueOf(attr).booleanValue();
    }

    /**
     * All five flags are always written, so a round trip keeps every flag.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("pageBeforeRow", String.valueOf(pageBeforeRow))
                .attr("pageAfterRow", String.valueOf(pageAfterRow))
                .attr("pageBeforeColumn", String.valueOf(pageBeforeColumn))
                .attr("pageAfterColumn", String.valueOf(pageAfterColumn))
                .attr("repeat", String.valueOf(repeat));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr o = (CellPageAttr) obj;
        return pageBeforeRow == o.pageBeforeRow && pageAfterRow == o.pageAfterRow
                && pageBeforeColumn == o.pageBeforeColumn && pageAfterColumn == o.pageAfterColumn
                && repeat == o.repeat;
    }

    /**
     * Each flag has its own bit, so every one of the 32 states hashes differently. For example
     * pageAfterRow plus repeat gives 2 + 16 = 18.
     */
    public int hashCode() {
        return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (pageBeforeColumn ? 4 : 0)
                + (pageAfterColumn ? 8 : 0) + (repeat ? 16 : 0);
    }

    /**
     * A shallow copy is enough: all fields are primitives.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
