/*
 * Exports to Excel after rebuilding each report from its generated pages, so the workbook holds
 * the paged result rather than the template. The WorkBook overload copies the settings and report
 * names into a new book. It replaces each report with one built by
 * ReportUtils.createReportFromReportPages and keeps null reports as null entries. A single report
 * is wrapped in a book and goes through the same path, while a page iterator is handed straight to
 * the builder to fill a new book.
 */
package com.fr.report.io;

import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;

public class PageExcelExporter extends ExcelExporter {
    public PageExcelExporter() {
        super();
    }

    /**
     * Export to Excel
     *
     * @param reportBook - the report book need to print
     */
    public void export(OutputStream os, WorkBook reportBook) throws Exception {

        // A null book is rejected before any output is written.
        if (reportBook == null) {
            throw new Exception("Report can not be null!");
        }

        WorkBook book = new WorkBook();
        book.setReportSettings(reportBook.getReportSettings());
        for (int i = 0; i < reportBook.getReportCount(); i ++) {
            if (reportBook.getReport(i) == null) {
                book.addReport(reportBook.getReportName(i), null);
                continue;
            }
            book.addReport(
                    reportBook.getReportName(i),
                    ReportUtils.createReportFromReportPages(
                            reportBook.getReport(i).generateReportPageIterator(),
                            -1,
                            null
                    )
            );
        }
        super.export(os, book);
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
        WorkBook book = new WorkBook(report);
        book.setReportSettings(report.getReportSettings());
        this.export(os, book);
    }

    /**
     * Export to Excel
     */
    public void export(OutputStream os, PageIterator reportPageIterator) throws Exception {
        WorkBook book = new WorkBook();
        // Here the new book is passed in, and the builder is expected to add the pages' reports to
        // it; its return value is ignored.
        ReportUtils.createReportFromReportPages(reportPageIterator, -1, book);
        super.export(os, book);
    }

}
