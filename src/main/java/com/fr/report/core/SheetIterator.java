/*
 * Splits a report into printable pages and hands them out one at a time through a background
 * producer. The constructor measures the usable text area from the paper settings, finds the
 * repeating header and footer row and column ranges, and walks the column widths and row heights
 * to record where each page strip starts. On its first call, hasNext starts a worker thread; the
 * worker pairs every column strip with every row strip, in the configured page order, and appends
 * one ReportPage per pair to a shared queue. next removes pages from the head of that queue, so
 * hasNext must be called before next or the queue stays empty.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PageInfo;
import com.fr.report.PageIterator;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellPageAttr;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * 分页迭代器，迭代这个返回的迭代器表明根据参数对模板进行分页。
 * <p/>
 * <p/>
 * Template Page Iterator.
 */
public class SheetIterator extends PageIterator {
    private Report report;
    /**
     * Repeat header ranges lie before the detail range and footer ranges after it; in both setup
     * branches the detail start equals the header end and the detail end equals the footer start.
     */
    private FT repeatrowheader;
    private FT detailrows;
    private FT repeatrowfooter;
    private FT repeatcolumnheader;
    private FT detailcolumns;
    private FT repeatcolumnfooter;
    private DynamicValueList columnWidthList;
    private DynamicValueList rowHeightList;
    /**
     * Start index of each column strip, seeded with 0 and closed with the total column count; each
     * pair of neighbours bounds one strip, so n entries give n-1 strips.
     */
    private IntList pageColumnIndexList = new IntList();
    /**
     * Row counterpart of pageColumnIndexList, built the same way and closed with the total row
     * count.
     */
    private IntList pageRowIndexList = new IntList();
    /**
     * Product of the column and row strip counts, fixed by dealWithPageInfor, so size() is known
     * before any page is built.
     */
    private int pageCount = 0;
    private Thread pageGenerateThread;
    /**
     * Queue of finished pages, filled by the worker thread and drained by next(); every access
     * locks on the list itself because LinkedList does no locking of its own.
     */
    private LinkedList workSheetPageLists = new LinkedList();
    /**
     * Volatile so that the thread polling in hasNext sees the worker's final write.
     */
    private volatile boolean finish = false;
    private ReportSettings reportSettings;

    /**
     * Settings and both size lists are read first because dealWithPageInfor uses all of them; page
     * breaks are therefore fixed here, while the pages themselves are built later by the worker.
     */
    public SheetIterator(Report report) {
        this.report = report;
        this.reportSettings = ReportUtils.getReportSettings(report);
        this.columnWidthList = ReportHelper.getColumnWidthList(report);
        this.rowHeightList = ReportHelper.getRowHeightList(report);
        dealWithPageInfor();
    }

    public int size() {
        return pageCount;
    }

    /**
     * <p/>
     * 首先计算报表的纸张信息，包括长、宽、页边距、横版/竖版信息; <br>
     * 然后算出报表的真正在内容显示的区域（长、宽）; <br>
     * 从第一列开始，若当前列的宽超过规定的宽度，则此列放到新的一页，否则放入当前页<br>
     * 再从最上方一行开始，若当前行的高超过规定的高度，则此行放到新的一页，否则放入当前页<br>
     * 按先列再行的顺序，记录每页的分页位置<br>
     * <p/>
     */
    private void dealWithPageInfor() {
        PaperSize paperSize = reportSettings.getPaperSize();//纸张大小
        Margin margin = reportSettings.getMargin();//页边距
        double pagewidth = paperSize.getWidth();
        double pageheight = paperSize.getHeight();

        // Orientation 1 forces width >= height and 0 forces height >= width, so a 210 x 297 sheet
        // with orientation 1 becomes 297 wide and 210 high; any other value keeps the paper as
        // given.
        if (reportSettings.getOrientation() == 1
                && paperSize.getWidth() < paperSize.getHeight()
                ) {//如果想要横版
            pagewidth = Math.max(paperSize.getWidth(), paperSize.getHeight());
            pageheight = Math.min(paperSize.getWidth(), paperSize.getHeight());
        } else if (reportSettings.getOrientation() == 0
                && paperSize.getWidth() > paperSize.getHeight()) {
            pagewidth = Math.min(paperSize.getWidth(), paperSize.getHeight());
            pageheight = Math.max(paperSize.getWidth(), paperSize.getHeight());
        }

        // Margins (and, for height, the header and footer heights) are subtracted before scaling
        // by resolution and truncating, e.g. (8.27 - 0.75 - 0.75) * 96 = 649.92 becomes 649.
        int textwidth = (int) ((pagewidth - margin.getLeft() - margin.getRight()) * reportSettings.getResolution());
        int textheight = (int) ((pageheight - margin.getTop() - margin.getBottom() - reportSettings.getHeaderHeight() - reportSettings.getFooterHeight()) * reportSettings.getResolution());

        int floatcols = 0, floatrows = 0;

        Iterator iterator = report.floatIterator();//算出最右侧、最下方浮动元素所在的列、行
        while (iterator.hasNext()) {
            FloatElement floatElement = (FloatElement) iterator.next();
            Point[] points = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, floatElement);
            // Adding 1 turns the last occupied index into a count, so a float ending in column 7
            // makes floatcols at least 8.
            floatcols = Math.max(floatcols, points[0].x + 1);
            floatrows = Math.max(floatrows, points[0].y + 1);
        }
        int colcount = Math.max(floatcols, report.getColumnCount());//模板显示后总列数
        int rowcount = Math.max(floatrows, report.getRowCount());//模板显示后总行数


        // Defaults used when there are no repeat settings: headers are empty at 0, footers are
        // empty at the end, and detail covers every row and column.
        repeatrowheader = new FT(0, 0);//重复行表头
        detailrows = new FT(0, rowcount);//普通数据行
        repeatrowfooter = new FT(rowcount, rowcount);//重复行表尾
        repeatcolumnheader = new FT(0, 0);//重复列表头
        detailcolumns = new FT(0, colcount);//普通数据列
        repeatcolumnfooter = new FT(colcount, colcount);//重复列表尾

        //看是否有重复行设置
        ReportPageAttr reportPageAttr = this.report.getReportPageAttr();
        if (reportPageAttr != null) {
            int from, to;
            // The configured end gets one added, and min/max keeps from no larger than to; header
            // rows 0 to 1 thus become 0..2, and detail rows then start at 2.
            if ((from = reportPageAttr.getRepeatHeaderRowFrom()) >= 0 &&
                    (to = reportPageAttr.getRepeatHeaderRowTo() + 1) >= 0) {
                repeatrowheader.setFrom(Math.min(from, to));
                repeatrowheader.setTo(Math.max(from, to));
            }
            if ((from = reportPageAttr.getRepeatFooterRowFrom()) >= 0 &&
                    (to = reportPageAttr.getRepeatFooterRowTo() + 1) >= 0) {
                repeatrowfooter.setFrom(Math.min(from, to));
                repeatrowfooter.setTo(Math.max(from, to));
            }
            detailrows.setFrom(repeatrowheader.getTo());
            detailrows.setTo(repeatrowfooter.getFrom());
            //看是否有重复列设置
            if ((from = reportPageAttr.getRepeatHeaderColumnFrom()) >= 0 &&
                    (to = reportPageAttr.getRepeatHeaderColumnTo() + 1) >= 0) {
                repeatcolumnheader.setFrom(Math.min(from, to));
                repeatcolumnheader.setTo(Math.max(from, to));
            }
            if ((from = reportPageAttr.getRepeatFooterColumnFrom()) >= 0 &&
                    (to = reportPageAttr.getRepeatFooterColumnTo() + 1) >= 0) {
                repeatcolumnfooter.setFrom(Math.min(from, to));
                repeatcolumnfooter.setTo(Math.max(from, to));
            }
            detailcolumns.setFrom(repeatcolumnheader.getTo());
            detailcolumns.setTo(repeatcolumnfooter.getFrom());
        }

        IntList columnBreak = new IntList();
        IntList rowBreak = new IntList();
        Iterator cellIterator = report.cellIterator();
        while (cellIterator.hasNext()) {
            CellElement cellElement = (CellElement) cellIterator.next();
            CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
            if (cellPageAttr == null) {
                continue;
            }
            int col, row;
            // After-breaks fall just past the cell's span and before-breaks fall on the cell's own
            // index; index 0 is skipped because the first strip already starts there, and
            // duplicates do no harm because the list is only tested with contain.
            if (cellPageAttr.isPageAfterColumn() && (col = cellElement.getColumn() + cellElement.getColumnSpan()) > 0) {
                columnBreak.add(col);
            }
            if (cellPageAttr.isPageBeforeColumn() && (col = cellElement.getColumn()) > 0) {
                columnBreak.add(col);
            }
            if (cellPageAttr.isPageAfterRow() && (row = cellElement.getRow() + cellElement.getRowSpan()) > 0) {
                rowBreak.add(row);
            }
            if (cellPageAttr.isPageBeforeRow() && (row = cellElement.getRow()) > 0) {
                rowBreak.add(row);
            }
        }


        // Repeated widths must leave some room for detail columns; a sum equal to the text width
        // is also rejected.
        int headcolsize = columnWidthList.getRangeValue(repeatcolumnheader.getFrom(), repeatcolumnheader.getTo());
        int footcolsize = columnWidthList.getRangeValue(repeatcolumnfooter.getFrom(), repeatcolumnfooter.getTo());
        if (headcolsize + footcolsize >= textwidth) {
            throw new RuntimeException("repeated column width is larger than paper width.");
        }
        pageColumnIndexList.add(0);
        int ctextwidth = 0, extra = 0;
        // The first of three passes sharing the running width ctextwidth covers columns before the
        // detail range, that is, the repeat header and anything left of it, and uses a plain width
        // test.
        for (int j = 0; j < detailcolumns.getFrom(); j++) {
            ctextwidth += (extra = columnWidthList.get(j));
            // A break starts the new strip at j, so finding j already last would mean an empty
            // strip; because 0 is pre-seeded, this fires when column 0 alone is wider than the
            // text area.
            if (ctextwidth > textwidth || columnBreak.contain(j)) {
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == j) {
                    throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with columnIndex: " + j);
                }
                pageColumnIndexList.add(j);
                ctextwidth = extra;
            }
        }

        // The detail pass reserves footer width on every strip, e.g. text width 100, header column
        // 0 = 20, detail columns 1..4 = 30 each, footer column 5 = 10: column 3 gives 110 + 10 >
        // 100, so a strip starts at 3, and the list ends as [0, 3, 6].
        for (int j = detailcolumns.getFrom(); j < detailcolumns.getTo(); j++) {
            ctextwidth += (extra = columnWidthList.get(j));
            if (ctextwidth + footcolsize > textwidth || columnBreak.contain(j)) {
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == j) {
                    throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with columnIndex: " + j);
                }
                pageColumnIndexList.add(j);
                // The new strip will repeat the header columns, so their width is counted from the
                // start.
                ctextwidth = headcolsize + extra;
            }
        }
        extra = 0;
        // Trailing columns sit on the page themselves, so no footer reserve is added and the reset
        // carries no header width.
        for (int j = detailcolumns.getTo(); j < colcount; j++) {
            ctextwidth += (extra = columnWidthList.get(j));
            if (ctextwidth > textwidth || columnBreak.contain(j)) {
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == j) {
                    throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with columnIndex: " + j);
                }
                pageColumnIndexList.add(j);
                ctextwidth = extra;
            }
        }
        pageColumnIndexList.add(colcount);

        // Rows are paginated by the same three passes as columns, using heights and the row break
        // list.
        int headrowsize = rowHeightList.getRangeValue(repeatrowheader.getFrom(), repeatrowheader.getTo());
        int footrowsize = rowHeightList.getRangeValue(repeatrowfooter.getFrom(), repeatrowfooter.getTo());
        if (headrowsize + footrowsize >= textheight) {
            throw new RuntimeException("repeated row height is larger than paper height.");
        }

        pageRowIndexList.add(0);
        int ctextheight = 0;
        extra = 0;
        for (int i = 0; i < detailrows.getFrom(); i++) {
            ctextheight += (extra = rowHeightList.get(i));
            if (ctextheight > textheight || rowBreak.contain(i)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with rowIndex: " + i);
                }
                pageRowIndexList.add(i);
                ctextheight = extra;
            }
        }

        for (int i = detailrows.getFrom(); i < detailrows.getTo(); i++) {
            ctextheight += (extra = rowHeightList.get(i));
            // The footer height is reserved on every strip that ends inside the detail rows,
            // because the worker appends the repeat footer rows to such a page.
            if (ctextheight + footrowsize > textheight || rowBreak.contain(i)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with rowIndex: " + i);
                }
                pageRowIndexList.add(i);
                ctextheight = headrowsize + extra;
            }
        }

        for (int i = detailrows.getTo(); i < rowcount; i++) {
            ctextheight += (extra = rowHeightList.get(i));
            if (ctextheight > textheight || rowBreak.contain(i)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with rowIndex: " + i);
                }
                pageRowIndexList.add(i);
                ctextheight = extra;
            }
        }
        pageRowIndexList.add(rowcount);

        //拆分后的页面总数
        pageCount = (pageColumnIndexList.size() - 1)
                * (pageRowIndexList.size() - 1);
    }

    public boolean hasNext() {
        // Starting the worker here rather than in the constructor defers page building until
        // iteration begins; priority 3 is below Thread.NORM_PRIORITY (5).
        if (pageGenerateThread == null) {
            this.pageGenerateThread = new PageGenerateThread(this);
            pageGenerateThread.setPriority(3);
            pageGenerateThread.start();
        }
        // Polls every 500 ms until a page is queued. It returns false only when the queue is empty
        // and generation has finished or ended on an exception. An interrupt is logged and polling
        // continues.
        while (queuedPages() <= 0) {
            // The isAlive check stops endless polling when the worker dies from an exception
            // before setting finish; the size re-check catches pages queued since the loop test.
            if (finish || !pageGenerateThread.isAlive()) {
                return queuedPages() > 0;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * Locks because the worker may be appending to the list at the same moment.
     */
    private int queuedPages() {
        synchronized (workSheetPageLists) {
            return workSheetPageLists.size();
        }
    }

    /**
     * True because the page count is fixed from the break lists before any page is generated.
     */
    public boolean sizePredictable() {
        return true;
    }

    /**
     * Pages come out first-in first-out, which is production order; an empty queue throws,
     * including when next is called before hasNext has started the worker.
     */
    public ReportPage next() {
        synchronized (workSheetPageLists) {
            if (workSheetPageLists.size() == 0) {
                throw new NoSuchElementException("At last element");
            }
            ReportPage ret = (ReportPage) workSheetPageLists.removeFirst();
            return ret;
        }
    }

    /**
     * Reads the break lists and ranges of its SheetIterator without locking, as nothing changes
     * them after the constructor; its only writes are to the page queue, under the queue's lock,
     * and to finish.
     */
    private static class PageGenerateThread extends Thread {
        private final SheetIterator sheetIterator;

        private PageGenerateThread(SheetIterator sheetIterator) {
            this.sheetIterator = sheetIterator;
        }

        public void run() {
            // k counts pages in production order and becomes the zero-based page number; j and i
            // are the one-based column and row strip indexes.
            int j, i, k = 0;
            List rowblocks, columnblocks;
            int from, to;
            // Order 0 walks down every row strip of a column strip before moving right; any other
            // value walks right along a row strip before moving down.
            switch (sheetIterator.reportSettings.getPageOrder()) {
                case 0://先向下再向右
                    for (j = 1; j < sheetIterator.pageColumnIndexList.size(); j++) {
                        from = sheetIterator.pageColumnIndexList.get(j - 1);
                        to = sheetIterator.pageColumnIndexList.get(j);
                        columnblocks = new ArrayList();
                        // The header is prepended only when the strip starts inside the detail
                        // range; in the example above, strip 0..3 already holds column 0 and gets
                        // no header, but strip 3..6 gets column 0..1 prepended.
                        if (from >= sheetIterator.detailcolumns.getFrom() && from < sheetIterator.detailcolumns.getTo() &&
                                sheetIterator.repeatcolumnheader.getTo() > sheetIterator.repeatcolumnheader.getFrom()) {
                            columnblocks.add(new FT(sheetIterator.repeatcolumnheader.getFrom(), sheetIterator.repeatcolumnheader.getTo()));
                        }
                        if (to > from) {
                            columnblocks.add(new FT(from, to));
                        }
                        // The <= lets a strip ending exactly at the detail end still get the
                        // footer; strip 0..3 above gains footer 5..6, while strip 3..6 ends past
                        // detail and already contains column 5.
                        if (to >= sheetIterator.detailcolumns.getFrom() && to <= sheetIterator.detailcolumns.getTo() &&
                                sheetIterator.repeatcolumnfooter.getTo() > sheetIterator.repeatcolumnfooter.getFrom()) {
                            columnblocks.add(new FT(sheetIterator.repeatcolumnfooter.getFrom(), sheetIterator.repeatcolumnfooter.getTo()));
                        }

                        // Row blocks are rebuilt for every column strip, so each page gets its own
                        // row and column block lists.
                        for (i = 1; i < sheetIterator.pageRowIndexList.size(); i++) {

                            from = sheetIterator.pageRowIndexList.get(i - 1);
                            to = sheetIterator.pageRowIndexList.get(i);
                            rowblocks = new ArrayList();
                            if (from >= sheetIterator.detailrows.getFrom() && from < sheetIterator.detailrows.getTo() &&
                                    sheetIterator.repeatrowheader.getTo() > sheetIterator.repeatrowheader.getFrom()) {
                                rowblocks.add(sheetIterator.repeatrowheader);
                            }
                            if (to > from) {
                                rowblocks.add(new FT(from, to));
                            }
                            if (to >= sheetIterator.detailrows.getFrom() && to <= sheetIterator.detailrows.getTo() &&
                                    sheetIterator.repeatrowfooter.getTo() > sheetIterator.repeatrowfooter.getFrom()) {
                                rowblocks.add(sheetIterator.repeatrowfooter);
                            }
                            dealWithReportPage(rowblocks, columnblocks, k++, j, i);
                        }
                    }
                    break;
                default://先向右再向下
                    for (i = 1; i < sheetIterator.pageRowIndexList.size(); i++) {

                        from = sheetIterator.pageRowIndexList.get(i - 1);
                        to = sheetIterator.pageRowIndexList.get(i);
                        rowblocks = new ArrayList();
                        if (from >= sheetIterator.detailrows.getFrom() && from < sheetIterator.detailrows.getTo() &&
                                sheetIterator.repeatrowheader.getTo() > sheetIterator.repeatrowheader.getFrom()) {
                            rowblocks.add(sheetIterator.repeatrowheader);
                        }
                        if (to > from) {
                            rowblocks.add(new FT(from, to));
                        }
                        if (to >= sheetIterator.detailrows.getFrom() && to <= sheetIterator.detailrows.getTo() &&
                                sheetIterator.repeatrowfooter.getTo() > sheetIterator.repeatrowfooter.getFrom()) {
                            rowblocks.add(sheetIterator.repeatrowfooter);
                        }
                        // The column strip checks here are the same as in the order-0 branch.
                        for (j = 1; j < sheetIterator.pageColumnIndexList.size(); j++) {
                            from = sheetIterator.pageColumnIndexList.get(j - 1);
                            to = sheetIterator.pageColumnIndexList.get(j);
                            columnblocks = new ArrayList();
                            if (from >= sheetIterator.detailcolumns.getFrom() && from < sheetIterator.detailcolumns.getTo() &&
                                    sheetIterator.repeatcolumnheader.getTo() > sheetIterator.repeatcolumnheader.getFrom()) {
                                columnblocks.add(sheetIterator.repeatcolumnheader);
                            }
                            if (to > from) {
                                columnblocks.add(new FT(from, to));
                            }
                            if (to >= sheetIterator.detailcolumns.getFrom() && to <= sheetIterator.detailcolumns.getTo() &&
                                    sheetIterator.repeatcolumnfooter.getTo() > sheetIterator.repeatcolumnfooter.getFrom()) {
                                columnblocks.add(sheetIterator.repeatcolumnfooter);
                            }
                            dealWithReportPage(rowblocks, columnblocks, k++, j, i);
                        }

                    }
                    break;
            }
            // Set only after every page is queued; if the loops throw, it is never set, which is
            // why hasNext also checks isAlive.
            sheetIterator.finish = true;
            FRContext.getLogger().log(Level.INFO, "finish generating pages");
        }


        /**
         * With a first page number of 1, the third page produced (count 2) is numbered 3, and
         * every page reports pageCount as its total.
         */
        private void dealWithReportPage(List rowblocks, List columnblocks, int count, int j, int i) {
            ReportPage reportPage = new ReportPage(sheetIterator.report, new PageInfo(),
                    (FT[]) rowblocks.toArray(new FT[rowblocks.size()]),
                    (FT[]) columnblocks.toArray(new FT[columnblocks.size()]), j, i);
            int currentPageNumber = count + ReportUtils.getReportSettings(sheetIterator.report).getFirstPageNumber();//当前页号需要加上起始页号
            int totalPageNumber = sheetIterator.pageCount;//获得总页数
            reportPage.setCurrentPageNumber(currentPageNumber);
            reportPage.getPageInfo().setTotalPages(totalPageNumber);
            // Appends under the same lock that queuedPages and next use, so the consumer never
            // sees the list mid-update.
            synchronized (sheetIterator.workSheetPageLists) {
                sheetIterator.workSheetPageLists.add(reportPage);
            }
        }
    }
}
