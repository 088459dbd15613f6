package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell expands: its direction (0 down, 1 right, other values no expansion) and its left
 * and upper parent cells.
 */
public class CellExpandAttr implements XMLable, Cloneable, Serializable {
    public static final byte DIRECTION_TOP_TO_BOTTOM = 0;
    public static final byte DIRECTION_LEFT_TO_RIGHT = 1;
    /**
     * A new cell does not expand until a direction is set or read.
     */
    public static final byte DIRECTION_NONE = 2;

    private byte direction = DIRECTION_NONE;
    private ColumnRow leftParentColumnRow = null;
    private ColumnRow upParentColumnRow = null;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String attr;
            if ((attr = reader.getAttr("dir")) != null) {
                // Byte.parseByte throws NumberFormatException on text that is not a number in
                // -128..127. Any value other than 0 or 1 means no expansion.
                direction = Byte.parseByte(attr);
            }
            if ((attr = reader.getAttr("leftParentDefault")) != null) {
                leftParentColumnRow = parseColumnRow(attr);
            }
            if ((attr = reader.getAttr("upParentDefault")) != null) {
                upParentColumnRow = parseColumnRow(attr);
            }
        }
    }

    /**
     * The format is "column,row", trimmed around the comma: " 2, 5" gives column 2, row 5. Text
     * without a comma gives null, meaning no parent; parts that are not integers throw
     * NumberFormatException.
     */
    private static ColumnRow parseColumnRow(String attr) {
        int index = attr.indexOf(',');
        if (index < 0) {
            return null;
        }
        return ColumnRow.valueOf(Integer.parseInt(attr.substring(0, index).trim()),
                Integer.parseInt(attr.substring(index + 1).trim()));
    }

    public void writeXML(XMLPrintWriter writer) {
        // dir is always written, even at its default. Parents are written only when set, so a null
        // parent reads back as null.
        writer.attr("dir", direction);
        if (leftParentColumnRow != null) {
            writer.attr("leftParentDefault", leftParentColumnRow.getColumn() + "," + leftParentColumnRow.getRow());
        }
        if (upParentColumnRow != null) {
            writer.attr("upParentDefault", upParentColumnRow.getColumn() + "," + upParentColumnRow.getRow());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy shares the parent ColumnRow objects with this one.
        return super.clone();
    }
}
