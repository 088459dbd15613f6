package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grid辅助方法类简单封装类。
 */
public class GridUtils {
    // 无效的值.
    public static int InValid_Integer = Integer.MIN_VALUE;

    // 三种拖动格子的模式, 不拖动, 拖动 单元格 , 拖动右下角.
    public static int DRAG_NONE = 0;
    public static int DRAG_CELLSELECTION = 1;

    public static int Drag_CellSelection_BottomRight_Corner = 2;

    /**
     * The DRAG_WIDTH to DRAG_SELECT_ROWS values reuse 1 to 4, overlapping DRAG_CELLSELECTION and
     * the corner mode, so a value from either set only has meaning next to the other constants of
     * its own set.
     */
    public static int DRAG_WIDTH = 1;
    public static int DRAG_SELECT_COLUMNS = 2;
    public static int DRAG_HEIGHT = 3;
    public static int DRAG_SELECT_ROWS = 4;

    /**
     * 默认构造方法。
     */
    private GridUtils() {
    }

    /*
     * 判断边框的数据是否有效.
     * @param d 构件的边框.
     * @return 边框不为空且x不是无效值时, 返回true.
     */
    public static boolean validate(Rectangle2D d) {
        // Only the x coordinate is checked because caculateElementBounds5 marks an element out of
        // view by setting bound.x alone to InValid_Integer; caculateElementBounds2 sets all four
        // fields to it, which this test also catches.
        return d != null && d.getX() != InValid_Integer;
    }

    /**
     * 获取CellElement的边框的位置和大小.
     * <p/>
     *
     * @param bound         格子的边框.
     * @param columnWidth   DynamicValueList对象,列宽集合。
     * @param rowHeight     DynamicValueList对象，行高集合。
     * @param startColumn   开始格子的列数。
     * @param startRow      开始格子的行数。
     * @param endColumn     结束格子的列数。
     * @param endRow        结束格子的行数。
     * @param column        起始的列数。
     * @param row            起始的行数。
     * @param columnSpan    占有的列数。
     * @param rowSpan        占有的行数。
     */
    public static void caculateElementBounds5(Rectangle2D.Double bound,
                                              DynamicValueList columnWidth,
                                              DynamicValueList rowHeight,
                                              int startColumn,
                                              int startRow,
                                              int endColumn,
                                              int endRow,
                                              int column,
                                              int row,
                                              int columnSpan,
                                              int rowSpan) {
        // The span overlaps the visible range when it starts no later than the last visible column
        // or row and ends after the first one. E.g. with startColumn 3 and endColumn 10, column 1
        // with columnSpan 3 passes because 1 <= 10 and 1 + 3 > 3, while columnSpan 2 fails because
        // 1 + 2 is not above 3.
        if (column <= endColumn && row <= endRow && column + columnSpan > startColumn && row + rowSpan > startRow) {

            // x and y are range values measured from startColumn and startRow, so the bounds are
            // in the grid's scrolled coordinate space rather than measured from column or row 0.
            bound.x = columnWidth.getRangeValue(startColumn, column);
            bound.y = rowHeight.getRangeValue(startRow, row);
            // Width and height cover the whole span, so a merged cell gets one rectangle across
            // all the columns and rows it occupies.
            bound.width = columnWidth.getRangeValue(column, column + columnSpan);
            bound.height = rowHeight.getRangeValue(row, row + rowSpan);
        } else {
            // Only x is overwritten; y, width and height keep whatever the reused bound held
            // before, so callers must test with validate before reading any field.
            bound.x = InValid_Integer;
        }
    }

    //计算单元格沿着一个方向溢出时候的绘制界面。
    public static void caculateElementBounds2(Rectangle2D bound,
                                              DynamicValueList columnWidth,
                                              DynamicValueList rowHeight,
                                              int startColumn,
                                              int startRow,
                                              int endColumn,
                                              int endRow,
                                              int column,
                                              int row,
                                              int columnSpan,
                                              int rowSpan,
                                              boolean flag) {
        double x = 0;
        // With flag set, a start row past endRow invalidates the whole rectangle and returns
        // before anything is measured; with flag clear, the bounds are computed however far past
        // endRow the row lies.
        if (row > endRow && flag) { //行文将出界。
            bound.setRect(InValid_Integer, InValid_Integer, InValid_Integer, InValid_Integer);
            return;
        }

        //行方向需要计算.
        x = rowHeight.getRangeValue(startRow, row);
        // w1 is the sum of row heights over the element's rows, from row up to row + rowSpan.
        double w1 = rowHeight.getRangeValue(row, row + rowSpan);

        double y = 0;
        //列方向也需要计算.
        if (column > endColumn && flag) {//列文将出界.
            bound.setRect(InValid_Integer, InValid_Integer, InValid_Integer, InValid_Integer);
            return;
        }

        // Column sums are taken only after the column check passes, so neither early exit leaves a
        // half-filled rectangle: both set all four fields to InValid_Integer.
        y = columnWidth.getRangeValue(startColumn, column);
        double h1 = columnWidth.getRangeValue(column, column + columnSpan);
        bound.setRect(x, y, w1, h1);
    }

    /**
     * 根据冻结的行列调整格子的绘制区域.
     */
    public static void adjustFrozenCellElementPaint(Rectangle2D rectangle,
                                                    DynamicValueList rowHeight,
                                                    DynamicValueList columnWidth,
                                                    int columnFrom,
                                                    int rowFrom,
                                                    int mergeCellRow,
                                                    int mergeCellColumn,
                                                    CellElement cellElement,
                                                    Rectangle2D cellBounds) {

        // A value of zero or less means no column freeze and leaves rectangle untouched in this
        // direction. x is the total width of the frozen leading columns, the frozen boundary in
        // grid coordinates.
        if (mergeCellColumn > 0) { //列冻结;
            double x = columnWidth.getRangeValue(0, mergeCellColumn);
            // rectangle is in the cell's local coordinates, so x - cellBounds.getX() is the
            // distance from the cell's left edge to the frozen boundary. A cell inside the frozen
            // columns is cut at that boundary: frozen width 100, cellBounds x 80 and width 50 give
            // a painted width of min(50, 20) = 20.
            if (cellElement.getColumn() < mergeCellColumn) {
                rectangle.setRect(rectangle.getX(), rectangle.getY(),
                        Math.min(cellBounds.getWidth(), x - cellBounds.getX()),
                        rectangle.getHeight());
            } else {
                // A cell in the scrolling part starts painting no further left than the boundary,
                // so the part under the frozen columns is hidden: with boundary 100 and cellBounds
                // x 60, painting starts at local x 40 unless rectangle already starts further
                // right.
                rectangle.setRect(Math.max(x - cellBounds.getX(), rectangle.getX()),
                        rectangle.getY(),
                        rectangle.getWidth(),
                        rectangle.getHeight());
            }
        }

        // The row freeze repeats the same clipping vertically and runs after the column step, so a
        // cell frozen in both directions is clipped on each axis in turn, the second step reading
        // the rectangle the first one left.
        if (mergeCellRow > 0) { //行冻结;
            double y = rowHeight.getRangeValue(0, mergeCellRow);
            // A cell inside the frozen rows keeps at most y - cellBounds.getY(), the distance from
            // its top edge to the bottom of the frozen rows, or its current height if that is
            // smaller.
            if (cellElement.getRow() < mergeCellRow) {
                rectangle.setRect(rectangle.getX(),
                        rectangle.getY(),
                        rectangle.getWidth(),
                        Math.min(rectangle.getHeight(), y - cellBounds.getY()));
            } else {
                rectangle.setRect(rectangle.getX(),
                        Math.max(y - cellBounds.getY(), rectangle.getY()),
                        rectangle.getWidth(),
                        rectangle.getHeight());
            }
        }
    }

    /**
     * 鼠标在哪个FloatElement上面, 获取返回的是一个Object[]的FloatElement和光标。
     * <p/>
     *
     * @param reportPane  ReportPane 对象。
     * @param x           横坐标。
     * @param y           纵坐标。
     * @return 哪个FloatElement上。
     */
    public static Object[] getAboveFloatElementCursor(ReportPane reportPane, double x, double y) {
        // o holds the latest float whose body contains the point, so among overlapping floats the
        // one met last in floatIterator order gets the move cursor; a resize-handle hit returns at
        // once instead.
        Object[] o = null;
        Report report = reportPane.getEditingReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        //格子的所有的浮动对象.
        for (Iterator<FloatElement> it = report.floatIterator(); it.hasNext(); ) {
            FloatElement floatElement = it.next();
            DynamicValueList columnWidth = ReportHelper.getColumnWidthList(report);
            DynamicValueList rowHeight = ReportHelper.getRowHeightList(report);
            // The vertical and horizontal values are the scroll positions that
            // caculateFloatElementLocations measures from, which puts the float bounds in the same
            // coordinates as x and y.
            int vorizontal = reportPane.getGrid().getVerticalValue();
            int horizontal = reportPane.getGrid().getHorizontalValue();

            double[] floatBounds = GridUtils.caculateFloatElementLocations(floatElement, columnWidth, rowHeight, vorizontal, horizontal);

            double minX = floatBounds[0];
            double minY = floatBounds[1];
            double maxX = floatBounds[2];
            double maxY = floatBounds[3];

            // bounds is the same box as minX to maxY, built as origin plus size so the contains
            // tests can use it.
            Rectangle2D bounds = new Rectangle2D.Double(floatBounds[0],
                    floatBounds[1],
                    floatElement.getSize().getWidth(),
                    floatElement.getSize().getHeight());


            Cursor cursor = null;



            //格子的选择的所有的对象.
            if (!gridSelection.containFloatName(floatElement.getName())) {
                // An unselected float can only offer the move cursor; its hit is stored in o and
                // the loop continues, so it never returns early and a later float can replace it.
                if (bounds.contains(x, y)) {
                    o = new Object[]{floatElement, new Cursor(Cursor.MOVE_CURSOR)};
                }
                continue;
            } else {//被选中后,显示一些八个小的方形。.

                // Resize handles appear only when exactly one float is selected; with several
                // selected, a selected float falls through to the plain body test below.
                if (gridSelection.getFloatNameCount() == 1) {
                    //当选择了FloatElement，显示选择的外框。
                    Rectangle2D[] bs = new Rectangle2D[]{
                            new Rectangle2D.Double(minX - 3, minY - 3, 6, 6),
                            new Rectangle2D.Double((minX + maxX) / 2.0 - 3, minY - 3, 6, 6),
                            new Rectangle2D.Double(maxX - 3, minY - 3, 6, 6),
                            new Rectangle2D.Double(maxX - 3, (minY + maxY) / 2.0 - 3, 6, 6),
                            new Rectangle2D.Double(maxX - 3, maxY - 3, 6, 6),
                            new Rectangle2D.Double((minX + maxX) / 2.0 - 3, maxY - 3, 6, 6),
                            new Rectangle2D.Double(minX - 3, maxY - 3, 6, 6),
                            new Rectangle2D.Double(minX - 3, (minY + maxY) / 2.0 - 3, 6, 6)
                    };

                    // Each handle is a 6 by 6 square centred on a corner or edge midpoint, listed
                    // clockwise from the top-left, and cs holds the matching resize cursors in the
                    // same order, so bs[i] pairs with cs[i]. For a float with minX 100 and maxX
                    // 200 the top-middle handle spans x 147 to 153.
                    int[] cs = new int[]{Cursor.NW_RESIZE_CURSOR,
                            Cursor.N_RESIZE_CURSOR,
                            Cursor.NE_RESIZE_CURSOR,
                            Cursor.E_RESIZE_CURSOR,
                            Cursor.SE_RESIZE_CURSOR,
                            Cursor.S_RESIZE_CURSOR,
                            Cursor.SW_RESIZE_CURSOR,
                            Cursor.W_RESIZE_CURSOR};

                    // The first handle containing the point wins, and setting cursor keeps the
                    // move test below from firing even where the handle overlaps the body.
                    for (int i = 0; i < bs.length; i++) {
                        if (bs[i].contains(x, y)) {
                            cursor = new Cursor(cs[i]);
                            break;
                        }
                    }
                }
            }

            if (bounds.contains(x, y) && cursor == null) {
                o = new Object[]{floatElement, new Cursor(Cursor.MOVE_CURSOR)};
            }

            // A resize hit returns straight away, before any remaining floats are looked at,
            // whereas a move hit only updates o.
            if (cursor != null) {
                return new Object[]{floatElement, cursor};
            }
        }

        // Null when the point is over no float at all.
        return o;
    }

    /**
     * Caculate float element locations.
     *
     * @param floatElement the float element
     * @param columnWidth  the column width
     * @param rowHeight    the row height
     * @param vorizontal   the vorizontal
     * @param horizontal   the horizontal
     * @return the float locations
     */
    public static double[] caculateFloatElementLocations(FloatElement floatElement,
                                                         DynamicValueList columnWidth,
                                                         DynamicValueList rowHeight,
                                                         int vorizontal,
                                                         int horizontal) {
        // A float is anchored to a cell and offset within it. E.g. horizontal 2, anchor column 4
        // with 80-wide columns and a left distance of 10 gives minX 80 + 80 + 10 = 170, and a
        // width of 50 gives maxX 220.
        double minX = columnWidth.getRangeValue(horizontal, floatElement.getColumn()) + floatElement.getLeftDistance();
        double minY = rowHeight.getRangeValue(vorizontal, floatElement.getRow()) + floatElement.getTopDistance();
        double maxX = minX + floatElement.getSize().getWidth();
        double maxY = minY + floatElement.getSize().getHeight();
        // The order is minX, minY, maxX, maxY; getAboveFloatElementCursor reads the array by these
        // indexes.
        return new double[]{minX, minY, maxX, maxY};
    }

    /**
     * 获取鼠标事件所在此时的 列数和行数.
     *
     * @param reportPane  ReportPane 对象。
     * @param x           鼠标事件的x坐标。
     * @param y           鼠标事件的y坐标。
     * @return 列数和行数.
     */
    public static ColumnRow getEventColumnRow(ReportPane reportPane, double x, double y) {
        Report report = reportPane.getEditingReport();
        DynamicValueList rowHeight = ReportHelper.getRowHeightList(report);
        DynamicValueList columnWidth = ReportHelper.getColumnWidthList(report);
        // ver and hor are the scroll starts. vor and hr are begin values that the search for a
        // non-negative coordinate walks from up to index -1 before reaching the scrolled columns
        // or rows, so they only matter when negative.
        int ver = reportPane.getGrid().getVerticalValue();
        int hor = reportPane.getGrid().getHorizontalValue();
        int vor = reportPane.getGrid().getVerticalBeginValue();
        int hr = reportPane.getGrid().getHorizontalBeginValue();

        double dX = 0;
        int column = 0;
        // A negative x lies left of the grid origin, so the walk goes leftwards from hor,
        // subtracting widths until the running total drops below x; the column at which it stops
        // is returned. E.g. x = -30 with 50-wide columns stops at the first step and gives hor.
        if (x < 0) {
            column = hor;
            while (true) {
                dX = dX - columnWidth.get(column);
                if (dX < x) {
                    break;
                }
                column--;
            }
        } else {
            boolean flag = false;
            // For x >= 0 the columns from hr up to -1 are laid out first; when hr is 0 or more
            // this loop does nothing. If the point falls within them, that index is used;
            // otherwise dX carries their total width into the walk below.
            for (int i = hr; i < 0; i++) {
                dX = dX + columnWidth.get(i);
                if (dX > x) {
                    column = i;
                    flag = true;
                    break;
                }
            }
            // The walk continues rightwards from hor, adding widths until the total exceeds x.
            // With 50-wide columns, hr 0, hor 3 and x 120, the totals are 50, 100 and 150 after
            // columns 3, 4 and 5, so column 5 is chosen; x 100 also gives column 5, because the
            // strict test sends a point on a boundary to the right-hand column.
            if (!flag) {
                column = hor;
                while (true) {
                    dX = dX + columnWidth.get(column);
                    if (dX > x) {
                        break;
                    }
                    column++;
                }
            }
        }

        double dY = 0;
        int row = 0;

        // Rows use the same two-sided walk as columns, with ver and vor in place of hor and hr and
        // row heights in place of widths.
        if (y < 0) {
            row = ver;
            while (true) {
                dY = dY - rowHeight.get(row);
                if (dY < y) {
                    break;
                }
                row--;
            }
        } else {
            boolean flag = false;
            for (int i = vor; i < 0; i++) {
                dY = dY + rowHeight.get(i);
                if (dY > y) {
                    row = i;
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                row = ver;
                while (true) {
                    dY = dY + rowHeight.get(row);
                    if (dY > y) {
                        break;
                    }
                    row++;
                }
            }
        }

        // The result may be negative or beyond the report's size; getAdjustEventColumnRow clamps
        // it.
        return ColumnRow.valueOf(column, row);
    }

    /**
     * 获取调整后的鼠标事件所在处的 列数和行数.
     */
    public static ColumnRow getAdjustEventColumnRow(ReportPane reportPane, double x, double y) {
        ColumnRow cr = getEventColumnRow(reportPane, x, y);

        // Negative indexes are raised to 0 first. Then, for a pane that is not endless in a
        // direction, an index past the last row or column is lowered to the last one: with 20
        // rows, an event on row 25 gives row 19, while an endless pane keeps 25. A report with no
        // rows yields -1 here, because the upper clamp runs after the lower one.
        int column = Math.max(cr.getColumn(), 0);
        int row = Math.max(cr.getRow(), 0);

        Report report = reportPane.getEditingReport();
        if (!reportPane.isRowEndless()) {
            if (cr.getRow() > report.getRowCount() - 1) {
                row = report.getRowCount() - 1;
            }
        }

        if (!reportPane.isColumnEndless()) {
            if (cr.getColumn() > report.getColumnCount() - 1) {
                column = report.getColumnCount() - 1;
            }
        }

        return ColumnRow.valueOf(column, row);
    }

    /**
     * 选择一个单元格.
     * <p/>
     *
     * @param reportPane  ReportPane 对象。
     * @param column      列。
     * @param row         行。
     */
    public static void doSelectCell(ReportPane reportPane, int column, int row) {
        // Four wrap steps let a move run off an edge, each applied only when the pane is not
        // endless in that direction. Going past the last column moves to column 0 of the next row,
        // going before column 0 moves to the last column of the previous row, and the row steps do
        // the same along columns.
        Report report = reportPane.getEditingReport();
        //处理列的越界, 当列跃向右边的最后时, 自动把行向下串一格, 列设为从头算起.
        if (!reportPane.isColumnEndless()) {
            // Example with 10 columns and 5 rows: column 10 at row 4 becomes column 0 at row 5,
            // and since row 5 is past the last row it wraps to row 0, giving the top-left cell.
            if (column > report.getColumnCount() - 1) {
                column = 0;
                row++;
                if (!reportPane.isRowEndless()) {
                    if (row > report.getRowCount() - 1) {
                        row = 0;
                    }
                }
            }
        }
        //处理列的越界的第二种情况, 当列越向左边的0时, 自动把行向上串一格, 列设为从最后算起.
        if (!reportPane.isColumnEndless()) {
            // Moving left from column 0 of row 0 lands on column 9 of row -1, which wraps to the
            // last row, giving the bottom-right cell of a 10 by 5 report.
            if (column < 0) {
                column = report.getColumnCount() - 1;
                row--;
                if (!reportPane.isRowEndless()) {
                    if (row < 0) {
                        row = report.getRowCount() - 1;
                    }
                }
            }
        }
        //处理行的越界: 当行越界到底部时, 自动把列右移一格, 行置为上部的首行。
        if (!reportPane.isRowEndless()) {
            // A row past the last one moves to row 0 of the next column. E.g. row 5 in column 3 of
            // a 5-row report becomes row 0 of column 4, and the inner wrap keeps column 10 from
            // escaping a 10-column report.
            if (row > report.getRowCount() - 1) {
                row = 0;
                column++;
                if (!reportPane.isColumnEndless()) {
                    if (column > report.getColumnCount() - 1) {
                        column = 0;
                    }
                }
            }
        }
        //处理行的越界: 当行越界到顶部时, 自动把列左移一格, 行置为底部的最末行.
        if (!reportPane.isRowEndless()) {
            // Mirror case: row -1 in column 3 becomes the last row of column 2, and a column that
            // drops to -1 wraps to the last column.
            if (row < 0) {
                row = report.getRowCount() - 1;
                column--;
                if (!reportPane.isColumnEndless()) {
                    if (column < 0) {
                        column = report.getColumnCount() - 1;
                    }
                }
            }
        }

        GridSelection gridSelection = reportPane.getGridSelection();
        // Type 0 is the cell mode; type 1, tested in caculateElementsTransferable and
        // dealCellSelection, marks a floating-element selection.
        gridSelection.setType(0);
        CellElement ce = report.getCellElement(column, row);
        // An empty position selects a 1 by 1 box; an element found there selects its own origin
        // and span, so a merged cell is highlighted as a whole.
        if (ce == null) {
            gridSelection.setEditBounds(column, row, 1, 1);
            gridSelection.setOnlyCellBounds(column, row, 1, 1);
        }
        else {
            gridSelection.setEditBounds(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
            gridSelection.setOnlyCellBounds(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
        }

        // Listeners are notified only after both bounds are set, so they see the finished
        // selection.
        reportPane.fireGridSelectionChanged();
    }

    /**
     * 复制单元格.
     *
     * @param reportPane  ReportPane 对象。
     * @return 返回单元格复制的Transferable对象.
     */
    public static ElementsTransferable caculateElementsTransferable(ReportPane reportPane) {
        ElementsTransferable et = new ElementsTransferable();

        Report report = reportPane.getEditingReport();
        GridSelection gridSelection = reportPane.getGridSelection();

        //复制的是浮动构件.
        if (gridSelection.getType() == 1) {
            FloatElementsClip floatElementsClip = new FloatElementsClip();
            // For floats, each clone is stored relative to the smallest column and row among the
            // selected floats, so a later paste can place the group at a new anchor. E.g. floats
            // anchored at (3, 5) and (6, 2) share the minimum (3, 2) and are stored at (0, 3) and
            // (3, 0).
            int size = gridSelection.getFloatNameCount();
            //由于左上角X,左上角Y只能确定浮动构件的位置, 为了恢复时的浮动构件的 位置准确性记,需要重新算偏移,以左上角为基础.
            int _X_left = Integer.MAX_VALUE; //位置。
            int _Y_up = Integer.MAX_VALUE;

            // Names that no longer resolve to a float are skipped in both passes; if none resolve,
            // the minima stay at Integer.MAX_VALUE but the second pass adds nothing, so the clip
            // ends up empty.
            for (int i = 0; i < size; i++) {
                FloatElement floatElement = report.getFloatElement(gridSelection.getFloatName(i));
                if (floatElement != null) {
                    int left = floatElement.getColumn();
                    int up = floatElement.getRow();
                    _X_left = Math.min(_X_left, left);
                    _Y_up = Math.min(up, _Y_up);
                }
            }

            for (int i = 0; i < size; i++) {
                FloatElement floatElement = report.getFloatElement(gridSelection.getFloatName(i));
                try {
                    if (floatElement != null) {
                        // The clone is shifted, not the original, so the report's own floats keep
                        // their positions; a clone that fails is logged and that float is left out
                        // of the clip.
                        FloatElement _floatElement = (FloatElement) floatElement.clone();
                        _floatElement.setColumn(floatElement.getColumn() - _X_left);
                        _floatElement.setRow(floatElement.getRow() - _Y_up);
                        floatElementsClip.addFloatElement(_floatElement);
                    }
                } catch (CloneNotSupportedException ce) {
                    FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
            et.addObject(floatElementsClip);
        }
        //复制的是格子.
        else {
            // Only the first cell rectangle is copied, even when the selection has several, and
            // the clip is sized to it.
            Rectangle gridSelectionRectangle = gridSelection.getFirstCellRectangle();
            CellElementsClip cellElementsClip = new CellElementsClip(gridSelectionRectangle.width, gridSelectionRectangle.height);

            Rectangle gridClipRectangle = new Rectangle(gridSelectionRectangle.x,
                    gridSelectionRectangle.y,
                    gridSelectionRectangle.width,
                    gridSelectionRectangle.height);
            // report.intersect yields elements that overlap the rectangle, including merged cells
            // that reach outside it; the test below keeps only those lying completely inside. E.g.
            // with a selection over columns 2 to 4, a cell spanning columns 4 to 5 is skipped.
            for (Iterator it = report.intersect(gridSelectionRectangle.x,
                    gridSelectionRectangle.y,
                    gridSelectionRectangle.width,
                    gridSelectionRectangle.height); it.hasNext();) {

                CellElement ce = (CellElement) it.next();
                Rectangle intersectRectangle = new Rectangle(ce.getColumn(), ce.getRow(),
                        ce.getColumnSpan(), ce.getRowSpan());

                //只拷贝完全在选择范围内的格子
                if (!gridClipRectangle.equals(intersectRectangle)
                        && !gridClipRectangle.contains(intersectRectangle)) {
                    continue;
                }
                // Kept cells are stored relative to the rectangle's top-left, so a cell at (5, 7)
                // copied from a selection starting at (4, 6) goes into the clip at (1, 1).
                cellElementsClip.addCellElement(
                        ce.deriveCellElement(ce.getColumn() - gridSelectionRectangle.x,
                                ce.getRow() - gridSelectionRectangle.y));
            }
            et.addObject(cellElementsClip);
        }
        return et;
    }

    /**
     * 从clip.cellElement插入到前台的report相应的位置.
     *
     * @param clip            复制。
     * @param report          Report对象。
     * @param insertColumn    插入列坐标。
     * @param insertRow       插入行坐标。
     * @param insertMinColumn 可插入的最小列坐标.
     * @param insertMinRow    可插入的最小行坐标.
     * @param width           可插入的列数.
     * @param height          可插入的行数.
     */
    public static void pasteElementsCopyToReport(CellElementsClip clip,
                                                 Report report,
                                                 int insertColumn,
                                                 int insertRow,
                                                 int insertMinColumn,
                                                 int insertMinRow,
                                                 int width, int height) {
        // Each relative clip cell is shifted by insertColumn and insertRow, then kept only if its
        // new origin lies in the half-open box starting at (insertMinColumn, insertMinRow) with
        // the given width and height. E.g. insert at (10, 0) with minimum (10, 0) and width 2: a
        // clip cell at relative column 3 lands on column 13 and is dropped, which cuts a repeated
        // block short at the end of a fill. Only the origin is tested, so a kept merged cell can
        // still reach past the box.
        int cellSize = clip.getCellElementCount();
        for (int i = 0; i < cellSize; i++) {
            CellElement ce = clip.getCellElement(i);
            ce = ce.deriveCellElement(insertColumn + ce.getColumn(), insertRow + ce.getRow());
            if (ce.getColumn() < insertMinColumn + width && ce.getRow() < insertMinRow + height &&
                    (ce.getColumn() >= insertMinColumn && ce.getRow() >= insertMinRow)) {
                report.addCellElement(ce);
            }
        }
    }

    /**
     * 细节指导操作
     *
     * @param reportPane       ReportPane 对象。
     * @param editRectangle    编辑区域.
     * @param oldCellRectangle 拖动前的区域.
     * @param curCellRectangle 拖动后的区域.
     * @param isNeedRepaint    是否需要重绘.
     * @param isDataChanged    数据是否改变.
     */
    public static void intelliElementsIterating(ReportPane reportPane,
                                                Rectangle editRectangle, Rectangle oldCellRectangle,
                                                Rectangle curCellRectangle,
                                                boolean isNeedRepaint,
                                                boolean isDataChanged) {
        // The fill runs in sequencing mode with styles copied, and the editing rectangle and both
        // before and after rectangles are passed through unchanged.
        IntelliElements ie = new IntelliElements(reportPane, editRectangle, oldCellRectangle,
                curCellRectangle, isNeedRepaint, isDataChanged);
        ie.setAction(IntelliElements.ACTION_SEQUENCING);
        ie.setStyleSupported(true);
        ie.doIntelliAction();
    }

    /**
     * 获取当前报表可视区域右下角处的列坐标和行坐标。
     *
     * @param reportPane ReportPane 对象。
     * @return ColumnRow对象
     */
    public static ColumnRow getLastColumnRowOfReportPane(ReportPane reportPane) {
        // Column = first visible column + visible count + 1, capped at the last column when the
        // pane is bounded, then incremented once more. E.g. value 0 and extent 20 on a 10-column
        // report give min(21, 9) = 9 and then 10, the column count; an endless pane gives 22.
        int horValue = reportPane.getGrid().getHorizontalValue();
        int horExtent = reportPane.getGrid().getHorizontalExtent();

        Report report = reportPane.getEditingReport();
        int maxColumn = report.getColumnCount() - 1;
        int column = horValue + horExtent + 1;
        if (!reportPane.isColumnEndless()) {
            column = Math.min(column, maxColumn);
        }
        column++;

        // Rows follow the same rule with the vertical value and extent.
        int verValue = reportPane.getGrid().getVerticalValue();
        int verExtent = reportPane.getGrid().getVerticalExtent();
        int maxRow = report.getRowCount() - 1;
        int row = verValue + verExtent + 1;
        if (!reportPane.isRowEndless()) {
            row = Math.min(row, maxRow);
        }
        row++;

        return ColumnRow.valueOf(column, row);
    }

    /**
     * 得到当前报表的列数和行数, 至少为1。
     *
     * @param reportPane ReportPane 对象。
     * @return ColumnRow对象
     */
    public static ColumnRow getAdjustLastColumnRowOfReportPane(ReportPane reportPane) {
        // Counts rather than last indexes are returned, raised to 1 so an empty report still
        // reports a 1 by 1 area.
        Report report = reportPane.getEditingReport();
        int maxColumn = report.getColumnCount();
        int column = Math.max(1, maxColumn);

        int maxRow = report.getRowCount();
        int row = Math.max(1, maxRow);

        return ColumnRow.valueOf(column, row);
    }

    /**
     * 当前的CellElement元素在这个range中 应该被画上强制分页.
     *
     * @param range       range.
     * @param reportPane  ReportPane 对象.
     * @param cellElement 格子对象.
     * @param px          视图的左上角X.
     * @param py          视图的左上角Y.
     */
    public static void calculateForcedPagingOfCellElement(List range, ReportPane reportPane, CellElement cellElement, double px, double py) {
        // Nothing is added for a missing element or one without page attributes; range only grows,
        // so a caller can gather lines from many elements into one list.
        if (cellElement == null)
            return;

        CellPageAttr cpa = cellElement.getCellPageAttr();
        if (cpa == null)
            return;

        Report report = reportPane.getEditingReport();
        DynamicValueList columnWidth = ReportHelper.getColumnWidthList(report);
        DynamicValueList rowHeight = ReportHelper.getRowHeightList(report);
        // Each break is a line across the whole pane: vertical breaks run from 0 to the pane
        // height, horizontal ones from 0 to the pane width.
        int maxWidth = (int) reportPane.getSize().getWidth();
        int maxHeight = (int) reportPane.getSize().getHeight();

        // The four flags are independent, so one element can add up to four lines.
        if (cpa.isPageAfterColumn()) {//在当前格子的后面添加分页。
            // Positions are offsets from column or row 0 minus the view origin, which gives pane
            // coordinates. An after-column break sits at the right edge of the element's last
            // column: an element at column 2 with span 2 and 60-wide columns, viewed from px 30,
            // gets a line at 240 - 30 = 210.
            double pageX = columnWidth.getRangeValueFromZero(cellElement.getColumn() + cellElement.getColumnSpan()) - px;
            range.add(new Line2D.Double(pageX, 0, pageX, maxHeight));
        }
        if (cpa.isPageBeforeColumn()) {//在当前格子的前面添加分页。
            double pageX = columnWidth.getRangeValueFromZero(cellElement.getColumn()) - px;
            range.add(new Line2D.Double(pageX, 0, pageX, maxHeight));
        }
        if (cpa.isPageAfterRow()) {//在当前格子的后面添加分页。
            double pageY = rowHeight.getRangeValueFromZero(cellElement.getRow() + cellElement.getRowSpan()) - py;
            range.add(new Line2D.Double(0, pageY, maxWidth, pageY));
        }
        if (cpa.isPageBeforeRow()) {//在当前格子的前面添加分页。
            double pageY = rowHeight.getRangeValueFromZero(cellElement.getRow()) - py;
            range.add(new Line2D.Double(0, pageY, maxWidth, pageY));
        }
    }

    /**
     * 处理GridSelection中编辑的矩形的宽和高, 在于处理蓝色格子的外框的矩形的宽和高, 有时为了防止下标越界, 这里之前把宽和高设为1,
     * 但是真实的格子是宽和高大于1的, 这里根据宽和高, 求出真实的宽和高。
     */
    public static void dealCellSelection(ReportPane reportPane) {
        Report report = reportPane.getEditingReport();
        GridSelection gridSelection = reportPane.getGridSelection();

        //浮动构件选择时不处理
        if (gridSelection.getType() == 1) {
            return;
        }

        Rectangle editRectangle = gridSelection.getEditRectangle();
        int column = editRectangle.x;
        int row = editRectangle.y;
        int width = editRectangle.width;
        int height = editRectangle.height;

        // Only an element found at the top-left of the edit rectangle counts; when there is none,
        // width and height stay as they were, so an empty cell keeps its current box.
        CellElement ce = report.getCellElement(column, row);
        if (ce != null) {
            width = ce.getColumnSpan();
            height = ce.getRowSpan();
        }

        editRectangle.width = width;
        editRectangle.height = height;
    }

    /**
     * 选择区域跨越的行.
     *
     * @param gridSelection 选择区域.
     * @return 选择区域跨越的行.
     */
    //得到gridSelection中所有的有效的行数的值. 如果一个row -1, 2, 2, 3, 则返回 [-1, 2, 3]
    public static IntList getGridSelectionRowIndex(GridSelection gridSelection) {
        // Rows shared by overlapping rectangles are filtered with contain before add, and the list
        // is sorted at the end, so the result is ascending with each row once. E.g. rectangles
        // covering rows 2 to 3 and 3 to 5 give [2, 3, 4, 5].
        IntList rowList = new IntList();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle rect = gridSelection.getCellRectangle(i);
            for (int j = 0; j < rect.height; j++) {
                int row = rect.y + j;
                if (!rowList.contain(row)) {
                    rowList.add(row);
                }
            }
        }
        rowList.sort();
        return rowList;
    }

    /**
     * 得到gridSelection中所有的有效的列数的值. 如果一个column -1, 2, 2, 3, 则返回 [-1, 2, 3]
     *
     * @param gridSelection 选择的区域.
     * @return 有效的列数的值.
     */
    public static IntList getGridSelectionColumnIndex(GridSelection gridSelection) {
        // Same procedure for columns, walking each rectangle's width from its x.
        IntList columnList = new IntList();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle rect = gridSelection.getCellRectangle(i);
            for (int j = 0; j < rect.width; j++) {
                int column = rect.x + j;
                if (!columnList.contain(column)) {
                    columnList.add(column);
                }
            }
        }
        columnList.sort();
        return columnList;
    }


    /**
     * 细节指导操作类
     */
    private static class IntelliElements {
        /**
         * Fill direction as decided by analyzeDirection; DIRECTION_UNDEF stays when the before and
         * after rectangles fit none of its cases, and then no cells are written.
         */
        public static final int DIRECTION_UNDEF = -1;
        public static final int DIRECTION_UP_TO_DOWN = 0;
        public static final int DIRECTION_DOWN_TO_UP = 1;
        public static final int DIRECTION_LEFT_TO_RIGHT = 2;
        public static final int DIRECTION_RIGHT_TO_LEFT = 3;

        /**
         * ACTION_SEQUENCING derives each new cell from the one a block length away, stepping
         * numbers in downward fills and shifting formula references; ACTION_REPLICATION pastes
         * copies of the source block as it stands, block by block.
         */
        public static final int ACTION_SEQUENCING = 0;
        public static final int ACTION_REPLICATION = 1;

        public static final int FORMULA_NONE_PARA_SAME = -1;
        public static final int FORMULA_HOR_PARA_SAME = 0;
        public static final int FORMULA_VER_PARA_SAME = 1;

        private int direction = DIRECTION_UNDEF;
        private int action = ACTION_SEQUENCING;
        private boolean isStyleSupported = true;

        private ReportPane reportPane;
        private Report report;

        /**
         * oldCellRectangle is the source block before the drag and dragCellRectangle the block
         * after it; the fill ranges below run from the end of the source to the end of
         * dragCellRectangle, so the latter includes the source. editRectangle is handed to the
         * selection when the fill ends.
         */
        private Rectangle oldCellRectangle = null;
        private Rectangle editRectangle;
        private Rectangle dragCellRectangle = null;
        private boolean isNeedRepaint;
        private boolean isDataChanged;

        /**
         * The report is fetched once here, so every later read and write goes to the report being
         * edited when the fill started.
         */
        public IntelliElements(ReportPane reportPane, Rectangle editRectangle, Rectangle oldCellRectangle,
                               Rectangle dragCellRectangle, boolean isNeedRepaint, boolean isDataChanged) {
            this.reportPane = reportPane;
            this.report = reportPane.getEditingReport();
            this.oldCellRectangle = oldCellRectangle;
            this.editRectangle = editRectangle;
            this.dragCellRectangle = dragCellRectangle;
            this.isNeedRepaint = isNeedRepaint;
            this.isDataChanged = isDataChanged;
        }

        /**
         * 指定动作
         *
         * @param action 参数
         */
        public void setAction(int action) {
            this.action = action;
        }

        /**
         * 指定需要保持风格属性
         *
         * @param isStyleSupported boolean
         */
        public void setStyleSupported(boolean isStyleSupported) {
            // When false, applyStyle does nothing and new cells get no style from their source.
            this.isStyleSupported = isStyleSupported;
        }

        /**
         * 执行动作
         */
        public void doIntelliAction() {
            //首先分析移动的方向
            analyzeDirection();

            //然后根据方向，决定应用的参数--如何处理连续性
            defineRules();
            //决定是iterating,还是replicate
            if (action == ACTION_REPLICATION) {
                // Replication returns here and does its own selection update and events, skipping
                // the sequencing code below.
                doReplication();
                return;
            }

            // Downward fill: for each column of the source block, the rows below the block, down
            // to the bottom of the dragged rectangle, are filled one at a time.
            if (direction == DIRECTION_UP_TO_DOWN) {         //这个时候往下拖动
                for (int column = oldCellRectangle.x; column < oldCellRectangle.x + oldCellRectangle.width; column++) {
                    GridSelection g = reportPane.getGridSelection();
                    Rectangle r = g.getCellRectangle(0);
                    int maxHeight = 0;
                    // The loop leaves maxHeight at the height of the last cell rectangle; since a
                    // selection with more than one rectangle returns right after, it is the height
                    // of the single rectangle whenever filling goes on. That return also skips the
                    // selection update at the end of this method.
                    for (int i = 0, size = g.getCellRectangleCount(); i < size; i++) {
                        r = g.getCellRectangle(i);
                        maxHeight = r.height;
                    }
                    if (g.getCellRectangleCount() > 1) {
                        return;
                    }
                    // startRow is the first row under the source block and endRow is one past the
                    // bottom of the dragged rectangle. E.g. source rows 2 to 3 (height 2) dragged
                    // to height 5 from row 2 fill rows 4, 5 and 6.
                    int startRow = oldCellRectangle.y + maxHeight;
                    int endRow = dragCellRectangle.y + dragCellRectangle.height;
                    for (int row = startRow; row < endRow; row++) {
                        // Each new row is derived from the row one block height above it, so rows
                        // filled earlier become the base for later ones and the source pattern
                        // repeats: a one-row Integer 5 at row 2 gives 6, 7 and 8 in rows 3 to 5 as
                        // each added cell is read back. An empty base becomes a blank
                        // DefaultCellElement and goes to the final branch.
                        CellElement base = report.getCellElement(column, row - oldCellRectangle.height);
                        if (base == null) {
                            base = new DefaultCellElement();
                        }
                        if (base.getColumnSpan() > 1 || base.getRowSpan() > 1) {
                            System.out.println("column = " + column + ", row = " + row);
                        }
                        // A data column is reused as it is, together with the base's style and
                        // expand attributes, so every filled cell binds to the same field.
                        if (base.getValue() instanceof DSColumn) {
                            DSColumn dsColumn = (DSColumn) base.getValue();
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(dsColumn);
                            applyStyle(element, base);

                            element.setCellExpandAttr(base.getCellExpandAttr());

                            report.addCellElement(element);

                        } else if (base.getValue() instanceof Integer) {
                            // Integer and Double bases are stepped by 1 in this direction; a
                            // Double 1.5 yields 2.5.
                            int number = ((Integer) base.getValue()).intValue() + 1;
                            Integer integerObject = new Integer(number);
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(integerObject);
                            applyStyle(element, base);
                            report.addCellElement(element);

                        } else if (base.getValue() instanceof Double) {
                            double number = ((Double) base.getValue()).doubleValue() + 1;
                            Double doubleObject = new Double(number);
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(doubleObject);
                            applyStyle(element, base);
                            report.addCellElement(element);
                        } else if (base.getValue() instanceof Formula) {
                            // Formula references move down one row relative to their base, so
                            // chained bases give successive offsets.
                            Formula formula = generateSimpleFormula((Formula) base.getValue(), 1, DIRECTION_UP_TO_DOWN);
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(formula);
                            applyStyle(element, base);
                            report.addCellElement(element);
                        } else {
                            // Any other value, including null from an empty base, is copied by
                            // value into a fresh cell; in this branch no style or other attribute
                            // of the base is carried over.
                            try {

                                CellElement ce = (CellElement) base.clone();
                                CellElement element = new DefaultCellElement(column, row);
                                element.setValue(ce.getValue());
                                report.addCellElement(element);

                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
                            }
                        }
                    }
                }
            } else if (direction == DIRECTION_DOWN_TO_UP) {
                for (int column = oldCellRectangle.x; column < oldCellRectangle.x + oldCellRectangle.width; column++) {
                }
            } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                // Rightward fill mirrors the downward one along columns: each row of the source
                // block is extended from the column after it to the right edge of the dragged
                // rectangle, each new column reading the one a block width to its left.
                for (int row = oldCellRectangle.y; row < oldCellRectangle.y + oldCellRectangle.height; row++) {
                    GridSelection g = reportPane.getGridSelection();
                    Rectangle r = g.getCellRectangle(0);
                    int maxWidth = 0;
                    for (int i = 0, size = g.getCellRectangleCount(); i < size; i++) {
                        r = g.getCellRectangle(i);
                        maxWidth = r.width;
                    }
                    if (g.getCellRectangleCount() > 1) {
                        return;
                    }
                    // E.g. source columns 1 to 2 dragged to width 5 from column 1 fill columns 3,
                    // 4 and 5 from columns 1, 2 and 3.
                    int startColumn = oldCellRectangle.x + maxWidth;
                    int endColumn = dragCellRectangle.x + dragCellRectangle.width;
                    for (int column = startColumn; column < endColumn; column++) {
                        CellElement base = report.getCellElement(column - oldCellRectangle.width, row);
                        if (base == null) {
                            base = new DefaultCellElement();
                        }
                        if (base.getValue() instanceof DSColumn) {
                            DSColumn dsColumn = (DSColumn) base.getValue();
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(dsColumn);
                            applyStyle(element, base);

                            element.setCellExpandAttr(base.getCellExpandAttr());

                            report.addCellElement(element);

                        } else if (base.getValue() instanceof Integer) {
                            // Unlike the downward fill, numbers are copied unchanged here, while
                            // formula references below still shift one column per step.
                            Integer integerObject = (Integer) base.getValue();
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(integerObject);
                            applyStyle(element, base);
                            report.addCellElement(element);

                        } else if (base.getValue() instanceof Double) {
                            Double doubleObject = (Double) base.getValue();
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(doubleObject);
                            applyStyle(element, base);
                            report.addCellElement(element);
                        } else if (base.getValue() instanceof Formula) {
                            Formula formula = generateSimpleFormula((Formula) base.getValue(), 1, DIRECTION_LEFT_TO_RIGHT);
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(formula);
                            applyStyle(element, base);
                            report.addCellElement(element);
                        }
                        else {
                            // As in the downward fill, only the value is copied, with no style.
                            try {

                                CellElement c = (CellElement) base.clone();
                                CellElement element = new DefaultCellElement(column, row);
                                element.setValue(c.getValue());
                                report.addCellElement(element);

                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                // Leftward fill covers the columns from dragCellRectangle.x up to the source
                // block's first column, for each row of the block.
                for (int row = oldCellRectangle.y; row < oldCellRectangle.y + oldCellRectangle.height; row++) {
                    GridSelection g = reportPane.getGridSelection();
                    g.getCellRectangle(0);
                    // A multi-rectangle selection stops the fill before anything is written.
                    if (g.getCellRectangleCount() > 1) {
                        return;
                    }
                    int startColumn = dragCellRectangle.x;
                    int endColumn = oldCellRectangle.x;
                    for (int column = startColumn; column < endColumn; column++) {
                        // Bases are taken from the block cyclically, starting at its left edge:
                        // with the block at columns 5 to 6 and the drag starting at column 1,
                        // columns 1, 2, 3 and 4 read columns 5, 6, 5 and 6. Numbers and formulas
                        // are copied unchanged in this direction.
                        CellElement base = report.getCellElement(endColumn + (column - startColumn) % oldCellRectangle.width, row);
                        if (base == null) {
                            base = new DefaultCellElement();
                        }

                        if (base.getValue() instanceof DSColumn) {

                            DSColumn dsColumn = (DSColumn) base.getValue();

                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(dsColumn);
                            applyStyle(element, base);

                            element.setCellExpandAttr(base.getCellExpandAttr());

                            report.addCellElement(element);
                        } else if (base.getValue() instanceof Integer) {
                            Integer integerObject = (Integer) base.getValue();
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(integerObject);
                            applyStyle(element, base);
                            report.addCellElement(element);
                        } else if (base.getValue() instanceof Double) {
                            Double doubleObject = (Double) base.getValue();
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(doubleObject);
                            applyStyle(element, base);
                            report.addCellElement(element);
                        } else if (base.getValue() instanceof Formula) {
                            Formula formula = (Formula) base.getValue();
                            CellElement element = new DefaultCellElement(column, row);
                            element.setValue(formula);
                            applyStyle(element, base);
                            report.addCellElement(element);
                        } else {
                            try {
                                // Here the fallback derives the whole cloned element at the new
                                // position, so it carries the base's other attributes along with
                                // its value.
                                CellElement ce = (CellElement) base.clone();
                                CellElement element = ce.deriveCellElement(column, row);
                                report.addCellElement(element);

                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
                            }
                        }
                    }
                }
            }
            // Once filling ends, the selection is put back in cell mode, its edit bounds are set
            // and listeners are told.
            GridSelection g = reportPane.getGridSelection();
            g.setType(0);
            g.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
            g.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);


            // Both flags are set just before the test, so the repaint follows each sequencing fill
            // that gets this far, including one whose direction stayed undefined.
            isNeedRepaint = true;
            isDataChanged = true;
            reportPane.fireGridSelectionChanged();

            if (isDataChanged) {
                reportPane.repaint();
            }
        }

        /**
         * Replication copies through caculateElementsTransferable, which reads the selection's
         * first rectangle, so the selection must still cover the source block when this runs; the
         * copy is then pasted repeatedly into the new area.
         */
        private void doReplication() {
            if (direction == DIRECTION_UP_TO_DOWN) {
                // A drag that ends with the same height as the source only marks for repaint; a
                // smaller height does nothing here.
                if (dragCellRectangle.height == oldCellRectangle.height) {
                    isNeedRepaint = true;
                } else if (dragCellRectangle.height > oldCellRectangle.height) {
                    ElementsTransferable et = GridUtils.caculateElementsTransferable(reportPane);

                    CellElementsClip cellElementsClip = null;
                    Object o = et.getFirstObject();
                    if (o != null && o instanceof CellElementsClip) {
                        cellElementsClip = (CellElementsClip) o;
                    }
                    if (cellElementsClip != null) {
                        // Pastes step down one block height at a time and the last block is cut to
                        // what remains. E.g. source rows 2 to 4 (height 3) dragged to height 8
                        // paste a full block at row 5 and a 2-row block at row 8, filling rows 5
                        // to 9.
                        for (int toRow = oldCellRectangle.y + oldCellRectangle.height; toRow < dragCellRectangle.y + dragCellRectangle.height; toRow += oldCellRectangle.height) {
                            GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                    reportPane.getEditingReport(),
                                    oldCellRectangle.x,
                                    toRow,
                                    oldCellRectangle.x,
                                    toRow,
                                    oldCellRectangle.width,
                                    Math.min(oldCellRectangle.height, dragCellRectangle.y + dragCellRectangle.height - toRow)
                            );
                        }
                    }

                    GridSelection g = reportPane.getGridSelection();
                    g.setType(0);
                    g.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                    g.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);

                    isDataChanged = true;
                }
            } else if (direction == DIRECTION_DOWN_TO_UP) {
                // Upward replication has no size check: it pastes blocks above the source until
                // the top of the dragged rectangle is covered.
                ElementsTransferable et = GridUtils.caculateElementsTransferable(reportPane);

                CellElementsClip cellElementsClip = null;
                Object o = et.getFirstObject();
                if (o != null && o instanceof CellElementsClip) {
                    cellElementsClip = (CellElementsClip) o;
                }
                if (cellElementsClip != null) {
                    // Blocks go upwards from just above the source, and the lower limit of the
                    // paste box is raised to dragCellRectangle.y so the topmost block is trimmed.
                    // E.g. with source rows 10 to 12 and a drag from row 5, the block at row 7
                    // goes in whole, the block at row 4 keeps only rows 5 and 6, and the loop
                    // stops at row 1 because 1 + 3 = 4 does not exceed 5.
                    for (int toRow = oldCellRectangle.y - oldCellRectangle.height; toRow + oldCellRectangle.height > dragCellRectangle.y; toRow -= oldCellRectangle.height) {
                        GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                reportPane.getEditingReport(),
                                oldCellRectangle.x,
                                toRow,
                                oldCellRectangle.x,
                                Math.max(toRow, dragCellRectangle.y),
                                oldCellRectangle.width,
                                Math.min(oldCellRectangle.height, oldCellRectangle.height - (dragCellRectangle.y - toRow))
                        );
                    }
                }

                GridSelection g = reportPane.getGridSelection();
                g.setType(0);
                g.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                g.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);

                isDataChanged = true;
            } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                // Horizontal replication follows the vertical rules, with widths and columns in
                // place of heights and rows.
                if (dragCellRectangle.width == oldCellRectangle.width) {
                    isNeedRepaint = true;
                } else if (dragCellRectangle.width > oldCellRectangle.width) {
                    ElementsTransferable et = GridUtils.caculateElementsTransferable(reportPane);

                    CellElementsClip cellElementsClip = null;
                    Object o = et.getFirstObject();
                    if (o != null && o instanceof CellElementsClip) {
                        cellElementsClip = (CellElementsClip) o;
                    }
                    if (cellElementsClip != null) {
                        // E.g. source columns 0 to 1 dragged to width 5 paste at column 2 with
                        // width 2 and at column 4 with width 1, filling columns 2 to 4.
                        for (int toColumn = oldCellRectangle.x + oldCellRectangle.width; toColumn < dragCellRectangle.x + dragCellRectangle.width; toColumn += oldCellRectangle.width) {
                            GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                    reportPane.getEditingReport(),
                                    toColumn,
                                    oldCellRectangle.y,
                                    toColumn,
                                    oldCellRectangle.y,
                                    Math.min(oldCellRectangle.width, dragCellRectangle.x + dragCellRectangle.width - toColumn),
                                    oldCellRectangle.height
                            );
                        }
                    }

                    GridSelection g = reportPane.getGridSelection();
                    g.setType(0);
                    g.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                    g.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);

                    isDataChanged = true;
                }
            } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                ElementsTransferable et = GridUtils.caculateElementsTransferable(reportPane);

                CellElementsClip cellElementsClip = null;
                Object o = et.getFirstObject();
                if (o != null && o instanceof CellElementsClip) {
                    cellElementsClip = (CellElementsClip) o;
                }
                if (cellElementsClip != null) {
                    // Leftward blocks are trimmed at dragCellRectangle.x in the same way that
                    // upward ones are trimmed at its y.
                    for (int toColumn = oldCellRectangle.x - oldCellRectangle.width; toColumn + oldCellRectangle.width > dragCellRectangle.x; toColumn -= oldCellRectangle.width) {
                        GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                reportPane.getEditingReport(),
                                toColumn,
                                oldCellRectangle.y,
                                Math.max(toColumn, dragCellRectangle.x),
                                oldCellRectangle.y,
                                Math.min(oldCellRectangle.width, oldCellRectangle.width - (dragCellRectangle.x - toColumn)),
                                oldCellRectangle.height
                        );
                    }
                }

                GridSelection g = reportPane.getGridSelection();
                g.setType(0);
                g.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                g.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);

                isDataChanged = true;
            }
            // Selection listeners are notified for any direction, even an equal-size drag that
            // wrote nothing; the repaint only follows when data changed here or the caller passed
            // isDataChanged as true.
            reportPane.fireGridSelectionChanged();

            if (isDataChanged) {
                reportPane.repaint();
            }
        }

        /**
         * 分析移动的方向
         */
        private void analyzeDirection() {
            // Direction comes from which edges stay fixed. Same x and width with the same y means
            // the block grew downwards, and a smaller y means upwards; otherwise, same y and
            // height with the same x means rightwards, and a smaller x means leftwards.
            if ((dragCellRectangle.x == oldCellRectangle.x) &&
                    (dragCellRectangle.width == oldCellRectangle.width)) {
                // The vertical case is tested first, so a drag that keeps x, width and y counts as
                // downward. A larger y here, or a larger x in the horizontal case, leaves the
                // direction undefined.
                if (dragCellRectangle.y == oldCellRectangle.y) {
                    direction = DIRECTION_UP_TO_DOWN;
                } else if (dragCellRectangle.y < oldCellRectangle.y) {
                    direction = DIRECTION_DOWN_TO_UP;
                }
            } else if ((dragCellRectangle.y == oldCellRectangle.y) &&
                    (dragCellRectangle.height == oldCellRectangle.height)) {
                if (dragCellRectangle.x == oldCellRectangle.x) {
                    direction = DIRECTION_LEFT_TO_RIGHT;
                } else if (dragCellRectangle.x < oldCellRectangle.x) {
                    direction = DIRECTION_RIGHT_TO_LEFT;
                }
            }
        }

        private void defineRules() {

        }

        /**
         * 判别每一行的格子的数据类型是否是相同的，是相同的则返回为true
         *
         * @param row 行
         * @return 每一行的格子的数据类型是否是相同的
         */
        private boolean isRowElementsTypeSame(int row) {
            // Checks the row across the source block's columns: the first column must hold a
            // non-null value, empty positions are skipped, and every other value must be of
            // exactly the same class, so an Integer next to a Double returns false.
            CellElement firstElement = report.getCellElement(oldCellRectangle.x, row);
            if (firstElement == null || firstElement.getValue() == null)
                return false;
            Class elementClass = firstElement.getValue().getClass();

            for (int i = oldCellRectangle.x; i < oldCellRectangle.x + oldCellRectangle.width; i++) {
                CellElement ce = report.getCellElement(i, row);
                if (ce == null) {
                    continue;
                }
                if (elementClass != ce.getValue().getClass()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 判别每一列的格子的数据类型是否是相同的，是相同的则返回为true
         *
         * @param column 列
         * @return 每一列的格子的数据类型是否是相同的
         */
        private boolean isColumnElementsTypeSame(int column) {
            // Column counterpart of isRowElementsTypeSame, walking the source block's rows.
            CellElement firstElement = report.getCellElement(column, oldCellRectangle.y);
            if (firstElement == null || firstElement.getValue() == null)
                return false;
            Class elementClass = firstElement.getValue().getClass();

            for (int i = oldCellRectangle.y; i < oldCellRectangle.y + oldCellRectangle.height; i++) {
                CellElement ce = report.getCellElement(column, i);
                if (ce == null) {
                    continue;
                }
                if (elementClass != ce.getValue().getClass()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 得到DSColumn的下一个格子的DSColumn.
         *
         * @param dsColumn 数据列。
         * @return 下一个格子的DSColumn.
         */
        private DSColumn getNextDSColumn(DSColumn dsColumn) {
            // Returns a copy of dsColumn bound to the next field of its table data, or null when
            // the field is the last one, is not found, or the data set cannot be resolved or read.
            // E.g. with fields id, name and age, a copy bound to age is returned when the current
            // field is name.
            if (dsColumn == null) {
                return null;
            }
            DSColumn nextDsColumn = null;
            try {
                nextDsColumn = (DSColumn) dsColumn.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            TableData nextTableData = null;
            // Whenever a workbook exists, its data set replaces the report's lookup, even when the
            // workbook's own lookup gives null.
            TableData tableData = report.getTableData(dsColumn.getDSName());
            if (report.getWorkBook() != null) {
                tableData = report.getWorkBook().getTableData(dsColumn.getDSName());
            }
            if (tableData == null) {
                return null;
            }

            int columnCount;
            try {
                columnCount = tableData.getColumnCount();
                // Names are compared with ComparatorUtils.tableDataColumnNameEquals; the first
                // match that is not the last column wins, and the clone is the object that
                // changes, not dsColumn.
                for (int i = 0; i < columnCount; i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(tableData.getColumnName(i), dsColumn.getColumnName())) {
                        if (i != columnCount - 1) {
                            int j = i + 1;
                            nextDsColumn.setColumn(TableDataColumn.createColumn(tableData.getColumnName(j)));
                            return nextDsColumn;
                        }
                    }
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return null;
            }
            return null;
        }

        /**
         * 得到DSColumn的前一个格子的DSColumn.
         *
         * @param dsColumn 数据列。
         * @return 前一个格子的DSColumn.
         */
        private DSColumn getPreviousDSColumn(DSColumn dsColumn) {
            // Mirror of getNextDSColumn that steps to the preceding field; a match at index 0
            // yields null.
            if (dsColumn == null) {
                return null;
            }
            DSColumn previousDsColumn = null;
            try {
                previousDsColumn = (DSColumn) dsColumn.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            TableData previousTableData = null;
            TableData tableData = report.getTableData(dsColumn.getDSName());
            if (report.getWorkBook() != null) {
                tableData = report.getWorkBook().getTableData(dsColumn.getDSName());
            }
            if (tableData == null) {
                return null;
            }

            int columnCount;
            try {
                columnCount = tableData.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(tableData.getColumnName(i), dsColumn.getColumnName())) {
                        if (i != 0) {
                            int j = i - 1;
                            previousDsColumn.setColumn(TableDataColumn.createColumn(tableData.getColumnName(j)));
                            return previousDsColumn;
                        }
                    }
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return null;
            }
            return null;
        }

        /**
         * 是否这个dsColumn当前选定的数据为是最后一个。如是，则返回true.
         *
         * @param dsColumn DSColumn对象。
         * @return 是否这个dsColumn当前选定的数据为是最后一个
         */
        private boolean whetherIsLastOne(DSColumn dsColumn) {
            // Without a data-set name the answer is false; otherwise the same report-then-workbook
            // lookup is used and TableDataColumn.isLastColumn decides for the bound column.
            if (dsColumn != null && dsColumn.getDSName() != null) {
                TableData td = null;
                td = report.getTableData(dsColumn.getDSName());
                if (report.getWorkBook() != null) {
                    td = report.getWorkBook().getTableData(dsColumn.getDSName());
                }
                return TableDataColumn.isLastColumn(dsColumn.getColumn(), td);
            }
            return false;
        }

        /**
         * 是否这个dsColumn当前选定的数据为是第一个, 如是, 则返回true.
         *
         * @param dsColumn dsColumn.
         * @return 是否这个dsColumn当前选定的数据为是第一个。
         */
        private boolean whetherIsFirstOne(DSColumn dsColumn) {
            // Same lookup as whetherIsLastOne, with TableDataColumn.isFirstColumn deciding.
            if (dsColumn != null && dsColumn.getDSName() != null) {
                TableData td = null;
                td = report.getTableData(dsColumn.getDSName());
                if (report.getWorkBook() != null) {
                    td = report.getWorkBook().getTableData(dsColumn.getDSName());
                }
                return TableDataColumn.isFirstColumn(dsColumn.getColumn(), td);
            }
            return false;
        }

        /**
         * 产生移位后的简单公式.
         *
         * @param f         公式.
         * @param off       偏移量.
         * @param direction 有效偏移量的方向
         * @return 公式.
         */
        private Formula generateSimpleFormula(Formula f, int off, int direction) {
            // The clone keeps the formula's other settings; if cloning fails, a new Formula takes
            // its place and only the rewritten content is set on it.
            Formula formula = null;
            try {
                formula = (Formula) f.clone();
            } catch (CloneNotSupportedException e) {
                formula = new Formula();
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }

            //获取其内容
            String content = f.getContent();
            StringBuffer sb = new StringBuffer();
            //匹配以字母开头,以数字结尾的字符串.也就是解析出每一个"A1"样式的字符串
            String regx = "[a-z|A-Z]+[0-9]+";
            // Each run of letters followed by digits is taken as a cell reference. Text between
            // matches is appended unchanged, and point marks how far the output has caught up with
            // content.
            Pattern p = Pattern.compile(regx);
            Matcher m = p.matcher(content);
            int point = 0;
            while (m.find()) {
                int begin = m.start();
                int end = m.end();
                //跳过$A1
                if (begin > 0 && content.charAt(begin - 1) == '$') {
                    // A match directly after a dollar sign is skipped without moving point, so
                    // that reference is carried over verbatim with the next stretch of text:
                    // moving A1+$B2 downward changes only A1.
                    continue;
                }
                String str = content.substring(begin, end);
                //转换为列行
                ColumnRow cr = BaseUtils.convertCellStringToColumnRow(str);
                // The reference is turned into a column and row by BaseUtils, moved by off in the
                // given direction and turned back into text. With off 1 and DIRECTION_UP_TO_DOWN,
                // A1 becomes the reference one row lower.
                int column = cr.getColumn();
                int row = cr.getRow();
                int columnchange = column;
                int rowchange = row;
                if (direction == DIRECTION_UP_TO_DOWN) //向下
                {
                    rowchange += off;
                } else if (direction == DIRECTION_LEFT_TO_RIGHT) //向右
                {
                    columnchange += off;
                } else if (direction == DIRECTION_DOWN_TO_UP) //向上
                {
                    // Upward and leftward moves stop at index 0 instead of going negative, so a
                    // reference already in the first row stays there when moved up.
                    rowchange -= off;
                    if (rowchange < 0) {
                        rowchange = 0;
                    }
                } else if (direction == DIRECTION_RIGHT_TO_LEFT) //向左
                {
                    columnchange -= off;
                    if (columnchange < 0) {
                        columnchange = 0;
                    }
                }
                //又转换
                String str2 = BaseUtils.convertColumnRowToCellString(ColumnRow.valueOf(columnchange, rowchange));
                sb.append(content.substring(point, begin));
                sb.append(str2);
                point = end;
            }
            // The tail after the last rewritten reference is appended last, so content with no
            // match comes back unchanged.
            sb.append(content.substring(point, content.length()));
            formula.setContent(sb.toString());
            return formula;
        }


        /**
         * 继承风格属性
         *
         * @param targetEle target
         * @param sourceEle source
         */
        private void applyStyle(CellElement targetEle, CellElement sourceEle) {
            // Whether the style is copied depends on isStyleSupported, which
            // intelliElementsIterating sets to true.
            if (isStyleSupported) {
                targetEle.setStyle(sourceEle.getStyle());
            }
        }

        /**
         * 两个格子都是数据列时, 复制扩展方向
         *
         * @param targetEle       target
         * @param sourceEle       source
         * @param copyDsColumnExt 未使用
         */
        private void applyExpandAttr(CellElement targetEle, CellElement sourceEle,
                                     boolean copyDsColumnExt) {
            Object targetValue = targetEle.getValue();
            Object sourceValue = sourceEle.getValue();
            // Only the expand direction is carried over, and only when both cells hold data
            // columns; for any other pairing the target is left unchanged.
            if (targetValue instanceof DSColumn && sourceValue instanceof DSColumn) {
                DSColumn targetDSCol = (DSColumn) targetValue;
                DSColumn sourceDSCol = (DSColumn) sourceValue;
                targetEle.getCellExpandAttr().setDirection((sourceEle.getCellExpandAttr().getDirection()));
                return;
            }
        }


    }//end of IntelliElements


}
