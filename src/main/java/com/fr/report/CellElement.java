package com.fr.report;

import com.fr.base.XMLable;

import java.io.Serializable;

/**
 * A cell of a report grid: an element with a column span and a row span.
 */
public interface CellElement extends Elem, XMLable, Cloneable, Serializable {
    /**
     * Spans count the columns and rows the cell covers from its Elem column and row; the deriving
     * and clone methods take position and spans in that same order.
     */
    public int getColumnSpan();

    public void setColumnSpan(int columnSpan);

    public int getRowSpan();

    public void setRowSpan(int rowSpan);

    /**
     * Returns a copy of this cell placed at the column and row.
     */
    public CellElement deriveCellElement(int column, int row);

    /**
     * Returns a copy of this cell placed at the column and row with the spans.
     */
    public CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan);

    /**
     * Returns a copy of this cell placed at the column and row with the spans.
     */
    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;
}
