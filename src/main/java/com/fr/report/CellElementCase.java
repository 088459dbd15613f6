package com.fr.report;

import java.util.Iterator;

/**
 * A container of cell elements laid out in a grid.
 */
public interface CellElementCase {
    /**
     * Iterates all cells, row by row, columns ascending within a row.
     */
    public Iterator cellIterator();

    /**
     * Iterates the cells whose top-left corner is in the column.
     */
    public Iterator getColumn(int column);

    /**
     * Iterates the cells whose top-left corner is in the row.
     */
    public Iterator getRow(int row);

    /**
     * Returns the cell whose area covers the column and row, null when none.
     */
    public CellElement getCellElement(int column, int row);

    /**
     * Iterates the cells that intersect the rectangle of columns and rows.
     */
    public Iterator intersect(int column, int row, int width, int height);

    /**
     * Cells are addressed column first, then row. getCellElement matches a cell whose area covers
     * the position, while getColumn and getRow match only its top-left corner, so a merged cell
     * can be found by one and missed by the other.
     */
    public Object getCellValue(int column, int row);

    public void setCellValue(int column, int row, Object value);

    /**
     * Merges the cells of the rectangle into one cell.
     */
    public void merge(int column, int row, int columnSpan, int rowSpan);

    public int getColumnCount();

    public int getRowCount();

    public void addCellElement(CellElement cellElement, boolean override);

    public boolean removeCellElement(CellElement cellElement);

    public CellElement removeCellElement(int column, int row);

    public void removeAllCellElements();

    public void insertRow(int rowIndex);

    public void insertColumn(int columnIndex);

    public void removeRow(int rowIndex);

    public void removeColumn(int columnIndex);
}
