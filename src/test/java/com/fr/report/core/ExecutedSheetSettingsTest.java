package com.fr.report.core;

import static org.junit.Assert.assertEquals;

import com.fr.report.DefaultCellElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;

import java.util.HashMap;

import org.junit.Test;

/**
 * An executed sheet without page settings of its own is paged (viewed and as a form) by the
 * settings of its workbook, else by the defaults; its paging thread used to die on the missing
 * settings and leave hasNext waiting for ever.
 */
public class ExecutedSheetSettingsTest {

    /**
     * Expects exactly one page. The second hasNext has to return false rather than block.
     */
    private static ReportPage onlyPage(Report executed) {
        PageIterator pi = executed.generateReportPageIterator();
        assertEquals(true, pi.hasNext());
        ReportPage page = pi.next();
        assertEquals(false, pi.hasNext());
        return page;
    }

    /**
     * A hasNext that never returns fails the test after 20 seconds instead of hanging the build.
     */
    @Test(timeout = 20000)
    public void sheetWithoutSettingsPagesByTheBookOrTheDefaults() {
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultCellElement(0, 0, "A"));
        ws.setReportSettings(null);
        WorkBook book = new WorkBook(ws);

        Report viewed = ((WorkBook) book.execute(new HashMap())).getReport(0);
        // Without any settings, numbering starts at 1.
        assertEquals(1, onlyPage(viewed).getCurrentPageNumber());
        Report form = ((WorkBook) book.execute4Write(new HashMap())).getReport(0);
        // The form's page keeps the executed sheet, with the cell value "A", as its source report.
        assertEquals("A", onlyPage(form).getSourceReport().getCellValue(0, 0));

        // the book's settings are the ones the pages are laid out and numbered by
        ReportSettings bookSettings = new ReportSettings();
        bookSettings.setFirstPageNumber(5);
        // Set after the first executions; only executions from here on see them.
        book.setReportSettings(bookSettings);
        viewed = ((WorkBook) book.execute(new HashMap())).getReport(0);
        // The executed sheet reports the book's first page number as its own.
        assertEquals(5, viewed.getReportSettings().getFirstPageNumber());
        assertEquals(5, onlyPage(viewed).getCurrentPageNumber());
    }
}
