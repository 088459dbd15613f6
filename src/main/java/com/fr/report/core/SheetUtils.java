package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellExpandAttr;

import java.util.Iterator;

/**
 * Helpers of sheet execution.
 */
public class SheetUtils {
    private SheetUtils() {
    }

    /**
     * Gives every cell an expand attribute and, where none is set, its default parents: the left
     * parent is the nearest cell to its left in its first row that expands top to bottom, the up
     * parent the nearest cell above it in its first column that expands left to right. A cell with
     * no such neighbour keeps no parent on that side.
     */
    public static void calculateDefaultParent(Report report) {
        // The executer reads each cell's expand attribute without a null check, so this has to run
        // before it builds the parent tree.
        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            CellExpandAttr attr = ce.getCellExpandAttr();
            // Every cell leaves this loop with an expand attribute, even one that has no parents.
            if (attr == null) {
                attr = new CellExpandAttr();
                ce.setCellExpandAttr(attr);
            }
            // A parent that is already set is never replaced. Only an unset side is filled in.
            if (attr.getLeftParentColumnRow() == null) {
                for (int column = ce.getColumn() - 1; column >= 0; column--) {
                    CellElement candidate = report.getCellElement(column, ce.getRow());
                    if (expands(candidate, ce, CellExpandAttr.DIRECTION_TOP_TO_BOTTOM)) {
                        // The parent is recorded at the found cell's own column and row, which can
                        // differ from the probed position.
                        attr.setLeftParentColumnRow(ColumnRow.valueOf(candidate.getColumn(), candidate.getRow()));
                        break;
                    }
                }
            }
            if (attr.getUpParentColumnRow() == null) {
                for (int row = ce.getRow() - 1; row >= 0; row--) {
                    CellElement candidate = report.getCellElement(ce.getColumn(), row);
                    if (expands(candidate, ce, CellExpandAttr.DIRECTION_LEFT_TO_RIGHT)) {
                        attr.setUpParentColumnRow(ColumnRow.valueOf(candidate.getColumn(), candidate.getRow()));
                        break;
                    }
                }
            }
        }
    }

    /**
     * A cell never becomes its own parent. A candidate with no expand attribute does not count as
     * expanding.
     */
    private static boolean expands(CellElement candidate, CellElement self, byte direction) {
        return candidate != null && candidate != self
                && candidate.getCellExpandAttr() != null
                && candidate.getCellExpandAttr().getDirection() == direction;
    }
}
