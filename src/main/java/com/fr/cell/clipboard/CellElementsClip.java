package com.fr.cell.clipboard;

import com.fr.report.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Copied cells: a block of columnSpan x rowSpan cells whose elements have positions relative to
 * the block's top-left corner. toString gives the values as tab-separated text.
 */
public class CellElementsClip implements Cloneable, Serializable {
    private int columnSpan;
    private int rowSpan;
    private List cellElementList = new ArrayList();

    public CellElementsClip(int columnSpan, int rowSpan) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void addCellElement(CellElement cellElement) {
        cellElementList.add(cellElement);
    }

    public int getCellElementCount() {
        return cellElementList.size();
    }

    public CellElement getCellElement(int index) {
        return (CellElement) cellElementList.get(index);
    }

    public String toString() {
        Object[][] values = new Object[rowSpan][columnSpan];
        for (int i = 0; i < cellElementList.size(); i++) {
            CellElement ce = getCellElement(i);
            // Elements outside the block are skipped. Two elements at one position leave the later
            // one's value.
            if (ce.getRow() >= 0 && ce.getRow() < rowSpan && ce.getColumn() >= 0 && ce.getColumn() < columnSpan) {
                values[ce.getRow()][ce.getColumn()] = ce.getValue();
            }
        }
        StringBuffer sb = new StringBuffer();
        // Rows are split by '\n' and cells by '\t', with empty cells as nothing. A 2x2 clip with
        // "1" at (0,0) and "x" at (1,1) gives "1\t\n\tx". A zero span gives "".
        for (int r = 0; r < rowSpan; r++) {
            if (r > 0) {
                sb.append('\n');
            }
            for (int c = 0; c < columnSpan; c++) {
                if (c > 0) {
                    sb.append('\t');
                }
                if (values[r][c] != null) {
                    sb.append(values[r][c]);
                }
            }
        }
        return sb.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        CellElementsClip clip = (CellElementsClip) super.clone();
        clip.cellElementList = new ArrayList();
        for (int i = 0; i < cellElementList.size(); i++) {
            // Each element is cloned too, so pasting a clip twice does not share elements between
            // the pasted copies.
            clip.cellElementList.add(getCellElement(i).clone());
        }
        return clip;
    }
}
