package com.fr.report;

import com.fr.report.core.SheetIterator;

import java.util.Map;

/**
 * A sheet of a workbook: the report template that is designed as a grid of cells.
 */
public class WorkSheet extends AbstractReport {
    public WorkSheet() {
        super();
    }

    /**
     * Calculates the sheet (cell expansion and formulas) into a result report.
     */
    public ReportTemplate execute(Map parameterMap) {
        throw new UnsupportedOperationException("WorkSheet.execute");
    }

    public ReportTemplate execute4Write(Map parameterMap) {
        throw new UnsupportedOperationException("WorkSheet.execute4Write");
    }

    /**
     * Pages the sheet as it is.
     */
    public PageIterator generateReportPageIterator() {
        return new SheetIterator(this);
    }
}
