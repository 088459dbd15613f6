package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.report.script.core.parser.ColumnRowRange;

/**
 * Base name space: answers nothing by itself. A cell range name is turned into its bounds and
 * handed to resolveColumnRowIntersect, which subclasses that hold cell values override.
 */
public abstract class AbstractNameSpace implements NameSpace {

    public Object getVariable(Object var, Calculator calculator) {
        if (var instanceof ColumnRowRange) {
            ColumnRowRange range = (ColumnRowRange) var;
            ColumnRow from = range.getFrom();
            // A single-cell reference has no end, so it is taken as a one-cell range.
            ColumnRow to = range.getTo() == null ? from : range.getTo();
            if (from == null) {
                return null;
            }
            // The corners are normalised. From (3, 5) to (1, 2) gives column 1, row 2, 3 columns
            // and 4 rows.
            int c1 = Math.min(from.column, to.column);
            int r1 = Math.min(from.row, to.row);
            int c2 = Math.max(from.column, to.column);
            int r2 = Math.max(from.row, to.row);
            return resolveColumnRowIntersect(calculator, c1, r1, c2 - c1 + 1, r2 - r1 + 1);
        }
        // Other kinds of names get null, which lets the lookup go on to the next name space.
        return null;
    }

    public Function getMethod(Object name, Calculator calculator) {
        return null;
    }

    /**
     * Values of the cells from (column, row) over columnCount x rowCount; null when this name
     * space holds no cells.
     */
    protected Object resolveColumnRowIntersect(Calculator calculator, int column, int row, int columnCount, int rowCount) {
        return null;
    }
}
