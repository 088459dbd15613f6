package com.fr.report;

import com.fr.report.core.SheetIterator;


/**
 * A sheet of a workbook: the report template that is designed as a grid of cells.
 */
public class WorkSheet extends AbstractReport {
    /**
     * A new sheet has default page settings (the Excel importer fills them in).
     */
    public WorkSheet() {
        super();
        // Every new sheet gets its own ReportSettings, so the settings start non-null.
        setReportSettings(new ReportSettings());
    }

    /**
     * Pages the sheet as it is.
     */
    public PageIterator generateReportPageIterator() {
        return new SheetIterator(this);
    }
}
