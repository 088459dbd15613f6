package com.fr.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.report.ArrayPageIterator;
import com.fr.report.DefaultCellElement;
import com.fr.report.Margin;
import com.fr.report.PageIterator;
import com.fr.report.PageIteratorChain;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportConstants;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellPageAttr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Paging of sheets and executed reports: paper size, margins, header and footer heights,
 * orientation, repeated rows and columns, cell page breaks, page numbers and page iterator chains.
 */
public class PagingTest {

    /** A sheet of cols x rows cells holding "column,row". */
    static WorkSheet grid(int cols, int rows) {
        WorkSheet ws = new WorkSheet();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                ws.addCellElement(new DefaultCellElement(c, r, c + "," + r));
            }
        }
        return ws;
    }

    /** Letter paper, half-inch margins, header and footer: printable 720 x 864 pixels at 96 dpi. */
    static ReportSettings letter() {
        ReportSettings rs = new ReportSettings();
        rs.setPaperSize(new PaperSize(8.5, 11));
        rs.setMargin(new Margin(0.5, 0.5, 0.5, 0.5));
        rs.setHeaderHeight(0.5);
        rs.setFooterHeight(0.5);
        return rs;
    }

    static List pages(PageIterator pi) {
        List list = new ArrayList();
        while (pi.hasNext()) {
            list.add(pi.next());
        }
        return list;
    }

    /** The cells of each page laid out as a report of its own. */
    static WorkBook asSheets(PageIterator pi) {
        return ReportUtils.createReportToSheetsFromReportPages(pi);
    }

    @Test
    public void pagesByPaperMarginsHeaderHeightAndOrientation() {
        WorkSheet ws = grid(3, 100);
        for (int c = 0; c < 3; c++) {
            ws.setColumnWidth(c, 300);
        }
        ws.setReportSettings(letter());
        // 2 columns of 300 fit 720, 45 rows of 19 fit 864: 2 strips x 3 bands, down then over
        SheetIterator it = new SheetIterator(ws);
        assertEquals(6, it.size());
        List pages = pages(it);
        assertEquals(6, pages.size());
        for (int i = 0; i < 6; i++) {
            ReportPage page = (ReportPage) pages.get(i);
            assertEquals(i + 1, page.getCurrentPageNumber());
            assertEquals(6, page.getPageInfo().getTotalPages());
        }
        assertEquals(45, ((ReportPage) pages.get(0)).getRowHeightArray().length);
        assertEquals(10, ((ReportPage) pages.get(2)).getRowHeightArray().length);
        assertEquals(2, ((ReportPage) pages.get(0)).getColumnWidthArray().length);
        assertEquals(816, ((ReportPage) pages.get(0)).getPaperWidth());

        WorkBook book = asSheets(ws.generateReportPageIterator());
        assertEquals("0,45", book.getReport(1).getCellValue(0, 0));
        assertEquals("1,99", book.getReport(2).getCellValue(1, 9));
        assertEquals("2,0", book.getReport(3).getCellValue(0, 0));

        // over then down
        ws.getReportSettings().setPageOrder(ReportSettings.PAGE_ORDER_LEFT_TO_RIGHT);
        assertEquals("2,0", asSheets(ws.generateReportPageIterator()).getReport(1).getCellValue(0, 0));

        // landscape: 960 x 624, all 3 columns and 32 rows a page
        ws.getReportSettings().setOrientation(ReportConstants.LANDSCAPE);
        it = new SheetIterator(ws);
        assertEquals(4, it.size());
        ReportPage first = (ReportPage) pages(it).get(0);
        assertEquals(1056, first.getPaperWidth());
        assertEquals(32, first.getRowHeightArray().length);
        assertEquals(3, first.getColumnWidthArray().length);

        // the first page number shifts the numbers
        ws.getReportSettings().setFirstPageNumber(5);
        assertEquals(8, ((ReportPage) pages(new SheetIterator(ws)).get(3)).getCurrentPageNumber());
    }

    @Test
    public void repeatedRowsAndColumnsComeOnEveryPage() {
        WorkSheet ws = grid(3, 100);
        for (int c = 0; c < 3; c++) {
            ws.setColumnWidth(c, 300);
        }
        ws.setReportSettings(letter());
        ReportPageAttr attr = new ReportPageAttr();
        attr.setRepeatHeaderRowFrom(0);
        attr.setRepeatHeaderRowTo(0);
        attr.setRepeatFooterRowFrom(99);
        attr.setRepeatFooterRowTo(99);
        attr.setRepeatHeaderColumnFrom(0);
        attr.setRepeatHeaderColumnTo(0);
        ws.setReportPageAttr(attr);

        WorkBook book = asSheets(ws.generateReportPageIterator());
        // 44 rows + footer row on the first page, header + 43 rows + footer after
        Report p1 = book.getReport(0);
        assertEquals("0,43", p1.getCellValue(0, 43));
        assertEquals("0,99", p1.getCellValue(0, 44));
        Report p2 = book.getReport(1);
        assertEquals("0,0", p2.getCellValue(0, 0));
        assertEquals("0,44", p2.getCellValue(0, 1));
        assertEquals("0,99", p2.getCellValue(0, 44));
        // the second strip of columns starts with the repeated column A
        Report right = book.getReport(book.getReportCount() - 1);
        assertEquals("0,", ((String) right.getCellValue(0, 1)).substring(0, 2));
        assertEquals("2,", ((String) right.getCellValue(1, 1)).substring(0, 2));

        // repeated rows taller than the paper
        attr.setRepeatHeaderRowTo(50);
        try {
            new SheetIterator(ws);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().indexOf("repeated row height") >= 0);
        }
    }

    @Test
    public void cellPageBreaksStartNewPages() {
        WorkSheet ws = grid(3, 10);
        CellPageAttr after = new CellPageAttr();
        after.setPageAfterRow(true);
        ws.getCellElement(0, 3).setCellPageAttr(after);
        CellPageAttr before = new CellPageAttr();
        before.setPageBeforeRow(true);
        before.setPageBeforeColumn(true);
        ws.getCellElement(2, 7).setCellPageAttr(before);

        WorkBook book = asSheets(ws.generateReportPageIterator());
        // rows 0-3 | 4-6 | 7-9, columns A-B | C
        assertEquals(6, book.getReportCount());
        assertEquals("0,4", book.getReport(1).getCellValue(0, 0));
        assertEquals("0,7", book.getReport(2).getCellValue(0, 0));
        assertNull(book.getReport(1).getCellValue(0, 3));
        assertEquals("2,0", book.getReport(3).getCellValue(0, 0));

        // a first row taller than the paper cannot be placed
        ws.setRowHeight(0, 5000);
        try {
            new SheetIterator(ws);
            fail();
        } catch (DeathCycleException e) {
            assertTrue(e.getMessage().indexOf("rowIndex: 0") >= 0);
        }
    }

    @Test
    public void executedReportRepeatsItsTemplateRows() {
        // an executed report: row 0 from template row 0, rows 1.. expanded from template row 1
        WorkSheet result = grid(1, 120);
        result.setReportSettings(letter());
        int[] rowOI = new int[120];
        for (int i = 1; i < 120; i++) {
            rowOI[i] = 1;
        }
        PaginateReport report = new PaginateReport(result, null, rowOI);
        ReportPageAttr attr = new ReportPageAttr();
        attr.setRepeatHeaderRowFrom(0);
        attr.setRepeatHeaderRowTo(0);
        report.setReportPageAttr(attr);

        PageIterator pi = report.generateReportPageIterator();
        assertTrue(pi instanceof PaginateReportIterator);
        assertEquals(3, ((PaginateReportIterator) pi).size());
        WorkBook book = asSheets(pi);
        assertEquals(3, book.getReportCount());
        assertEquals("0,0", book.getReport(1).getCellValue(0, 0));
        assertEquals("0,45", book.getReport(1).getCellValue(0, 1));
        assertEquals("0,0", book.getReport(2).getCellValue(0, 0));
        assertEquals("0,89", book.getReport(2).getCellValue(0, 1));

        // a template executed with no data columns pages the same way
        WorkSheet template = grid(1, 120);
        template.setReportSettings(letter());
        Report executed = (Report) template.execute(new HashMap());
        assertEquals(3, pages(executed.generateReportPageIterator()).size());
    }

    @Test(timeout = 10000)
    public void pagingThatFailsEndsTheIteration() {
        ReportSettings failing = new ReportSettings() {
            public int getPageOrder() {
                throw new IllegalStateException("no page order");
            }
        };
        WorkSheet ws = grid(1, 10);
        ws.setReportSettings(failing);
        assertFalse(new SheetIterator(ws).hasNext());
        assertFalse(new PaginateReportIterator(new PaginateReport(ws, null, null)).hasNext());
    }

    @Test
    public void workBookChainsThePagesOfItsSheets() {
        WorkBook book = new WorkBook();
        book.addReport("a", grid(1, 100));
        book.addReport("b", grid(1, 10));
        PageIterator pi = book.generateReportPageIterator();
        assertTrue(pi instanceof PageIteratorChain);
        assertEquals(2, ((PageIteratorChain) pi).size());
        assertTrue(pi.sizePredictable());
        List pages = pages(pi);
        // A4 portrait keeps 56 rows of 19 pixels: 2 + 1 pages, numbered per sheet
        assertEquals(3, pages.size());
        ReportPage last = (ReportPage) pages.get(2);
        assertEquals(1, last.getCurrentPageNumber());

        ArrayPageIterator array = new ArrayPageIterator(new ReportPage[]{last});
        assertTrue(array.hasNext());
        assertEquals(last, array.nextPrintable());
        assertFalse(array.hasNext());
    }

    @Test
    public void headerAndFooterFollowThePage() {
        WorkSheet ws = grid(1, 120);
        ReportHF first = new ReportHF();
        ReportHF odd = new ReportHF();
        ReportHF all = new ReportHF();
        ws.setHeader(ReportConstants.REPORTPAGE_FIRST, first);
        ws.setHeader(ReportConstants.REPORTPAGE_ODD, odd);
        ws.setHeader(ReportConstants.REPORTPAGE_DEFAULT, all);
        ws.setFooter(ReportConstants.REPORTPAGE_LAST, odd);
        List pages = pages(ws.generateReportPageIterator());
        assertEquals(3, pages.size());
        assertEquals(first, ((ReportPage) pages.get(0)).getHeader());
        assertEquals(all, ((ReportPage) pages.get(1)).getHeader());
        assertEquals(odd, ((ReportPage) pages.get(2)).getHeader());
        assertNull(((ReportPage) pages.get(1)).getFooter());
        assertEquals(odd, ((ReportPage) pages.get(2)).getFooter());
    }
}
