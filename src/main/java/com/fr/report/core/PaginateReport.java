package com.fr.report.core;

import com.fr.report.PageIterator;
import com.fr.report.ReportSettings;
import com.fr.report.WorkSheet;

/**
 * An executed sheet ready for paging. For each of its columns and rows it keeps the index of the
 * template column or row it was expanded from, which repeated header and footer ranges refer to.
 */
public class PaginateReport extends PackedReport {
    private int[] columnOriginalIndexes;
    private int[] rowOriginalIndexes;

    /**
     * Null index arrays mean every column and row is its own template index.
     */
    public PaginateReport(WorkSheet sheet, int[] columnOriginalIndexes, int[] rowOriginalIndexes) {
        super(sheet);
        // The arrays are kept as given. The getters return new arrays.
        this.columnOriginalIndexes = columnOriginalIndexes;
        this.rowOriginalIndexes = rowOriginalIndexes;
    }

    /**
     * The executed sheet, or null when the packee is not a WorkSheet.
     */
    public WorkSheet toWorkSheet() {
        // Callers must check for null, since the packee may be any report.
        return packee instanceof WorkSheet ? (WorkSheet) packee : null;
    }

    /**
     * Template column index of each column (covering at least the column count).
     */
    public int[] get_col_oi_int_list() {
        // Example: indexes {0, 0, 1} and 5 columns give {0, 0, 1, 3, 4}.
        return originalIndexes(columnOriginalIndexes, packee.getColumnCount());
    }

    public int[] get_row_oi_int_list() {
        return originalIndexes(rowOriginalIndexes, packee.getRowCount());
    }

    private static int[] originalIndexes(int[] indexes, int count) {
        // Never shorter than the count or the given array. Positions beyond the array are their
        // own index.
        int length = Math.max(count, indexes == null ? 0 : indexes.length);
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = indexes != null && i < indexes.length ? indexes[i] : i;
        }
        return result;
    }

    public PageIterator generateReportPageIterator() {
        return new PaginateReportIterator(this);
    }

    /**
     * The settings the sheet is paged by (see ReportUtils.getReportSettings): the workbook's, else
     * the sheet's own, else the defaults; never null.
     */
    public ReportSettings getReportSettings() {
        // Looked up on every call, not cached, so later changes to the settings are seen.
        return ReportUtils.getReportSettings(packee);
    }

    public Object clone() throws CloneNotSupportedException {
        PaginateReport cloned = (PaginateReport) super.clone();
        // Arrays are copied so the two reports never share index lists. Null stays null.
        cloned.columnOriginalIndexes = columnOriginalIndexes == null ? null : (int[]) columnOriginalIndexes.clone();
        cloned.rowOriginalIndexes = rowOriginalIndexes == null ? null : (int[]) rowOriginalIndexes.clone();
        return cloned;
    }
}
