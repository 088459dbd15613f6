package com.fr.report.io;

import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;

/**
 * Converts a page iterator with createReportToSheetsFromReportPages and exports the result.
 */
public class PageToSheetExcelExporter extends ExcelExporter {

    /**
     * Export to Excel
     *
     * @param book - the report book need to print
     */
    public void export(OutputStream os, WorkBook book) throws Exception {
        // The null check runs before the iterator is made, so the caller gets this message instead
        // of a NullPointerException.
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        this.export(os, book.generateReportPageIterator());
    }

    /**
     * Export to Excel
     *
     * @param report - the report need to print
     */
    public void export(OutputStream os, Report report) throws Exception {
        if (report == null) {
            throw new Exception("Report can not be null!");
        }
        this.export(os, report.generateReportPageIterator());
    }

    /**
     * Export to Excel
     */
    public void export(OutputStream os, PageIterator reportPageIterator) throws Exception {
        super.export(os, ReportUtils.createReportToSheetsFromReportPages(reportPageIterator));
    }

}
