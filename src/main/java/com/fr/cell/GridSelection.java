package com.fr.cell;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * What is selected in a grid: either cells (type CELL) or float elements (type FLOAT). For cells
 * there is the edit rectangle (the cell being edited, in column/row units) and one or more
 * selected cell rectangles; for float elements the names of the selected elements.
 */
public class GridSelection implements Cloneable {
    /**
     * Only CELL makes the grid paint a selection; FLOAT selections use the name list instead.
     */
    public static final int CELL = 0;
    public static final int FLOAT = 1;

    private int type = CELL;
    private Rectangle editRectangle = new Rectangle(0, 0, 1, 1);
    private List cellRectangleList = new ArrayList();
    private List floatNameList = new ArrayList();

    public GridSelection() {
        // The selection starts as the single cell (0, 0) in both the edit rectangle and the list,
        // kept as separate Rectangle objects.
        cellRectangleList.add(new Rectangle(0, 0, 1, 1));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // The type is stored as given; other values are not rejected.
        this.type = type;
    }

    /**
     * The edit rectangle itself (not a copy), so callers may adjust it in place.
     */
    public Rectangle getEditRectangle() {
        return editRectangle;
    }

    public void setEditBounds(int column, int row, int columnSpan, int rowSpan) {
        // A new Rectangle replaces the old one, so rectangles obtained earlier from
        // getEditRectangle no longer track the selection.
        this.editRectangle = new Rectangle(column, row, columnSpan, rowSpan);
    }

    /**
     * Makes the rectangle the only selected cell rectangle.
     */
    public void setOnlyCellBounds(int column, int row, int columnSpan, int rowSpan) {
        cellRectangleList.clear();
        cellRectangleList.add(new Rectangle(column, row, columnSpan, rowSpan));
    }

    public void addCellBounds(int column, int row, int columnSpan, int rowSpan) {
        cellRectangleList.add(new Rectangle(column, row, columnSpan, rowSpan));
    }

    public int getCellRectangleCount() {
        return cellRectangleList.size();
    }

    /**
     * The stored Rectangle is returned, so changes to it change the selection.
     */
    public Rectangle getCellRectangle(int index) {
        return (Rectangle) cellRectangleList.get(index);
    }

    /**
     * The first selected cell rectangle, or the edit rectangle when none is selected.
     */
    public Rectangle getFirstCellRectangle() {
        if (cellRectangleList.isEmpty()) {
            return editRectangle;
        }
        return (Rectangle) cellRectangleList.get(0);
    }

    public void addFloatName(String name) {
        // Null and duplicate names are ignored, so each name appears at most once.
        if (name != null && !floatNameList.contains(name)) {
            floatNameList.add(name);
        }
    }

    public void removeFloatName(String name) {
        floatNameList.remove(name);
    }

    public void clearFloatNames() {
        floatNameList.clear();
    }

    public int getFloatNameCount() {
        return floatNameList.size();
    }

    public String getFloatName(int index) {
        return (String) floatNameList.get(index);
    }

    public boolean containFloatName(String name) {
        return floatNameList.contains(name);
    }

    public Object clone() throws CloneNotSupportedException {
        GridSelection g = (GridSelection) super.clone();
        // Rectangles are mutable and get copied; names are Strings, so a new list of the same
        // names is enough.
        g.editRectangle = new Rectangle(editRectangle);
        g.cellRectangleList = new ArrayList();
        for (int i = 0; i < cellRectangleList.size(); i++) {
            g.cellRectangleList.add(new Rectangle(getCellRectangle(i)));
        }
        g.floatNameList = new ArrayList(floatNameList);
        return g;
    }
}
