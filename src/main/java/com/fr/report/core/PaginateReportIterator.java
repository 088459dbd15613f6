/*
 * Splits a PaginateReport into printed pages and hands them out as an iterator. The constructor
 * works out the usable page area from the paper, margins, header and footer heights and
 * resolution. It then walks the column widths and row heights to record where each column page and
 * each row page starts, honoring cell page breaks and the repeated header and footer columns and
 * rows of the report's ReportPageAttr. The page count is the product of the two per-axis counts,
 * so it is known before any page is built. The first hasNext call starts a background
 * PageGenerateThread that turns each pair of column and row ranges into a ReportPage and queues
 * it; hasNext polls that queue and next removes from it, both locking on the queue.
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

public class PaginateReportIterator extends PageIterator {
    private PaginateReport showReport;
    /**
     * Column widths by index, loaded once in the constructor and compared directly against
     * width_limit during the paging walk.
     */
    private DynamicValueList columnWidthList;
    private DynamicValueList rowHeightList;
    /**
     * Page boundaries across the columns: each entry holds the first body column of a column page
     * and its repeated columns, and the last entry holds only the column count, so each
     * neighboring pair bounds one column page.
     */
    private List pageColumnIndexList = new ArrayList();// 装的是IdxHeaderFooter实例
    /**
     * Page boundaries down the rows, built the same way as pageColumnIndexList and ending with an
     * entry that holds only the row count.
     */
    private List pageRowIndexList = new ArrayList();// 装的是IdxHeaderFooter实例
    /**
     * Set once at the end of dealWithPageInfor; size() reports it and every ReportPage carries it
     * as its total, all before or during generation.
     */
    private int pageCount = 0;
    /**
     * Created and started on the first hasNext call; null until then.
     */
    private Thread pageGenerateThread;
    /**
     * Queue of finished ReportPage objects: the generator thread appends, next() removes from the
     * front, and every access locks on this list.
     */
    private LinkedList workSheetPageLists = new LinkedList();
    /**
     * Set by the generator thread after its last page is queued; volatile so that the polling in
     * hasNext sees the write.
     */
    private volatile boolean finish = false;
    /**
     * Supplies paper size, margins, resolution, header and footer heights, and the page order the
     * generator follows.
     */
    private ReportSettings reportSettings;

    /**
     * All pagination runs here, so repeated columns or rows that cannot fit, or a first column or
     * row wider or taller than the page, throw from the constructor rather than during iteration.
     */
    public PaginateReportIterator(PaginateReport showReport) {
        this.showReport = showReport;
        this.reportSettings = ReportUtils.getReportSettings(this.showReport);
        this.columnWidthList = ReportHelper.getColumnWidthList(showReport);
        this.rowHeightList = ReportHelper.getRowHeightList(showReport);

        // Must run after both size lists are loaded, since it walks them.
        dealWithPageInfor();
    }

    /**
     * pageCount is the product of one less than each boundary list's size; e.g. column boundaries
     * 0, 5, 9 and row boundaries 0, 30, 60, 75 give 2 × 3 = 6 pages.
     */
    public int size() {
        return this.pageCount;
    }

    /**
     * Fills pageColumnIndexList and pageRowIndexList and sets pageCount. Each axis is walked the
     * same way: sizes are summed until one overflows the limit or a page break falls on it, and
     * that index starts a new page. With a ReportPageAttr the walk also reserves room for repeated
     * footer columns and rows on every page, and for repeated header ones on pages after the
     * first.
     */
    private void dealWithPageInfor() {
        PaperSize ps = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();
        double width = ps.getWidth();
        double height = ps.getHeight();
        // The report stores ReportConstants values, the reverse of PageFormat's:
        // PageFormat.PORTRAIT (1) is a landscape report and PageFormat.LANDSCAPE (0) a portrait
        // one. A landscape report gets the longer paper side as width, a portrait one as height.
        if (this.reportSettings.getOrientation() == java.awt.print.PageFormat.PORTRAIT && ps.getWidth() < ps.getHeight()) {
            // The sides are swapped only when the paper is the other way round; a square sheet, or
            // one that already matches, keeps its sizes.
            width = Math.max(ps.getWidth(), ps.getHeight());
            height = Math.min(ps.getWidth(), ps.getHeight());
        } else if (this.reportSettings.getOrientation() == java.awt.print.PageFormat.LANDSCAPE && ps.getWidth() > ps.getHeight()) {
            width = Math.min(ps.getWidth(), ps.getHeight());
            height = Math.max(ps.getWidth(), ps.getHeight());
        }
        // Usable width is the paper width minus both margins, scaled by resolution and truncated;
        // e.g. width 8.5, margins 0.75 each and resolution 96 give (8.5 - 1.5) * 96 = 672.
        int width_limit = (int) ((width - margin.getLeft() - margin.getRight()) * reportSettings.getResolution());
        // Height also subtracts the report header and footer heights; e.g. height 11, margins 1
        // each, header and footer 0.5 each and resolution 96 give (11 - 3) * 96 = 768.
        int height_limit = (int) ((height - margin.getTop() - margin.getBottom() - reportSettings.getHeaderHeight() - reportSettings.getFooterHeight()) * reportSettings.getResolution());

        // Float elements can reach past the last cell, so fec and fer track one past the furthest
        // column and row any float covers.
        int fec = 0;
        int fer = 0;
        for (Iterator fai = showReport.floatIterator(); fai.hasNext(); ) {
            FloatElement fe = (FloatElement) fai.next();
            Point[] p = ReportHelper.calculateLastColumnAndRowOfFloatElement(this.showReport, fe);// p[0]中的x是最后一列
            // Adding 1 turns the last index into a count; e.g. a float ending in column 7 needs 8
            // columns.
            fec = Math.max(fec, p[0].x + 1);
            fer = Math.max(fer, p[0].y + 1);
        }
        // The walk covers whichever is larger, the cell grid or the float extent, so floats beyond
        // the last cell still get pages.
        int col = Math.max(fec, showReport.getColumnCount());
        int row = Math.max(fer, showReport.getRowCount());

        // Indices at which a new page must start; duplicates do no harm because these lists are
        // only queried with contain.
        IntList col_pbfc = new IntList();// columns needed pagebreak
        IntList row_pbfc = new IntList();// rows needed pagebreak
        for (Iterator cei = showReport.cellIterator(); cei.hasNext(); ) {
            CellElement ce = (CellElement) cei.next();
            CellPageAttr cpg = ce.getCellPageAttr();
            if (cpg == null) {
                continue;
            }
            int col1, row1;
            // A break after the cell starts the next page just past its span; e.g. a cell at
            // column 2 spanning 3 gives index 5.
            if (cpg.isPageAfterColumn() && (col1 = ce.getColumn() + ce.getColumnSpan()) > 0) {
                col_pbfc.add(col1);
            }
            // A break before the cell starts a page at its own column. Index 0 is left out because
            // the first page already starts there, and a break at 0 would trip the death-cycle
            // check against that first boundary.
            if (cpg.isPageBeforeColumn() && (col1 = ce.getColumn()) > 0) {
                col_pbfc.add(col1);
            }
            // Rows follow the same rules as columns: after the span for an after-break, at the
            // cell's own row for a before-break, and never index 0.
            if (cpg.isPageAfterRow() && (row1 = ce.getRow() + ce.getRowSpan()) > 0) {
                row_pbfc.add(row1);
            }
            if (cpg.isPageBeforeRow() && (row1 = ce.getRow()) > 0) {
                row_pbfc.add(row1);
            }

        }
        // Without a ReportPageAttr the plain walk in the else branch is used. With one, the repeat
        // ranges are matched against the values from get_col_oi_int_list and get_row_oi_int_list
        // rather than against raw indices.
        ReportPageAttr pageAttr = this.showReport.getReportPageAttr();
        if (pageAttr != null) {
            int temp = 0;
            IntList footRepeatList = null;

            // colIndexArray[g] is the value the repeat ranges are compared against for column g,
            // so pageAttr ranges select columns by these values, not by g itself.
            int[] colIndexArray = showReport.get_col_oi_int_list();
            // repColl collects the header values already sitting at the start of the current page;
            // repFoot holds the footer values reserved on it.
            IntList repColl = new IntList();
            IntList repFoot = new IntList();

            // For the first page, each footer value f reserves the first column carrying it: that
            // column's width goes into temp up front and its index into the footer list, so body
            // columns get only the space that is left.
            for (int f = pageAttr.getRepeatFooterColumnFrom(); f <= pageAttr.getRepeatFooterColumnTo(); f++) {
                for (int g = 0; g < col; g++) {
                    if (colIndexArray[g] == f) {
                        temp += columnWidthList.get(g);
                        if (footRepeatList == null) {
                            footRepeatList = new IntList();
                        }
                        footRepeatList.add(g);
                        repFoot.add(f);

                        break;
                    }
                }
            }

            // The first column page starts at 0 with no repeated headers, since nothing precedes
            // it to repeat.
            pageColumnIndexList.add(new IdxHeaderFooter(0, null, footRepeatList));

            // If the footer columns alone exceed the width, no body column could ever fit, so
            // pagination stops here.
            if (temp > width_limit) {
                throw new RuntimeException("repeated column width is larger than paper width.");
            }

            // temp carries the width used on the current page, footers included. Each column is
            // either a reserved footer column reached in the body or a body column that may open a
            // new page.
            for (int i = 0; i < col; i++) {
                // A footer column met in the body of its own page is already counted in temp and
                // prints as body, so it is dropped from the current page's repeat list to avoid
                // printing it twice. A page break at it sends it to the else branch instead.
                if (repFoot.contain(colIndexArray[i]) && !col_pbfc.contain(i)) {
                    IntList repeat = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();

                    if (repeat != null) {
                        int currentIndexOf = repeat.indexOf(i);
                        if (currentIndexOf != -1) {
                            repeat.remove(currentIndexOf);
                        }
                    }
                    // repeat contians i,delete it.
                } else {
                    temp += columnWidthList.get(i);// 加上这一列的宽度

                    // Column i overflows the page or carries a break, so a new page must begin at
                    // i.
                    if (temp > width_limit || (col_pbfc.contain(i))) {// -->
                        // 有这一列就会超出range或者这一列有pagebreak。
                        // dealing with death cycle
                        if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i) {
                            // If the current page already starts at i, a new one would start at i
                            // again and hold nothing; e.g. a first column wider than width_limit
                            // while the boundary is still 0.
                            throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                        }

                        // Checks whether every remaining column is a reserved footer column of the
                        // current page.
                        boolean death_cycle = true;
                        for (int e = i; e < col; e++) {
                            if (!repFoot.contain(colIndexArray[e])) {
                                death_cycle = false;
                                break;
                            }
                        }
                        // Those columns then fall into the last page's body range through the
                        // closing boundary at col, so they leave its repeat list instead of
                        // starting a page that would hold only footers.
                        if (death_cycle && pageColumnIndexList.size() > 0) {
                            // 只剩下footer了,但装不下了。将剩下的清除吧。
                            for (; i < col; i++) {
                                IntList repeat = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();
                                if (repeat != null) {
                                    int currentIndexOf = repeat.indexOf(i);
                                    if (currentIndexOf != -1) {
                                        repeat.remove(currentIndexOf);
                                    }
                                }
                                // repeat contians i,delete it.
                            }
                            break;
                        }

                        // Both sets are rebuilt for the new page: repColl from its leading header
                        // columns and repFoot from the footers it reserves.
                        repColl.clear();
                        repFoot.clear();

                        int tempH = 0;
                        int startC = i;
                        IntList heatRepeatList2 = null;
                        IntList footRepeatList2 = null;
                        // 从新加了一页呀

                        for (; i < col; i++) {
                            // Header columns already at the break point stay in the new page's
                            // body and are stepped past, so i ends on the first non-header column.
                            if (pageAttr.getRepeatHeaderColumnFrom() <= colIndexArray[i] && colIndexArray[i] <= pageAttr.getRepeatHeaderColumnTo()) {
                                tempH += columnWidthList.get(i);// 加上这一列的宽度
                                repColl.add(colIndexArray[i]);
                            } else {
                                break;// 遇到一个非表头就行了。
                            }
                        }
                        // Only header columns remain, so the last page holds them as body with no
                        // repeats, and the walk ends.
                        if (i >= col) {// 只有表头，没有表体数据

                            if (tempH > width_limit) {
                                throw new RuntimeException("repeated column width is larger than paper width.");
                            }

                            pageColumnIndexList.add(new IdxHeaderFooter(startC, heatRepeatList2, footRepeatList2));
                            break;
                        } // 全是表头
                        // Each header value not already at the page start is repeated from the
                        // nearest earlier column carrying it, scanning back from startC - 1, with
                        // its width reserved. E.g. with header values on columns 0 and 1 and a
                        // break at column 7, columns 0 and 1 are repeated ahead of column 7.
                        for (int f = pageAttr.getRepeatHeaderColumnFrom(); f <= pageAttr.getRepeatHeaderColumnTo(); f++) {
                            int g = startC - 1;
                            for (; g >= 0; g--) {
                                if (colIndexArray[g] != f) {
                                    continue;
                                }
                                // 进行判断重复，考虑到多重表头时候有些表头列被省略
                                if (!repColl.contain(f)) {
                                    tempH += columnWidthList.get(g);
                                    if (heatRepeatList2 == null) {
                                        heatRepeatList2 = new IntList();
                                    }
                                    heatRepeatList2.add(g);
                                }
                                break;
                            }
                        }

                        // Footer columns for the new page are searched from i + 1 onward, taking
                        // the first later column for each footer value. repFoot is refilled so the
                        // main loop recognises those columns when it reaches them.
                        for (int f = pageAttr.getRepeatFooterColumnFrom(); f <= pageAttr.getRepeatFooterColumnTo(); f++) {
                            for (int k = i + 1; k < col; k++) {
                                if (colIndexArray[k] == f) {
                                    tempH += columnWidthList.get(k);
                                    if (footRepeatList2 == null) {
                                        footRepeatList2 = new IntList();
                                    }
                                    footRepeatList2.add(k);
                                    repFoot.add(f);// 给footer预备的

                                    break;
                                }
                            }
                        }
                        pageColumnIndexList.add(new IdxHeaderFooter(startC, heatRepeatList2, footRepeatList2));

                        // temp restarts from the reserved header and footer widths plus column i,
                        // which the outer loop's i++ then steps past. If even that overflows, no
                        // page can hold column i together with its repeats.
                        int wid = columnWidthList.get(i);
                        temp = tempH + wid;// 加上第一个非表头列的宽度

                        if (temp > width_limit) {
                            throw new RuntimeException("repeated column width is larger than paper width.");
                        }
                    }
                }
            }
            // The closing boundary at col ends the last column page.
            pageColumnIndexList.add(new IdxHeaderFooter(col));

            // The row walk repeats the column walk step for step, with rowIndexArray, repRow and
            // repFot in the roles of colIndexArray, repColl and repFoot, and height_limit in place
            // of width_limit.
            int[] rowIndexArray = showReport.get_row_oi_int_list();
            IntList repRow = new IntList();
            IntList repFot = new IntList();
            temp = 0;
            footRepeatList = null;

            // Footer rows for the first page are reserved as footer columns were: the first row
            // carrying each footer value.
            for (int f = pageAttr.getRepeatFooterRowFrom(); f <= pageAttr.getRepeatFooterRowTo(); f++) {
                for (int g = 0; g < row; g++) {
                    if (rowIndexArray[g] == f) {
                        temp += rowHeightList.get(g);
                        if (footRepeatList == null) {
                            footRepeatList = new IntList();
                        }
                        footRepeatList.add(g);
                        repFot.add(f);

                        break;
                    }
                }
            }

            pageRowIndexList.add(new IdxHeaderFooter(0, null, footRepeatList));

            // Repeated footer rows taller than height_limit leave no room for any body row.
            if (temp > height_limit) {
                throw new RuntimeException("repeated row height is larger than paper height.");
            }

            for (int i = 0; i < row; i++) {
                // 要考虑页脚的情况。页脚不能超出所在页。
                if (repFot.contain(rowIndexArray[i]) && !row_pbfc.contain(i)) {
                    IntList repeat = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
                    if (repeat != null) {
                        int currentIndexOf = repeat.indexOf(i);
                        if (currentIndexOf != -1) {
                            repeat.remove(currentIndexOf);
                        }
                    }
                    // repeat contians i,delete it.
                } else {
                    temp += rowHeightList.get(i);

                    if (temp > height_limit || (row_pbfc.contain(i))) {
                        // 防止死循环
                        if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i) {
                            // Same empty-page guard as for columns; e.g. a first row taller than
                            // height_limit while the boundary is still 0.
                            throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + i);
                        }

                        boolean death_cycle = true;
                        for (int e = i; e < row; e++) {
                            if (!repFot.contain(rowIndexArray[e])) {
                                death_cycle = false;
                                break;
                            }
                        }
                        // When only reserved footer rows remain, they stay in the last page's body
                        // range and are removed from its repeat list.
                        if (death_cycle && pageRowIndexList.size() > 0) {
                            // 只剩下footer了,但装不下了。将剩下的清除吧。
                            for (; i < row; i++) {
                                IntList repeat = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
                                if (repeat != null) {
                                    int currentIndexOf = repeat.indexOf(i);
                                    if (currentIndexOf != -1) {
                                        repeat.remove(currentIndexOf);
                                    }
                                }
                                // repeat contians i,delete it.
                            }
                            break;
                        }

                        repRow.clear();
                        repFot.clear();
                        int tepH = 0;
                        int startC = i;
                        IntList heatRepeatList2 = null;
                        IntList footRepeatList2 = null;

                        // Leading header rows at the break stay in the new page's body; i stops on
                        // the first ordinary row.
                        for (; i < row; i++) {
                            if (pageAttr.getRepeatHeaderRowFrom() <= rowIndexArray[i] && rowIndexArray[i] <= pageAttr.getRepeatHeaderRowTo()) {
                                tepH += rowHeightList.get(i);// 加上这一行的高度
                                repRow.add(rowIndexArray[i]);
                            } else {
                                break;// 遇到一个非表头就行了。行的话遇到第一个非表头就行了。
                            }
                        }

                        if (i >= row) {
                            if (tepH > height_limit) {
                                throw new RuntimeException("repeated row height is larger than paper height.");
                            }
                            pageRowIndexList.add(new IdxHeaderFooter(startC, heatRepeatList2, footRepeatList2));
                            break;
                        }// 只有表头。

                        // Header rows not already at the new page's start are repeated from the
                        // nearest earlier row carrying each header value.
                        for (int f = pageAttr.getRepeatHeaderRowFrom(); f <= pageAttr.getRepeatHeaderRowTo(); f++) {
                            int g = startC - 1;
                            for (; g >= 0; g--) {
                                if (rowIndexArray[g] != f) {
                                    continue;
                                }
                                if (!repRow.contain(f)) {
                                    tepH += rowHeightList.get(g);
                                    if (heatRepeatList2 == null) {
                                        heatRepeatList2 = new IntList();
                                    }
                                    heatRepeatList2.add(g);
                                }
                                break;
                            }
                        }

                        // Footer rows are taken from after i and recorded in repFot for the main
                        // loop to recognise.
                        for (int f = pageAttr.getRepeatFooterRowFrom(); f <= pageAttr.getRepeatFooterRowTo(); f++) {
                            for (int k = i + 1; k < row; k++) {
                                if (rowIndexArray[k] == f) {
                                    tepH += rowHeightList.get(k);
                                    if (footRepeatList2 == null) {
                                        footRepeatList2 = new IntList();
                                    }
                                    footRepeatList2.add(k);
                                    repFot.add(f);// 给footer预备的

                                    break;
                                }
                            }
                        }
                        pageRowIndexList.add(new IdxHeaderFooter(startC, heatRepeatList2, footRepeatList2));

                        // The new page's used height is its repeated rows plus row i; overflowing
                        // here means row i cannot share a page with its repeats.
                        int heg = rowHeightList.get(i);
                        temp = tepH + heg;// 加上第一个非表头行的高度

                        if (temp > height_limit) {
                            throw new RuntimeException("repeated row height is larger than paper height.");
                        }
                    }
                }
            }

            // The closing boundary at row ends the last row page.
            pageRowIndexList.add(new IdxHeaderFooter(row));
        } else {
            // Without repeats, a page is simply a run of whole columns: the first starts at 0, and
            // each overflow or break starts the next.
            pageColumnIndexList.add(new IdxHeaderFooter(0));
            int sum = 0;
            for (int i = 0; i < col; i++) {
                int wid = columnWidthList.get(i);
                sum += wid;

                // E.g. widths 300, 300, 300 with width_limit 672: the sum reaches 900 at column 2,
                // which opens a page, giving boundaries 0, 2, 3 and two column pages.
                if (sum > width_limit || (col_pbfc.contain(i))) {
                    if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i) {
                        throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                    }
                    pageColumnIndexList.add(new IdxHeaderFooter(i));// 不可拆分

                    // The new page begins with column i's width, since column i is its first
                    // column.
                    sum = wid;
                }
            }
            // 做完最后一列也应分页
            pageColumnIndexList.add(new IdxHeaderFooter(col));

            // Rows are paged the same way against height_limit.
            pageRowIndexList.add(new IdxHeaderFooter(0));
            int hei_ = 0;
            for (int i = 0; i < row; i++) {
                int hei = rowHeightList.get(i);
                hei_ += hei;

                // E.g. row heights 400, 400, 400 with height_limit 768 give boundaries 0, 1, 2, 3:
                // one row per page.
                if (hei_ > height_limit || (row_pbfc.contain(i))) {
                    // dealing with death cycle
                    if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i) {
                        throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + i);
                    }
                    pageRowIndexList.add(new IdxHeaderFooter(i));// 不可拆分
                    // The new page begins with row i's height.
                    hei_ = hei;
                }
            }
            // 做完最后一行也应分页
            pageRowIndexList.add(new IdxHeaderFooter(row));
        }
        // 根据XY轴的分页计算出总页数
        this.pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }

    /**
     * The count is fixed in the constructor, before any page is generated.
     */
    @Override
    public boolean sizePredictable() {
        return true;
    }

    /**
     * 测试Iterator是否有下一个元素
     *
     * @return boolean
     */
    public boolean hasNext() {
        // The generator is started lazily, so building the iterator creates no pages; priority 3
        // runs it below Thread.NORM_PRIORITY (5).
        if (pageGenerateThread == null) {
            pageGenerateThread = new PageGenerateThread(this);
            pageGenerateThread.setPriority(3);
            pageGenerateThread.start();
        }

        // This loop polls every 500 ms until a page is queued. It returns false only after the
        // generator has finished, or ended on an exception, and the queue is empty. An interrupt
        // is logged and polling goes on.
        while (queuedPages() <= 0) {
            if (this.finish || !pageGenerateThread.isAlive()) {
                return queuedPages() > 0;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        return true;
    }

    /**
     * Reads the size under the same lock the generator uses when it appends.
     */
    private int queuedPages() {
        synchronized (workSheetPageLists) {
            return workSheetPageLists.size();
        }
    }

    /**
     * 返回下一个页面。 当没有下一个元素时会抛出NoSuchElementException.
     *
     * @return 下一个页面。
     */
    public ReportPage next() {
        // This call does not wait for the generator, so callers must first get true from hasNext,
        // or an empty queue throws.
        synchronized (workSheetPageLists) {
            if (this.workSheetPageLists.size() == 0) {
                throw new NoSuchElementException("At last element");
            }
            return (ReportPage) this.workSheetPageLists.removeFirst();
        }
    }

    /**
     * Builds every page in the order the settings ask for and queues each one on the iterator. It
     * only reads the boundary lists, which the constructor completed before the thread was
     * started.
     */
    private static class PageGenerateThread extends Thread {

        private final PaginateReportIterator iterator;

        private PageGenerateThread(PaginateReportIterator iterator) {
            this.iterator = iterator;
        }

        public void run() {
            // Counts pages in generation order; it becomes the displayed page number.
            int pageIndex = 0;
            // Page order 0 takes each column page in turn with all its row pages under it, giving
            // pages down then across; any other value goes across then down. E.g. with 2 column
            // pages and 3 row pages, order 0 yields (column, row) pages (1,1), (1,2), (1,3), (2,1)
            // and so on.
            switch (this.iterator.reportSettings.getPageOrder()) {
                case 0:
                    // colrange is built once per column page and shared by every row page under
                    // it.
                    int colSize = iterator.pageColumnIndexList.size();
                    for (int i = 1; i < colSize; i++) {
                        int startCol = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getIndex();
                        int endCol = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i)).getIndex();
                        List colrange = new ArrayList();
                        // 处理表头重复的情况

                        if (((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getHeadRepeatList() != null) {
                            // Header indices are merged into runs of consecutive indices. Each run
                            // becomes one FT pair whose second value is one past the run's last
                            // index, matching the body pair; e.g. indices 0, 1, 2, 5 give (0,3)
                            // and (5,6).
                            IntList intList = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getHeadRepeatList();

                            int currrange = 0;
                            int recordBegin = -1;
                            for (int k = 0; k < intList.size(); k++) {
                                if (k == 0) {
                                    // 第一个
                                    recordBegin = intList.get(k);
                                    currrange++;
                                } else if (intList.get(k) == (recordBegin + currrange)) {
                                    // 在上一个范围中(上个索引的下一个)
                                    currrange++;
                                } else {
                                    // 新开辟的
                                    colrange.add(new FT(recordBegin, recordBegin + currrange));
                                    recordBegin = intList.get(k);
                                    currrange = 1;
                                }
                            }

                            // Adds the last open run; nothing is added when the list is empty.
                            if (!(recordBegin == -1 || currrange <= 0)) {
                                colrange.add(new FT(recordBegin, recordBegin + currrange));
                            }
                        }
                        // The body pair follows the header runs, and an empty body range adds
                        // nothing.
                        if (endCol > startCol) {
                            colrange.add(new FT(startCol, endCol));
                        }
                        // Footer runs come last, so each range lists headers, then body, then
                        // footers.
                        if (((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getFooterRepeatList() != null) {
                            IntList intList = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getFooterRepeatList();
                            int currrange = 0;
                            int recordBegin = -1;
                            for (int k = 0; k < intList.size(); k++) {
                                if (k == 0) {
                                    // 第一个
                                    recordBegin = intList.get(k);
                                    currrange++;
                                } else if (intList.get(k) == (recordBegin + currrange)) {
                                    // 在上一个范围中(上个索引的下一个)
                                    currrange++;
                                } else {
                                    // 新开辟的
                                    colrange.add(new FT(recordBegin, recordBegin + currrange));
                                    recordBegin = intList.get(k);
                                    currrange = 1;
                                }
                            }
                            // Footer lists can reach here empty but non-null after
                            // dealWithPageInfor removed entries from them; recordBegin then stays
                            // -1 and no pair is added.
                            if (!(recordBegin == -1 || currrange <= 0)) {
                                colrange.add(new FT(recordBegin, recordBegin + currrange));
                            }
                        }

                        // Each row page under this column page is built the same way and paired
                        // with the shared colrange.
                        int rowSize = iterator.pageRowIndexList.size();
                        for (int j = 1; j < rowSize; j++) {
                            int startRow = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getIndex();
                            int endRow = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j)).getIndex();
                            List rowrange = new ArrayList();
                            // 处理表头重复的情况

                            if (((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getHeadRepeatList() != null) {
                                IntList intList = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getHeadRepeatList();

                                int currrange = 0;
                                int recordBegin = -1;
                                for (int k = 0; k < intList.size(); k++) {
                                    if (k == 0) {
                                        // 第一个
                                        recordBegin = intList.get(k);
                                        currrange++;
                                    } else if (intList.get(k) == (recordBegin + currrange)) {
                                        // 在上一个范围中(上个索引的下一个)
                                        currrange++;
                                    } else {
                                        // 新开辟的
                                        rowrange.add(new FT(recordBegin, recordBegin + currrange));
                                        recordBegin = intList.get(k);
                                        currrange = 1;
                                    }
                                }
                                if (!(recordBegin == -1 || currrange <= 0)) {
                                    rowrange.add(new FT(recordBegin, recordBegin + currrange));
                                }
                            }
                            if (endRow > startRow) {
                                rowrange.add(new FT(startRow, endRow));
                            }
                            if (((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getFooterRepeatList() != null) {
                                IntList intList = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getFooterRepeatList();
                                int currrange = 0;
                                int recordBegin = -1;
                                for (int k = 0; k < intList.size(); k++) {
                                    if (k == 0) {
                                        // 第一个
                                        recordBegin = intList.get(k);
                                        currrange++;
                                    } else if (intList.get(k) == (recordBegin + currrange)) {
                                        // 在上一个范围中(上个索引的下一个)
                                        currrange++;
                                    } else {
                                        // 新开辟的
                                        rowrange.add(new FT(recordBegin, recordBegin + currrange));
                                        recordBegin = intList.get(k);
                                        currrange = 1;
                                    }
                                }
                                if (!(recordBegin == -1 || currrange <= 0)) {
                                    rowrange.add(new FT(recordBegin, recordBegin + currrange));
                                }
                            }
                            // i and j are the 1-based column page and row page numbers.
                            dealWithReportPage(rowrange, colrange, pageIndex, i, j);
                            pageIndex++;
                        }
                    }
                    break;
                default:
                    // Across-then-down order: rowrange is built once per row page, and each column
                    // page's colrange is paired with it.
                    int rowSize = iterator.pageRowIndexList.size();
                    for (int j = 1; j < rowSize; j++) {
                        int startRow = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getIndex();
                        int endRow = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j)).getIndex();
                        List rowrange = new ArrayList();
                        // 处理表头重复的情况

                        if (((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getHeadRepeatList() != null) {
                            IntList intList = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getHeadRepeatList();

                            int currrange = 0;
                            int recordBegin = -1;
                            for (int k = 0; k < intList.size(); k++) {
                                if (k == 0) {
                                    // 第一个
                                    recordBegin = intList.get(k);
                                    currrange++;
                                } else if (intList.get(k) == (recordBegin + currrange)) {
                                    // 在上一个范围中(上个索引的下一个)
                                    currrange++;
                                } else {
                                    // 新开辟的
                                    rowrange.add(new FT(recordBegin, recordBegin + currrange));
                                    recordBegin = intList.get(k);
                                    currrange = 1;
                                }
                            }
                            if (!(recordBegin == -1 || currrange <= 0)) {
                                rowrange.add(new FT(recordBegin, recordBegin + currrange));
                            }
                        }

                        if (endRow > startRow) {
                            rowrange.add(new FT(startRow, endRow));
                        }
                        if (((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getFooterRepeatList() != null) {
                            IntList intList = ((IdxHeaderFooter) iterator.pageRowIndexList.get(j - 1)).getFooterRepeatList();
                            int currrange = 0;
                            int recordBegin = -1;
                            for (int k = 0; k < intList.size(); k++) {
                                if (k == 0) {
                                    // 第一个
                                    recordBegin = intList.get(k);
                                    currrange++;
                                } else if (intList.get(k) == (recordBegin + currrange)) {
                                    // 在上一个范围中(上个索引的下一个)
                                    currrange++;
                                } else {
                                    // 新开辟的
                                    rowrange.add(new FT(recordBegin, recordBegin + currrange));
                                    recordBegin = intList.get(k);
                                    currrange = 1;
                                }
                            }
                            if (!(recordBegin == -1 || currrange <= 0)) {
                                rowrange.add(new FT(recordBegin, recordBegin + currrange));
                            }
                        }
                        int columnSize = iterator.pageColumnIndexList.size();
                        for (int i = 1; i < columnSize; i++) {
                            int startCol = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getIndex();
                            int endCol = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i)).getIndex();
                            List colrange = new ArrayList();
                            // 处理表头重复的情况

                            if (((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getHeadRepeatList() != null) {
                                IntList intList = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getHeadRepeatList();

                                int currrange = 0;
                                int recordBegin = -1;
                                for (int k = 0; k < intList.size(); k++) {
                                    if (k == 0) {
                                        // 第一个
                                        recordBegin = intList.get(k);
                                        currrange++;
                                    } else if (intList.get(k) == (recordBegin + currrange)) {
                                        // 在上一个范围中(上个索引的下一个)
                                        currrange++;
                                    } else {
                                        // 新开辟的
                                        colrange.add(new FT(recordBegin, recordBegin + currrange));
                                        recordBegin = intList.get(k);
                                        currrange = 1;
                                    }
                                }
                                if (!(recordBegin == -1 || currrange <= 0)) {
                                    colrange.add(new FT(recordBegin, recordBegin + currrange));
                                }
                            }

                            if (endCol > startCol) {
                                colrange.add(new FT(startCol, endCol));
                            }
                            if (((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getFooterRepeatList() != null) {
                                IntList intList = ((IdxHeaderFooter) iterator.pageColumnIndexList.get(i - 1)).getFooterRepeatList();

                                int currrange = 0;
                                int recordBegin = -1;
                                for (int k = 0; k < intList.size(); k++) {
                                    if (k == 0) {
                                        // 第一个
                                        recordBegin = intList.get(k);
                                        currrange++;
                                    } else if (intList.get(k) == (recordBegin + currrange)) {
                                        // 在上一个范围中(上个索引的下一个)
                                        currrange++;
                                    } else {
                                        // 新开辟的
                                        colrange.add(new FT(recordBegin, recordBegin + currrange));
                                        recordBegin = intList.get(k);
                                        currrange = 1;
                                    }
                                }

                                if (!(recordBegin == -1 || currrange <= 0)) {
                                    colrange.add(new FT(recordBegin, recordBegin + currrange));
                                }
                            }
                            dealWithReportPage(rowrange, colrange, pageIndex, i, j);
                            pageIndex++;
                        }
                    }
            }
            // Marks the end for hasNext. It is not reached if a page fails to build; in that case
            // hasNext relies on the thread no longer being alive.
            iterator.finish = true;
            FRContext.getLogger().log(Level.INFO, "finish generating pages");
        }

        /**
         * Wraps one pair of ranges in a ReportPage and queues it. i is the zero-based generation
         * index, and j and k are the column and row page numbers. The displayed number adds the
         * report's first page number; e.g. index 4 with first page number 1 becomes page 5.
         */
        private void dealWithReportPage(List rowrg, List colrg, int i, int j, int k) {


            ReportPage reportPage = new ReportPage(iterator.showReport, new PageInfo(), (FT[]) rowrg.toArray(new FT[rowrg.size()]), (FT[]) colrg.toArray(new FT[colrg.size()]), j, k);
            int pageIndex = i + iterator.showReport.getReportSettings().getFirstPageNumber();
            int allPages = iterator.pageCount;

            reportPage.setCurrentPageNumber(pageIndex);
            reportPage.getPageInfo().setTotalPages(allPages);
            // Locked so that next() and queuedPages never see the list mid-update.
            synchronized (iterator.workSheetPageLists) {
                iterator.workSheetPageLists.add(reportPage);
            }
        }

    }


    /**
     * One page boundary on an axis: idx is where the page's body starts, or the end for the
     * closing entry. The lists hold the indices repeated before and after the body and are null
     * when there are none.
     */
    private static class IdxHeaderFooter {

        private int idx;

        private IntList headerRepeatList;
        private IntList footerRepeatList;

        /**
         * Used for closing boundaries, and for every boundary when the report has no
         * ReportPageAttr.
         */
        public IdxHeaderFooter(int index) {
            this(index, null, null);
        }

        public IdxHeaderFooter(int idx, IntList headerRepeatList,
                               IntList footerRepeatList) {
            super();
            this.idx = idx;
            this.headerRepeatList = headerRepeatList;
            this.footerRepeatList = footerRepeatList;
        }

        public int getIndex() {
            return idx;
        }

        public IntList getHeadRepeatList() {
            return headerRepeatList;
        }

        /**
         * Returns the stored list itself, so dealWithPageInfor edits it in place when it drops
         * footer indices.
         */
        public IntList getFooterRepeatList() {
            return footerRepeatList;
        }
    }
}
