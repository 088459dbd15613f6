/*
 * Lays out the wrapped template report (packee) page by page on a background thread, while a page
 * iterator reads the pages as they are produced. The constructor splits the columns into column
 * pages from the paper size. The first read call clones the template into report4page and starts
 * LayerThread. That thread runs LayerSE.dynamic_ex, which links cells to their parent cells,
 * expands root cells group by group into report4page, and appends row-page ranges to
 * page_row_index_ft_list as pages fill or hit break rows. LayerIterator reads both page lists and
 * waits on lock4ReportPage when it gets ahead of the generator, which notifies it once more than
 * SATISFY_LINE pages are ready or when it finishes.
 */
package com.fr.report.core.cal;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.base.core.list.FRCacheList;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartCollection;
import com.fr.data.TableData;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.report.AbstractReport;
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
import com.fr.report.ReportTemplate;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.DeathCycleException;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PackedReport;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 分层计算的报表：在后台线程中逐步扩展单元格并生成分页，页面迭代器按需取页。
 */
public class LayerReport extends PackedReport {
    //主线程启动SE线程之后，保留传递给SE线程的参数
    private Map parameterMap;

    /**
     * Read from the wrapped report at construction; the shown code uses it only in the constructor
     * to work out the printable page size.
     */
    private ReportSettings reportSettings;

    /**
     * Set true just before the generator thread starts and false in LayerThread.release; hasNext
     * waits only while it is true, and shutdown polls it.
     */
    private boolean executing = false;

    //用于分页输出的报表
    private Report report4page;

    //从0开始的
    private List page_row_index_ft_list = new ArrayList();
    /**
     * Half-open [from, to) column ranges, one per column page, filled entirely by the constructor.
     * The row list above holds one FT[] per row page: either {body} or {repeated header rows,
     * body}.
     */
    private List page_column_index_ft_list = new ArrayList();

    //page高
    private int paperPaintHeight;

    /**
     * Created and started on the first call to init_report4page; null before that.
     */
    private LayerThread thread;

    /**
     * 主线程和SE线程交互互斥
     */
    private final Object lock = new Object();
    /**
     * Read by hasNext: while false, an empty backlog sends hasNext into its wait branch; while
     * true, a backlog below WARNING_LINE calls wakeup instead.
     */
    private boolean isWaiting = false;

    /**
     * 页面迭代器已请求到的最大行页index
     */
    private int largest_index_in_page_row_list = 0;

    /**
     * 主线程和SE线程对于ReportPage生成的互斥
     */
    private final Object lock4ReportPage = new Object();
    /**
     * Guarded by lock4ReportPage; the iterator sets it right before waiting, and whichever side
     * calls notifyAll clears it.
     */
    private boolean waiting4Pages = false;

    /**
     * 剩余未取的页数少于此值时唤醒生成线程
     */
    private static final int WARNING_LINE = 200;

    /**
     * 已生成未取的页数多于此值时通知取页线程
     */
    private static final int SATISFY_LINE = 100;

    /**
     * Returns false for null, for any floating element, and for any cell holding a chart or
     * sub-report, a widget, or expand direction 1. It also returns false when data columns name
     * more than one dataset or carry a formula condition, a common condition, or a list condition
     * with join conditions. A report with no cells passes.
     */
    public static boolean isLayerReportUsable(Report report) {
        if (report == null) {
            return false;
        }

        if (report.floatIterator().hasNext()) {
            return false;
        }

        Iterator iterator = report.cellIterator();
        String current_dataset = null;
        while (iterator.hasNext()) {
            CellElement ce = (CellElement) iterator.next();
            if (ce.getValue() instanceof ChartCollection) {
                return false;
            }
            if (ce.getValue() instanceof SubReport) {
                return false;
            }
            if (ce.getValue() instanceof DSColumn) {
                DSColumn dsColumn = (DSColumn) ce.getValue();
                // The first data column fixes the dataset name and each later one must match it;
                // do_fill expands every root against a single TableData picked from the first
                // data-column root.
                if (current_dataset == null) {
                    current_dataset = dsColumn.getDSName();
                }else if (!current_dataset.equals(dsColumn.getDSName())) {
                    return false;
                }

                if (dsColumn.getCondition() != null) {
                    if (dsColumn.getCondition() instanceof ListCondition) {
                        if (((ListCondition) dsColumn.getCondition()).getJoinConditionCount() > 0) {
                            return false;
                        }
                    }
                    if (dsColumn.getCondition() instanceof FormulaCondition) {
                        return false;
                    }
                    if (dsColumn.getCondition() instanceof CommonCondition) {
                        return false;
                    }
                }
            }
            // The expansion below only places copies at new row positions in the template column,
            // so cells with direction 1 make the report unusable here.
            if (ce.getCellExpandAttr() != null && ce.getCellExpandAttr().getDirection() == 1) {
                return false;
            }
            if (ce.getWidget() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by hasNext when fewer than WARNING_LINE unread pages remain, and by
     * LayerThread.shutdown under lock.
     */
    private void wakeup() {
        //目前不做任何处理
    }

    /**
     * Called by appendOnePage once more than SATISFY_LINE generated pages are ahead of the reader.
     */
    private void sleepdown() {
        //目前不做任何处理
    }

    /**
     * Stores the parameter map for the generator thread and derives the printable page height. It
     * splits columns into pages greedily by width; rows are paged later, while the generator
     * expands them.
     */
    public LayerReport(Report report, Map parameterMap) {
        super(report);
        this.parameterMap = parameterMap;
        this.reportSettings = report.getReportSettings();

        PaperSize paperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();

        double width = paperSize.getWidth();
        double height = paperSize.getHeight();

        // Orientation 1 forces the longer side to be the width and orientation 0 the shorter; e.g.
        // a 8.5 by 11 paper with orientation 1 gives width 11 and height 8.5.
        if (reportSettings.getOrientation() == 1 &&
                paperSize.getWidth() < paperSize.getHeight()) {
            width = Math.max(paperSize.getWidth(), paperSize.getHeight());
            height = Math.min(paperSize.getWidth(), paperSize.getHeight());
        } else if (reportSettings.getOrientation() == 0 &&
                paperSize.getWidth() > paperSize.getHeight()) {
            width = Math.min(paperSize.getWidth(), paperSize.getHeight());
            height = Math.max(paperSize.getWidth(), paperSize.getHeight());
        }

        //整页可以绘制的像素大小
        int paperPaintWidth = (int) ((width - margin.getLeft() - margin.getRight())
                * reportSettings.getResolution());
        // Header and footer heights are removed only from the height. E.g. height 11, margins 0.5
        // each, header and footer 0, resolution 96 gives (11-1)*96 = 960.
        paperPaintHeight = (int) ((height
                - margin.getTop()
                - margin.getBottom()
                - reportSettings.getHeaderHeight()
                - reportSettings.getFooterHeight())
                * reportSettings.getResolution());

        DynamicValueList list = ReportHelper.getColumnWidthList(report);
        //当前列页已累计的宽度
        int current_width = 0;
        // The first range is added before the loop, so even a report with zero columns yields one
        // column page, FT(0, 1).
        FT current_ft = new FT(0, 1);
        page_column_index_ft_list.add(current_ft);
        // Example with paint width 100 and widths 60, 50, 30: column 0 gives [0,1); column 1
        // reaches 110 and opens [1,2) with the total reset to 50; column 2 reaches 80 and extends
        // it to [1,3). A column wider than the page gets a page to itself.
        for (int r = 0, rowCount = report.getColumnCount(); r < rowCount; r++) {
            current_width += list.get(r);

            if (current_width > paperPaintWidth) {
                //宽度超出一页，从该列开始新的一页
                current_ft = new FT(r, r + 1);
                page_column_index_ft_list.add(current_ft);
                current_width = list.get(r);
            } else {
                current_ft.setTo(r + 1);
            }
        }
    }

    /**
     * The layered report is read-only; mutators like this one, and the execute, parameter and XML
     * entry points, throw.
     */
    public void addCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(CellElement cellElement, boolean b) {
        throw new UnsupportedOperationException();
    }

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * Read calls like this one go through init_report4page, which starts generation on first use,
     * so they see only what has been expanded so far.
     */
    public Iterator cellIterator() {
        return init_report4page().cellIterator();
    }

    public Parameter[] getParameters() {
        throw new UnsupportedOperationException();
    }

    public ReportTemplate execute(Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    public ReportTemplate execute4Write(Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    public Iterator floatIterator() {
        return init_report4page().floatIterator();
    }

    /**
     * Each call makes a new iterator whose constructor starts generation if needed; all iterators
     * share the same page lists and generator thread.
     */
    public PageIterator generateReportPageIterator() {
        return new LayerIterator();
    }

    public CellElement getCellElement(int column, int row) {
        return init_report4page().getCellElement(column, row);
    }

    public Object getCellValue(int column, int row) {
        return init_report4page().getCellValue(column, row);
    }

    public Iterator getColumn(int column) {
        return init_report4page().getColumn(column);
    }

    public int getColumnCount() {
        return init_report4page().getColumnCount();
    }

    public FloatElement getFloatElement(String floatElementName) {
        return init_report4page().getFloatElement(floatElementName);
    }

    public Iterator getRow(int row) {
        return init_report4page().getRow(row);
    }

    public int getRowCount() {
        return init_report4page().getRowCount();
    }

    public void insertColumn(int column) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    public Iterator intersect(int column, int row, int columnCount, int rowCount) {
        return init_report4page().intersect(column, row, columnCount, rowCount);
    }

    public void merge(int column, int row, int columnCount, int rowCount) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int column) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String floatElementName) {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void setCellValue(int column, int row, Object value) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs its setup only on the first call. reset() is applied to the clone before the template's
     * column widths are copied, so the widths match the column pages computed in the constructor.
     * A failed clone is logged and replaced by an empty WorkSheet.
     */
    private Report init_report4page() {
        if (report4page == null) {
            try {
                report4page = (Report) packee.clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                report4page = new WorkSheet();
            }

            report4page.reset();

            for (int i = 0; i < packee.getColumnCount(); i++) {
                report4page.setColumnWidth(i, packee.getColumnWidth(i));
            }

            // Must be set before start(), so that an iterator calling hasNext at once sees
            // generation as running and waits instead of reporting no pages.
            executing = true;

            thread = new LayerThread(this);
            thread.start();
        }
        return report4page;
    }

    /**
     * Null until a read call or iterator has started generation.
     */
    public Thread getLayerThread() {
        return thread;
    }

    /**
     * 释放报表内缓存的单元格
     */
    public void release() {
        // Does nothing if report4page was never created; otherwise drops the cell cache that
        // LayerSE turned on.
        if (report4page != null) {
            ((AbstractReport) report4page).releaseCellElementCache();
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * 包装一个整体求得的值，该位置之后不再追加扩展出的值
     */
    private static class Delegate {
        /**
         * Holds a value computed once for a non-data cell. LayerNameSpace stops appending to a
         * slot holding a Delegate, and resolveColumnRowIntersect unwraps it.
         */
        private Object object;

        public Delegate(Object object) {
            this.setObject(object);
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public Object getObject() {
            return object;
        }
    }

    /**
     * A family member that also carries its data column and a rectangle covering itself and all
     * its descendants, used for ordering and overlap grouping.
     */
    private static class LayerFamilyMember extends FamilyMember {
        private TableDataColumn column;
        /**
         * Values below -1 count as unresolved, so the lookup is repeated on each call until it
         * yields -1 or more. Once resolved, the cached index is returned whatever TableData is
         * passed later.
         */
        private int columnIndex = Integer.MIN_VALUE;
        //包含自身及所有子孙的区域
        private Rect rect;

        private LayerFamilyMember(CellElement current, LayerFamilyMember leftParent, LayerFamilyMember upParent, TableDataColumn column) {
            super(current, leftParent, upParent);
            this.column = column;
            // Inclusive bounds of the cell's own span, e.g. a cell at column 2, row 3 spanning 2
            // by 1 gives left 2, top 3, right 3, bottom 3.
            this.rect = new Rect(current.getColumn(), current.getRow(),
                    current.getColumn() + current.getColumnSpan() - 1, current.getRow() + current.getRowSpan() - 1);
        }

        /**
         * Returns Integer.MIN_VALUE when either the table or the column is null, which
         * generateGroupIterator treats as a non-data cell.
         */
        public int getColumnIndex(TableData toCalculator) {
            if (toCalculator == null || column == null) {
                return Integer.MIN_VALUE;
            }
            if (columnIndex < -1) {
                columnIndex = TableDataColumn.getColumnIndex(column, toCalculator, null);
            }
            return columnIndex;
        }

        /**
         * Recursively unions each son's refreshed rectangle into this one and returns it. A member
         * with two parents is reached through both; the union gives the same result either time.
         */
        public Rect refresh_rect(){
            if (sons != null) {
                for (int i = 0, len = sons.size(); i < len; i++) {
                    rect.union(((LayerFamilyMember)sons.get(i)).refresh_rect());
                }
            }
            return rect;
        }
    }

    /**
     * Runs on the generator thread. It owns the calculator and LayerNameSpace, walks the parent
     * tree, writes expanded cells into report4page and cuts row pages.
     */
    private class LayerSE extends SheetExecuter {
        //入参Report
        private Report report;
        private Report target_report;
        private LayerNameSpace lns;

        private LayerFamilyMember[][] genealogy;

        private int report_shrink_mode = 3;


        /**
         * Sum of row heights on the current row page, including any repeated header rows at its
         * top.
         */
        private int current_page_height = 0;
        /**
         * Target-row ranges of the repeated header. repeat_page_rows is the template range;
         * next_page_rows collects the target rows its copies landed on; current_page_rows is the
         * header placed on the page being filled.
         */
        private FT current_page_rows = null;
        private FT repeat_page_rows = null;
        private FT next_page_rows = null;

        public LayerSE(Report report, Map parameterMap) {
            this.report = report;

            // Fills the executor's own parameter map, which the parameter namespace pushed at the
            // end also reads.
            this.parameterMap = parameterMap;

            ReportPageAttr pageAttr = report.getReportPageAttr();
            if (pageAttr != null) {
                int from = pageAttr.getRepeatHeaderRowFrom();
                int to = pageAttr.getRepeatHeaderRowTo();
                // Kept only when the range is valid; it is stored half-open, e.g. from 1, to 2
                // becomes [1,3).
                if (to >= from && from >= 0) {
                    repeat_page_rows = new FT(from, to + 1);
                }
            }

            // init_report4page assigns report4page before it starts this thread, so it is already
            // set here.
            target_report = report4page;

            //缓存单元格
            ((AbstractReport) target_report).cacheCellElement(2048, 4);

            // The calculator is bound to the template report; highlight evaluation switches it to
            // the target report temporarily.
            this.calculator = Calculator.createStaticCalculator();
            this.calculator.setCurrentReport(report);

            this.report_shrink_mode = ReportUtils.getReportSettings(report).getShrinkToFitMode();

            // Gives every dataset of the report its parameter values before any data is read.
            Iterator iterator = report.getTableDataNameIterator();
            while (iterator.hasNext()) {
                __setParameterValues(report.getTableData((String) iterator.next()).getParameters());
            }
            // the workbook's data sets, which the report's lookup falls back to, take them too
            iterator = report.getWorkBook() == null ? null : report.getWorkBook().getTableDataNameIterator();
            while (iterator != null && iterator.hasNext()) {
                __setParameterValues(report.getWorkBook().getTableData((String) iterator.next()).getParameters());
            }

            try {
                // Each page-number variable is bound to a string equal to its own name; a failure
                // is logged and setup continues.
                calculator.set("$$totalPage_number", "$$totalPage_number");
                calculator.set("$$page_number", "$$page_number");
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }

            // lns records the values expanded at each template position, so formulas referring to
            // a template cell see everything expanded there so far.
            lns = new LayerNameSpace(report.getNameSpace());
            this.calculator.pushNameSpace(lns);

            this.calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        }

        /**
         * Closes one row page. If a header is active, the entry is {header, ft}; otherwise it is
         * {ft}. The next page's header is copied from next_page_rows, so later setTo calls on that
         * field do not change the stored pages. The height then restarts at the header's height.
         */
        private void appendOnePage(FT ft) {
            if (current_page_rows != null) {
                page_row_index_ft_list.add(new FT[]{current_page_rows, ft});
            } else {
                page_row_index_ft_list.add(new FT[]{ft});
            }
            if (next_page_rows != null) {
                current_page_rows = new FT(next_page_rows.getFrom(), next_page_rows.getTo());
            }
            current_page_height = 0;

            if (current_page_rows != null) {
                for (int i = current_page_rows.getFrom(); i < current_page_rows.getTo(); i++) {
                    current_page_height += target_report.getRowHeight(i);
                }
            }

            if (thread.forceShutDown) {
                return;
            }
            // Example: 150 row pages generated and the reader at row page 40 leaves 110 ahead,
            // more than SATISFY_LINE, so a waiting reader is woken.
            if (page_row_index_ft_list.size() - largest_index_in_page_row_list > SATISFY_LINE) {
                synchronized (lock4ReportPage) {
                    if (waiting4Pages) {
                        FRContext.getLogger().info(Inter.getLocText("Layer-Generated_Pages") + ":" + page_row_index_ft_list.size());
                        FRContext.getLogger().info(Inter.getLocText("Layer-Wake_Up_Thread_For_Page_Retriever"));
                        lock4ReportPage.notifyAll();
                        waiting4Pages = false;
                    }
                }
                sleepdown();
            }
        }


        /**
         * Execute the report.
         */
        public void dynamic_ex() {
            // Fills in default parents in the template before buildGenealogy reads the parent
            // positions from each cell's expand attributes.
            SheetUtils.calculateDefaultParent(report);

            buildGenealogy();

            // ft is the open row range of the page being filled, starting empty at [0,0); do_fill
            // moves it forward in place as pages are cut.
            FT ft = new FT(0, 0);
            do_fill(ft);
            if (ft.to > ft.from) {
                //剩下的非空范围作为最后一页
                appendOnePage(ft);
            }
        }

        //生成父子关系
        private void buildGenealogy() {
            // Indexed [row][column] by template position; a slot holds the member whose cell
            // starts there.
            genealogy = new LayerFamilyMember[report.getRowCount()][report.getColumnCount()];
            List buildingTrace = new ArrayList();
            for (Iterator it = report.cellIterator(); it.hasNext(); ) {
                buildFamilyMember((CellElement) it.next(), buildingTrace);
            }
        }

        /**
         * Builds members depth-first, with memoisation, along the parent links. buildingTrace is
         * the current recursion path, so meeting a cell already on it means a loop. E.g. A1 with
         * left parent B1 and B1 with up parent A1 throws with the trace [A1, B1, A1].
         */
        private LayerFamilyMember buildFamilyMember(CellElement ce, List buildingTrace) {
            if (ce == null) {
                return null;
            }
            if (genealogy[ce.getRow()][ce.getColumn()] != null) {
                return genealogy[ce.getRow()][ce.getColumn()];
            }

            if (buildingTrace.contains(ce)) {
                buildingTrace.add(ce);
                throw new DeathCycleException(
                        "Death cycle exists when calculate parent: " + buildingTrace);
            }

            buildingTrace.add(ce);

            CellExpandAttr cea = ce.getCellExpandAttr();
            LayerFamilyMember leftParent = null,
                    upParent = null;
            ColumnRow cr;
            if ((cr = cea.getLeftParentColumnRow()) != null) {
                leftParent = buildFamilyMember(report.getCellElement(cr.column, cr.row), buildingTrace);
            }
            if ((cr = cea.getUpParentColumnRow()) != null) {
                upParent = buildFamilyMember(report.getCellElement(cr.column, cr.row), buildingTrace);
            }

            TableDataColumn column = null;
            Object value = ce.getValue();
            if (value instanceof DSColumn) {
                column = ((DSColumn) value).getColumn();
            }
            LayerFamilyMember fm = new LayerFamilyMember(ce, leftParent, upParent, column);
            genealogy[ce.getRow()][ce.getColumn()] = fm;
            // Taken off the trace once finished, so sibling cells sharing this parent do not see a
            // false cycle.
            buildingTrace.remove(ce);
            // A cell with both a left and an up parent is added to both sons lists, so it is
            // expanded again under each parent.
            if (leftParent != null) {
                if (leftParent.sons == null) {
                    leftParent.sons = new ArrayList();
                }
                leftParent.sons.add(fm);
            }
            if (upParent != null) {
                if (upParent.sons == null) {
                    upParent.sons = new ArrayList();
                }
                upParent.sons.add(fm);
            }
            return fm;
        }

        //从没有父格的根单元格开始扩展
        private void do_fill(final FT ft) {
            //确定取得是哪一个TableData
            TableData reshape = null;
            // Roots are members with neither parent. The dataset comes from the first data-column
            // root found in row-major order; if no root is a data column, reshape stays null and
            // every member is expanded as a non-data cell.
            List roots = new ArrayList();

            for (int i = 0, iLen = genealogy.length; i < iLen; i++) {
                LayerFamilyMember[] rowFM = genealogy[i];
                int ilen = rowFM == null ? 0 : rowFM.length;
                for (int j = 0; j < ilen; j++) {
                    LayerFamilyMember fm = rowFM[j];
                    if (fm == null) {
                        continue;
                    }
                    if (fm.leftParent == null && fm.upParent == null) {
                        roots.add(fm);

                        if (reshape == null) {
                            Object value = fm.current.getValue();
                            if (value instanceof DSColumn) {
                                String dataSetName = ((DSColumn) value).getDSName();
                                reshape = __name2TableData(dataSetName);
                            }
                        }
                    }
                }
            }

            // Rectangles must cover all descendants before ex_FamilyMemberArray sorts and groups
            // members by them.
            for(int i = 0, len = roots.size(); i < len; i++){
                ((LayerFamilyMember)roots.get(i)).refresh_rect();
            }

            // Top-level members get null examples, so their data iterators are not narrowed by any
            // parent rows.
            ex_FamilyMemberArray((LayerFamilyMember[]) roots.toArray(new LayerFamilyMember[roots.size()]),
                    reshape, null, 0, ft);
        }

        /**
         * Sorts the given array by rectangle top in place; callers pass fresh toArray copies, so
         * sons lists keep their order. It groups members whose row ranges overlap into bands,
         * expands each band in turn, and returns the total rows added, so each band starts below
         * what earlier bands added.
         */
        private int ex_FamilyMemberArray(LayerFamilyMember[] members, TableData reshape, int[] examples, int rowBeginOffset, final FT ft) {
            Arrays.sort(members, new Comparator() {
                public int compare(Object a, Object b) {
                    return ((LayerFamilyMember) a).rect.top - ((LayerFamilyMember) b).rect.top;
                }
            });
            int rowTotalOffset = 0;
            int i = 0;
            /**
             * 纵向范围互相重叠的成员放到一起同时扩展
             */
            while (i < members.length) {
                List concurrents = new ArrayList();
                LayerFamilyMember prev = members[i];
                int maxRow = prev.rect.bottom;
                int j;
                // A band grows while the next member starts at or above the band's lowest row.
                // E.g. rectangles on rows [0,1], [1,3] and [5,5] give bands {first, second} with
                // bottom 3, then {third}.
                for (j = i; prev.rect.top <= maxRow; ) {
                    maxRow = Math.max(maxRow, prev.rect.bottom);
                    concurrents.add(prev);
                    j++;
                    if (j >= members.length) {
                        break;
                    }
                    prev = members[j];
                }
                i = j;

                rowTotalOffset += ex_concurrent((LayerFamilyMember[]) concurrents.toArray(new LayerFamilyMember[concurrents.size()]),
                        reshape, examples, rowBeginOffset + rowTotalOffset, ft);
                if(thread.forceShutDown) {
                    return rowTotalOffset;
                }
            }
            return rowTotalOffset;
        }

        /**
         * Data columns iterate groups of the dataset, restricted by examples, the parent group's
         * row indices. Other cells yield fixed groups with empty row arrays. A formula is
         * evaluated without its first character; if evaluation fails, the Formula object itself is
         * used.
         */
        private Iterator generateGroupIterator(LayerFamilyMember ce, TableData reshape, int[] examples) {
            int columnIndex = ce.getColumnIndex(reshape);
            if (columnIndex < -1) {
                //不是数据列
                Object value = ce.current.getValue();
                if (value instanceof Formula) {//例如=D3 这种
                    String formulaContent = ((Formula) value).getContent();
                    try {
                        value = calculator.eval(formulaContent.substring(1));
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
                // The Delegate fixes this position's value in lns, so the per-copy value recorded
                // later in ex_concurrent is not appended to it.
                this.lns.refreshColumnRowEl(ce.current.getColumn(), ce.current.getRow(), new Delegate(value));
                //数组结果且纵向扩展时，每个元素一组
                if (value instanceof FArray && ce.current.getCellExpandAttr() != null
                        && ce.current.getCellExpandAttr().getDirection() == 0) {
                    Group[] g = new Group[((FArray) value).length()];
                    for (int i = 0, len = ((FArray) value).length(); i < len; i++) {
                        g[i] = new Group(((FArray) value).elementAt(i), new int[0]);
                    }
                    return Arrays.asList(g).iterator();
                }
                //其它情况只有一组
                return Arrays.asList(new Group[]{
                        new Group(value, new int[0])
                }).iterator();
            }
            return ((DSColumn) ce.current.getValue()).dataIterator(reshape, columnIndex, examples, calculator);
        }

        /**
         * Advances all iterators of a band in rounds: each round takes one group from each
         * iterator that still has one and places a copy of that member's cell. It returns the rows
         * the band added. rowSpan is the height of the member's whole rectangle, not of the cell
         * alone.
         */
        private int ex_concurrent(LayerFamilyMember[] concurrents, TableData reshape, int[] examples, int baseOffset, final FT ft) {
            int rowTotalOffset = 0;
            Iterator[] iterators = new Iterator[concurrents.length];
            for (int j = 0; j < iterators.length; j++) {
                iterators[j] = generateGroupIterator(concurrents[j], reshape, examples);
            }

            //进行计算
            int k = -1;
            int[] loopExamples = new int[0];

            int[] v;
            while ((v = __iterator_array_has_next(iterators)).length > 0 && !thread.forceShutDown) {
                int maxRowOffset = 0;//最大高度偏移
                k++;
                for (int j = 0; j < v.length; j++) {
                    int rowOffset = 0;//记住单独某一列的行数偏移
                    Group oneGroup = (Group) iterators[v[j]].next();

                    LayerFamilyMember fm = concurrents[v[j]];

                    CellElement ce = fm.current;
                    int rowSpan = fm.rect.bottom - fm.rect.top + 1;
                    try {
                        // Example with a cell on row 2 whose rectangle spans rows 2 to 3 and whose
                        // sons add nothing: round 0 lands on row 2; later rounds add rowSpan 2
                        // both here and to baseOffset, giving rows 4 and 6.
                        int startRow = k > 0 ? (ce.getRow() + baseOffset + rowSpan) : ce.getRow() + baseOffset;
                        int newRows = target_report.getRowCount();
                        // Rows missing in the target are appended at its end; their heights come
                        // from the template's last rows of the cell. E.g. 5 target rows, startRow
                        // 4 and span 2 need 1 row, appended as row 5 with the height of the cell's
                        // last template row.
                        int extraNeededRows = startRow + ce.getRowSpan() - newRows;
                        int[] rows = null;
                        if (extraNeededRows > 0) {
                            rows = new int[extraNeededRows];

                            DynamicValueList list = ReportHelper.getRowHeightList(target_report);
                            int tempStartRow = ce.getRow() + ce.getRowSpan() - extraNeededRows;
                            for (int l = 0; l < extraNeededRows; l++) {
                                int tempRow = tempStartRow + l;
                                int tempLen = newRows + l;
                                int heightTempRow = report.getRowHeight(tempRow);
                                list.insert(tempLen);
                                list.set(tempLen, heightTempRow);
                                //记录新插入的行
                                rows[l] = tempLen;
                                // When a copy of the template header lands on new rows,
                                // next_page_rows tracks them. E.g. header [1,3) with
                                // next_page_rows at [2,4) and template row 1 landing on row 7: 4 <
                                // 7 starts [7,8), and template row 2 on row 8 extends it to [7,9).
                                if (repeat_page_rows != null) {
                                    //记录下一页需要重复的标题行
                                    if (repeat_page_rows.getFrom() == tempRow) {
                                        if (next_page_rows == null || next_page_rows.getTo() < tempLen) {
                                            next_page_rows = new FT(tempLen, tempLen + 1);
                                        } else {
                                            next_page_rows.setTo(tempLen + 1);
                                        }
                                    } else if (repeat_page_rows.getFrom() < tempRow && repeat_page_rows.getTo() > tempRow) {
                                        next_page_rows.setTo(tempLen + 1);
                                    }
                                }
                            }
                        }
                        ce = fm.current.clone(ce.getColumn(), startRow, ce.getColumnSpan(), ce.getRowSpan());

                        //给Cal中，存入指定的值
                        Object objectval = oneGroup.getValue();
                        ce.setValue(objectval);
                        // Stored under the template position, so formulas that refer to that cell
                        // see every value expanded so far.
                        lns.refreshColumnRowEl(fm.current.getColumn(), fm.current.getRow(), objectval);

                        // Highlights are evaluated against the target report at the copy's
                        // position and then removed from the copy; the calculator's report is
                        // switched back afterwards.
                        HighlightGroup hg = ce.getHighlightGroup();
                        if (hg != null) {
                            Report tempReport = calculator.getCurrentReport();
                            calculator.setCurrentReport(target_report);
                            calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                            for (int m = 0; m < hg.size(); m++) {
                                Highlight h = hg.getHighlight(m);
                                if (h.eval(ce, calculator)) {
                                    h.action(ce, calculator);
                                }
                            }
                            ce.setHighlightGroup(null);
                            calculator.setCurrentReport(tempReport);
                        }

                        // Page-before breaks at the copy's first row; page-after breaks at the row
                        // just past its span.
                        int breakRow = -1;
                        CellPageAttr cpa = ce.getCellPageAttr();
                        if (cpa != null) {
                            if (cpa.isPageBeforeRow()) {
                                breakRow = ce.getRow();
                            } else if (cpa.isPageAfterRow()) {
                                breakRow = ce.getRow() + ce.getRowSpan();
                            }
                        }
                        // If the break lies past the page start and no new row comes before it,
                        // the page closes at the break. Rows from the break up to the old end move
                        // to the next page, and their heights are added after appendOnePage reset
                        // the height to the header's.
                        if (breakRow > ft.from) {
                            if (rows == null || rows[0] > breakRow) {
                                int prevTo = ft.to;
                                appendOnePage(new FT(ft.from, breakRow));
                                ft.setFrom(breakRow);
                                ft.setTo(Math.max(breakRow, prevTo));
                                for (int r = breakRow; r < prevTo; r++) {
                                    current_page_height += target_report.getRowHeight(r);
                                }
                            }
                        }

                        if (rows != null) {
                            for (int l = 0; l < rows.length; l++) {
                                int targetRow = rows[l];
                                int curRowHeight = target_report.getRowHeight(targetRow);
                                // The height is added here for the old page. When the page is cut,
                                // appendOnePage resets it to the header height, so the row's
                                // height is added once more for the new page. E.g. limit 100,
                                // total 90, row 20: 110 > 100 closes the page, and the new page
                                // starts at this row.
                                current_page_height += curRowHeight;
                                if ((breakRow == targetRow && breakRow > ft.from)
                                        || current_page_height > paperPaintHeight) {
                                    //分页行或者超出页高，另起一页
                                    appendOnePage(new FT(ft.from, ft.to));
                                    ft.setFrom(targetRow);
                                    ft.setTo(targetRow + 1);
                                    current_page_height += curRowHeight;
                                } else {
                                    ft.setTo(targetRow + 1);
                                }
                            }
                        }
                        // A page-after break falling just past the last new row closes the page at
                        // the break and leaves an empty range for the next page.
                        if (breakRow > ft.from) {
                            if (rows != null && rows[rows.length - 1] + 1 == breakRow) {
                                appendOnePage(new FT(ft.from, breakRow));
                                ft.setFrom(breakRow);
                                ft.setTo(breakRow);
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }

                    target_report.addCellElement(ce);

                    //这一次要加上rowOffset，下一次，至少要放到前一次+1处
                    rowOffset = (k > 0 ? rowSpan : 0);
                    if (fm.sons != null) {
                        int thisOffsetInSons = baseOffset + rowOffset;
                        // oneGroup.getArray() passes this group's row indices down, so the
                        // children iterate only the rows belonging to this parent value.
                        rowOffset += ex_FamilyMemberArray((LayerFamilyMember[]) fm.sons.toArray(new LayerFamilyMember[fm.sons.size()]),
                                reshape, oneGroup.getArray(), thisOffsetInSons, ft);
                    }

                    maxRowOffset = Math.max(maxRowOffset, rowOffset);
                    // forceShutDown is checked after each member, each round and each band, so
                    // shutdown stops generation within the current copy.
                    if(thread.forceShutDown) {
                        break;
                    }
                }
                baseOffset += maxRowOffset;
                rowTotalOffset += maxRowOffset;
            }
            return rowTotalOffset;
        }

        /**
         * Returns the indices of iterators that still have groups; an empty result ends the band,
         * and exhausted iterators simply drop out of later rounds.
         */
        private int[] __iterator_array_has_next(Iterator[] iterators) {
            IntList intList = new IntList();
            for (int j = 0; j < iterators.length; j++) {
                if (iterators[j].hasNext()) {
                    intList.add(j);
                }
            }
            return intList.toArray();
        }
    }

    /**
     * Keeps expanded values by template [row][column]. Row arrays are created on first use with
     * the template's column count, and positions past the template's rows are ignored.
     */
    private class LayerNameSpace extends AbstractNameSpace {
        private NameSpace parent;
        private Object[][] value2D;

        LayerNameSpace(NameSpace parent) {
            this.parent = parent;
            value2D = new Object[packee.getRowCount()][];
        }

        /**
         * The first value is stored as is, a second turns the slot into an FRCacheList holding
         * both, and further values are appended. A slot holding a Delegate keeps its value.
         */
        private void refreshColumnRowEl(int column, int row, Object value) {
            if (value2D.length > row) {
                Object[] obs = value2D[row];
                if (obs == null) {
                    obs = new Object[packee.getColumnCount()];
                    value2D[row] = obs;
                }
                if (obs[column] != null) {
                    Object o = obs[column];
                    if (o instanceof Delegate) {
                        return;
                    }
                    if (o instanceof List) {
                        ((List) o).add(value);
                    }else{
                        List list = new FRCacheList(2048, "V2D");
                        list.add(o);
                        list.add(value);
                        obs[column] = list;
                    }
                } else {
                    obs[column] = value;
                }
            }
        }

        /**
         * The parent namespace is asked first; only when it has no function does the inherited
         * lookup run.
         */
        public Function getMethod(Object fn_name, Calculator c) {
            Function function = parent == null ? null : parent.getMethod(fn_name, c);
            if (function == null) {
                return super.getMethod(fn_name, c);
            }
            return function;
        }

        /**
         * A parent variable wins when it is not null; otherwise the inherited lookup resolves it,
         * which includes the cell references handled below.
         */
        public Object getVariable(Object var, Calculator c) {
            Object object = null;
            if (parent != null) {
                object = parent.getVariable(var, c);
            }
            if (object != null) {
                return object;
            }
            return super.getVariable(var, c);
        }

        /**
         * 取出指定区域内已扩展出的所有值
         */
        protected Object resolveColumnRowIntersect(Calculator c, int csol, int rsol, int cdel, int rdel) {
            List array = new ArrayList();
            for (int j = 0; j < rdel; j++) {
                int row = rsol + j;
                if (value2D.length > row) {
                    Object[] obs = value2D[row];
                    if (obs != null) {
                        for (int k = 0; k < cdel; k++) {
                            int column = csol + k;
                            if (obs.length > column) {
                                Object ob = obs[column];
                                if (ob instanceof Delegate) {
                                    ob = ((Delegate) ob).getObject();
                                }
                                if (ob instanceof FArray) {
                                    array.addAll(((FArray) ob).toList());
                                } else if (ob instanceof List) {
                                    array.addAll((List) ob);
                                } else if (ob != null) {//添加到一维，不计null
                                    array.add(ob);
                                }
                            }
                        }
                    }
                }
            }
            Object result = null;
            if (array.size() == 0) {
                result = Primitive.NULL;
            } else if (array.size() == 1) {
                result = array.get(0);
            } else {
                result = new FArray(array);
            }
            // A null can still come through as the single element when it was flattened out of a
            // list, so it is mapped to Primitive.NULL.
            return result == null ? Primitive.NULL : result;
        }

        /**
         * Empties the collected value lists; the slot arrays themselves are kept.
         */
        public void release() {
            for (int i = 0; i < value2D.length; i++) {
                if (value2D[i] != null) {
                    for (int j = 0; j < value2D[i].length; j++) {
                        Object o = value2D[i][j];
                        if (o instanceof List) {
                            ((List) o).clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * Numbers pages row-major over row pages times column pages. E.g. with 3 column pages, index 7
     * is row page 2, column page 1, both counted from 0.
     */
    private class LayerIterator extends PageIterator {
        //下一页的index
        private int next_page_index = 0;
        private int current_index_in_page_row_list = -1;
        private int current_index_in_page_column_list = -1;

        private PageInfo pageInfo = new PageInfo();

        LayerIterator() {
            init_report4page();
        }

        public boolean sizePredictable() {
            return false;
        }

        /**
         * Must be called before next, because it sets the row and column page indices that next
         * reads. It also raises largest_index_in_page_row_list, which the generator compares with
         * SATISFY_LINE.
         */
        public boolean hasNext() {
            current_index_in_page_row_list = next_page_index / page_column_index_ft_list.size();
            largest_index_in_page_row_list = Math.max(largest_index_in_page_row_list, current_index_in_page_row_list);
            int addition_pages = page_row_index_ft_list.size() - current_index_in_page_row_list;
            if (addition_pages <= 0 && !isWaiting) {
                //没有已生成的页了，要判断线程
                if (executing) {
                    try {
                        synchronized (lock4ReportPage) {
                            // Rechecked inside the lock: the generator clears executing before
                            // taking this lock to notify, so a reader that arrives after the final
                            // notify sees false and does not wait.
                            if (executing) {
                                FRContext.getLogger().info(Inter.getLocText("Layer-Waiting_For_Page_Number") + ":" + next_page_index);
                                waiting4Pages = true;
                                lock4ReportPage.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                    // Rechecks after waking, whether by notify or interruption; once the generator
                    // has finished, the recursion ends with false.
                    return hasNext();
                }
                //此时，所有页已经生成完毕
                return false;
            }
            if (addition_pages < WARNING_LINE && isWaiting) {
                wakeup();
            }
            current_index_in_page_column_list = next_page_index % page_column_index_ft_list.size();
            return true;
        }

        /**
         * Builds the page from the row entry (header plus body, or body only) and one column
         * range, with 1-based column and row page numbers. The total page count is set to the
         * pages handed out so far, since the final count is not known ahead.
         */
        public ReportPage next() {
            ReportPage reportPage = new ReportPage(
                    report4page, pageInfo,
                    (FT[]) page_row_index_ft_list.get(current_index_in_page_row_list),
                    new FT[]{(FT) page_column_index_ft_list.get(current_index_in_page_column_list)},
                    current_index_in_page_column_list + 1,
                    current_index_in_page_row_list + 1
            );
            pageInfo.setTotalPages(next_page_index + 1);
            next_page_index++;
            return reportPage;
        }

        /**
         * Stops the generator and blocks until it has finished, then clears the namespace's value
         * lists and the report's cell cache.
         */
        public void release() {
            thread.shutdown();

            if (thread.layerSE != null) {
                thread.layerSE.lns.release();
            }

            LayerReport.this.release();
        }
    }

    /**
     * A static nested thread holding its report explicitly. The executor is created inside run so
     * its setup work happens on the generator thread.
     */
    private static class LayerThread extends Thread {
        private final LayerReport layerReport;
        private boolean forceShutDown;
        private LayerSE layerSE;

        private LayerThread(LayerReport layerReport) {
            this.layerReport = layerReport;
            this.forceShutDown = false;
        }

        public void run() {
            try {
                this.layerSE = layerReport.new LayerSE(
                        layerReport.packee, layerReport.parameterMap);
                // Registers the executor under this thread, and release removes that entry.
                SynchronizedSEList.put(Thread.currentThread(), layerSE);
                layerSE.dynamic_ex();
            } finally {
                // Runs even when expansion throws, so executing is cleared and a waiting reader is
                // always woken.
                this.release();
            }
        }

        /**
         * Does nothing once generation has finished. Otherwise it sets the stop flag under lock
         * and polls every 100 ms until release clears executing, so the caller blocks until the
         * generator exits.
         */
        public void shutdown() {
            if (!layerReport.executing) {
                return;
            }
            synchronized (layerReport.lock) {
                forceShutDown = true;
                layerReport.wakeup();
            }
            while (layerReport.executing) {
                try {
                    Thread.sleep(100l);
                } catch (InterruptedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }

        //释放的东西
        public void release() {
            if (layerSE != null) {
                layerSE.releaseTableData(layerReport.packee);
                layerSE.calculator.release();
                layerSE.lns.release();
            }

            //扔掉环境
            SynchronizedSEList.removeSheetExecuter(Thread.currentThread());

            layerReport.executing = false;

            synchronized (layerReport.lock4ReportPage) {
                if (layerReport.waiting4Pages) {//唤醒正在等待的取页线程
                    FRContext.getLogger().info(Inter.getLocText("Finally") + ", " + Inter.getLocText("Layer-Wake_Up_Thread_For_Page_Retriever"));
                    layerReport.lock4ReportPage.notifyAll();
                    layerReport.waiting4Pages = false;
                }
            }
        }
    }
}
