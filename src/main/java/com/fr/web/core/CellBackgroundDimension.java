package com.fr.web.core;

import com.fr.report.CellElement;
import com.fr.report.Report;

/**
 * The size of a cell: the widths of the columns and the heights of the rows it spans.
 */
public class CellBackgroundDimension implements BackgroundDimension {

    private CellElement cell;
    private Report report;

    public CellBackgroundDimension(CellElement cell, Report report) {
        this.cell = cell;
        this.report = report;
    }

    public int getWidth() {
        int w = 0;
        // Sums the columns from column to column+span-1, e.g. column 2 with span 3 sums columns 2,
        // 3 and 4. The sum is taken on every call, so changes to the report show.
        for (int i = cell.getColumn(), end = cell.getColumn() + cell.getColumnSpan(); i < end; i++) {
            w += report.getColumnWidth(i);
        }
        return w;
    }

    public int getHeight() {
        int h = 0;
        // A row span of 0 or less gives height 0.
        for (int i = cell.getRow(), end = cell.getRow() + cell.getRowSpan(); i < end; i++) {
            h += report.getRowHeight(i);
        }
        return h;
    }
}
