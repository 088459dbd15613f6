package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.DynamicValueList;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common part of reports: the grid of cell elements with column widths and row heights,
 * the float elements, and the settings, data sets, headers and footers of the template.
 * Cells are kept per row (by the row of their top-left corner), sorted by column; cells that
 * span more than one row or column are also kept in a list of spanning cells.
 */
public abstract class AbstractReport implements Report {
    public static final int DEFAULT_ROW_HEIGHT = 19;
    public static final int DEFAULT_COLUMN_WIDTH = 72;

    /**
     * Public, and replaced by reset and readXML, so callers should not keep a reference to the
     * list.
     */
    public DynamicValueList rowHeightList_DEC = new DynamicValueList(DEFAULT_ROW_HEIGHT);
    public DynamicValueList columnWidthList_DEC = new DynamicValueList(DEFAULT_COLUMN_WIDTH);

    // List of List(CellElement), index = row
    private ArrayList rowList = new ArrayList();
    /**
     * Every cell with a span above 1 is also here, while still stored in rowList. addCellElement
     * and removeCellElement keep the two in step.
     */
    private ArrayList spanList = new ArrayList();
    // optional lookup cache: Long(column,row) -> CellElement covering it
    private transient Map cellCache = null;

    /**
     * The list order is the paint order: the last element is on top.
     */
    private ArrayList floatList = new ArrayList();

    /**
     * workBook and nameSpace are transient and lost on serialization.
     */
    private transient WorkBook workBook;
    private transient NameSpace nameSpace;
    private ReportWriteAttr reportWriteAttr;
    private ReportSettings reportSettings;
    private ReportPageAttr reportPageAttr;
    private ReportParameterAttr reportParameterAttr;
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    /**
     * Five slots, one per page type. getHeader returns null outside 0..4, but setHeader throws
     * ArrayIndexOutOfBoundsException there.
     */
    private ReportHF[] headers = new ReportHF[5];
    private ReportHF[] footers = new ReportHF[5];
    /**
     * A LinkedHashMap keeps the insertion order, so data sets are written in the order they were
     * added, and a rename keeps the place.
     */
    private LinkedHashMap tableDataMap = new LinkedHashMap();

    protected AbstractReport() {
    }

    // ------------------------------------------------------------------ report and template

    public WorkBook getWorkBook() {
        return workBook;
    }

    public void setWorkBook(WorkBook workBook) {
        this.workBook = workBook;
    }

    public NameSpace getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(NameSpace nameSpace) {
        this.nameSpace = nameSpace;
    }

    public ReportWriteAttr getReportWriteAttr() {
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttr reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportPageAttr getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    /**
     * index: ReportConstants.REPORTPAGE_DEFAULT, _FIRST, _LAST, _ODD, _EVEN.
     */
    public ReportHF getHeader(int index) {
        return index >= 0 && index < headers.length ? headers[index] : null;
    }

    public void setHeader(int index, ReportHF header) {
        headers[index] = header;
    }

    public ReportHF getFooter(int index) {
        return index >= 0 && index < footers.length ? footers[index] : null;
    }

    public void setFooter(int index, ReportHF footer) {
        footers[index] = footer;
    }

    /**
     * The report's own data set, else the one of its workbook.
     */
    public TableData getTableData(String name) {
        // A report data set hides a workbook one of the same name.
        TableData tableData = (TableData) tableDataMap.get(name);
        if (tableData == null && workBook != null) {
            tableData = workBook.getTableData(name);
        }
        return tableData;
    }

    public void putTableData(String name, TableData tableData) {
        tableDataMap.put(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        // Iterates a snapshot, so data sets may be removed while iterating.
        return new ArrayList(tableDataMap.keySet()).iterator();
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        // The map is replaced, not edited, so earlier name iterators stay valid. Cells are renamed
        // only when the rename succeeds.
        LinkedHashMap map = renameTableData(tableDataMap, oldName, newName);
        if (map == null) {
            return false;
        }
        tableDataMap = map;
        onRenameTableData(oldName, newName);
        return true;
    }

    /**
     * A copy of the data set map, in the same order, with oldName renamed to newName; null when
     * there is no oldName or newName is taken.
     */
    static LinkedHashMap renameTableData(Map tableDataMap, String oldName, String newName) {
        // Example: keys A, B, C with B renamed to D give A, D, C. Renaming B to C, X to D, or B to
        // B gives null.
        if (!tableDataMap.containsKey(oldName) || tableDataMap.containsKey(newName)) {
            return null;
        }
        LinkedHashMap map = new LinkedHashMap();
        for (Iterator it = tableDataMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            map.put(ComparatorUtils.equals(entry.getKey(), oldName) ? newName : entry.getKey(), entry.getValue());
        }
        return map;
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    /**
     * The parameters declared in the parameter settings.
     */
    public Parameter[] getParameters() {
        if (reportParameterAttr == null) {
            return new Parameter[0];
        }
        return reportParameterAttr.getParameters();
    }

    /**
     * Expands a copy of the report (SE) with the parameters; the template stays as it is.
     */
    public ReportTemplate execute(Map parameterMap) {
        try {
            // SE works on a clone, so the template is not changed by execution. A clone failure is
            // rethrown unchecked.
            return new com.fr.report.core.cal.SE((Report) this.clone(), parameterMap).execute();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * As execute; the result is a sheet opened for writing (a FormReport) whose cells keep their
     * widgets.
     */
    public ReportTemplate execute4Write(Map parameterMap) {
        ReportTemplate executed = execute(parameterMap);
        // Only a PaginateReport result is wrapped; any other result is returned as it is.
        if (executed instanceof com.fr.report.core.PaginateReport) {
            return new com.fr.report.core.WriteSheet((com.fr.report.core.PaginateReport) executed);
        }
        return executed;
    }

    public PageIterator generateReportPageIterator() {
        // the grid as it is, paged by the report's paper settings
        return new com.fr.report.core.SheetIterator(this);
    }

    /**
     * A calculator on this (executed) report with the parameters.
     */
    public Calculator prepare4Recalculate(Map parameterMap) {
        // A null parameter map becomes an empty one.
        Calculator calculator = Calculator.createCalculator();
        calculator.setCurrentReport(this);
        calculator.pushNameSpace(com.fr.report.script.ParameterMapNameSpace.create(
                parameterMap == null ? new HashMap() : parameterMap));
        return calculator;
    }

    /**
     * Evaluates the formulas of the cells again, row by row.
     */
    public void recalculate(Calculator calculator) {
        // The calculator's current report is put back once all cells are done.
        Report old = calculator.getCurrentReport();
        calculator.setCurrentReport(this);
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            // Only cells holding a Formula are evaluated; other values stay as they are.
            if (ce.getValue() instanceof Formula) {
                // The current cell is set before each formula, so the formula runs with its own
                // cell as the current one.
                calculator.setCurrentColumnRow(com.fr.base.ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                com.fr.report.core.ScriptUtils.executeFormula(calculator, (Formula) ce.getValue());
            }
        }
        calculator.setCurrentReport(old);
    }

    /**
     * Cells bound to the renamed data set follow the new name.
     */
    public void onRenameTableData(String oldName, String newName) {
        // Only DSColumn values naming the old data set change. The data set map itself is renamed
        // by the caller.
        for (Iterator it = cellIterator(); it.hasNext();) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof DSColumn && ComparatorUtils.equals(((DSColumn) value).getDSName(), oldName)) {
                ((DSColumn) value).setDSName(newName);
            }
        }
    }

    /**
     * Empties the grid: no cells or float elements, every row and column of the default size
     * (LayerReport fills a copy of its template again from here).
     */
    public void reset() {
        // The default sizes are kept and the per-row and per-column sizes dropped. Settings, data
        // sets, headers and footers are untouched.
        removeAllCellElements();
        removeAllFloatElements();
        rowHeightList_DEC = new DynamicValueList(rowHeightList_DEC.getDefaultValue());
        columnWidthList_DEC = new DynamicValueList(columnWidthList_DEC.getDefaultValue());
    }

    // ------------------------------------------------------------------ widths and heights

    public int getColumnWidth(int column) {
        return columnWidthList_DEC.get(column);
    }

    public void setColumnWidth(int column, int width) {
        columnWidthList_DEC.set(column, width);
    }

    public int getRowHeight(int row) {
        return rowHeightList_DEC.get(row);
    }

    public void setRowHeight(int row, int height) {
        rowHeightList_DEC.set(row, height);
    }

    // ------------------------------------------------------------------ cells

    private List rowCells(int row, boolean create) {
        // A negative row has no list, even when create is true.
        if (row < 0) {
            return null;
        }
        if (row >= rowList.size()) {
            if (!create) {
                return null;
            }
            // The list is padded with nulls; a row stays null until a cell is put there.
            while (rowList.size() <= row) {
                rowList.add(null);
            }
        }
        List cells = (List) rowList.get(row);
        if (cells == null && create) {
            cells = new ArrayList();
            rowList.set(row, cells);
        }
        return cells;
    }

    private static boolean isSpanning(CellElement ce) {
        return ce.getColumnSpan() > 1 || ce.getRowSpan() > 1;
    }

    /**
     * Example: a cell at (2,3) spanning 2 columns and 3 rows covers columns 2 and 3 and rows 3 to
     * 5, but not column 4.
     */
    private static boolean covers(CellElement ce, int column, int row) {
        return column >= ce.getColumn() && column < ce.getColumn() + ce.getColumnSpan()
                && row >= ce.getRow() && row < ce.getRow() + ce.getRowSpan();
    }

    /**
     * The ranges are half-open, so areas that only touch do not intersect. A cell at column 0
     * spanning 2 does not meet an area starting at column 2.
     */
    private static boolean intersects(CellElement ce, int column, int row, int width, int height) {
        return ce.getColumn() < column + width && ce.getColumn() + ce.getColumnSpan() > column
                && ce.getRow() < row + height && ce.getRow() + ce.getRowSpan() > row;
    }

    public void addCellElement(CellElement cellElement) {
        addCellElement(cellElement, true);
    }

    /**
     * Adds the cell; with override, a cell at the same column and row is replaced, otherwise the
     * new cell is not added when one is there.
     */
    public void addCellElement(CellElement cellElement, boolean override) {
        if (cellElement == null) {
            return;
        }
        // A cell is stored only in the row of its top-left corner. The lower rows of a span find
        // it through spanList.
        List cells = rowCells(cellElement.getRow(), true);
        int column = cellElement.getColumn();
        int index = 0;
        // Rows stay sorted by column, and the scan stops at the first larger column. Only a cell
        // with the same top-left corner is replaced; overlap with spans from elsewhere is not
        // checked.
        for (; index < cells.size(); index++) {
            CellElement ce = (CellElement) cells.get(index);
            if (ce.getColumn() == column) {
                if (!override) {
                    return;
                }
                cells.remove(index);
                // The replaced cell leaves spanList too, so no stale span keeps covering
                // positions.
                spanList.remove(ce);
                break;
            }
            if (ce.getColumn() > column) {
                break;
            }
        }
        cells.add(index, cellElement);
        if (isSpanning(cellElement)) {
            spanList.add(cellElement);
        }
        // Any change to the cells drops the lookup cache.
        cellCache = null;
    }

    /**
     * Iterates all cells, row by row, columns ascending.
     */
    public Iterator cellIterator() {
        // A snapshot: cells added or removed during iteration are not seen, but the cell objects
        // are the live ones.
        List all = new ArrayList();
        for (int i = 0; i < rowList.size(); i++) {
            List cells = (List) rowList.get(i);
            if (cells != null) {
                all.addAll(cells);
            }
        }
        return all.iterator();
    }

    public Iterator getRow(int row) {
        List cells = rowCells(row, false);
        return cells == null ? Collections.EMPTY_LIST.iterator() : new ArrayList(cells).iterator();
    }

    /**
     * Only cells whose top-left corner is in the column; a span reaching in from the left is not
     * included.
     */
    public Iterator getColumn(int column) {
        List result = new ArrayList();
        for (int i = 0; i < rowList.size(); i++) {
            List cells = (List) rowList.get(i);
            if (cells == null) {
                continue;
            }
            for (int k = 0; k < cells.size(); k++) {
                CellElement ce = (CellElement) cells.get(k);
                if (ce.getColumn() == column) {
                    result.add(ce);
                }
            }
        }
        return result.iterator();
    }

    public CellElement getCellElement(int column, int row) {
        // While a cache exists it alone answers. A position no cell covers gives null.
        if (cellCache != null) {
            return (CellElement) cellCache.get(cacheKey(column, row));
        }
        List cells = rowCells(row, false);
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                CellElement ce = (CellElement) cells.get(i);
                // An exact top-left match wins. Other positions inside a span are found in the
                // spanList loop below.
                if (ce.getColumn() == column) {
                    return ce;
                }
                if (ce.getColumn() > column) {
                    break;
                }
            }
        }
        for (int i = 0; i < spanList.size(); i++) {
            CellElement ce = (CellElement) spanList.get(i);
            if (covers(ce, column, row)) {
                return ce;
            }
        }
        return null;
    }

    public Object getCellValue(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce == null ? null : ce.getValue();
    }

    /**
     * A position inside a span sets the value of the spanning cell. An empty position gets a new
     * single cell.
     */
    public void setCellValue(int column, int row, Object value) {
        CellElement ce = getCellElement(column, row);
        if (ce == null) {
            addCellElement(new DefaultCellElement(column, row, value));
        } else {
            ce.setValue(value);
        }
    }

    /**
     * Iterates the cells that intersect the area, row by row.
     */
    public Iterator intersect(int column, int row, int width, int height) {
        List result = new ArrayList();
        // Spanning cells starting above the area come from spanList, and cells starting inside
        // come from the row loop, so no cell is listed twice.
        for (int i = 0; i < spanList.size(); i++) {
            CellElement ce = (CellElement) spanList.get(i);
            if (ce.getRow() < row && intersects(ce, column, row, width, height)) {
                result.add(ce);
            }
        }
        // Rows are clipped to those that exist, and a negative start begins at 0.
        int end = Math.min(rowList.size(), row + height);
        for (int r = Math.max(0, row); r < end; r++) {
            List cells = (List) rowList.get(r);
            if (cells == null) {
                continue;
            }
            for (int i = 0; i < cells.size(); i++) {
                CellElement ce = (CellElement) cells.get(i);
                if (intersects(ce, column, row, width, height)) {
                    result.add(ce);
                }
            }
        }
        return result.iterator();
    }

    public int getColumnCount() {
        // Measures to the right edge of each cell, spans included; float elements do not count.
        int count = 0;
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            count = Math.max(count, ce.getColumn() + ce.getColumnSpan());
        }
        return count;
    }

    public int getRowCount() {
        int count = 0;
        // The last non-empty row, extended by spans that reach lower.
        for (int i = rowList.size() - 1; i >= 0; i--) {
            List cells = (List) rowList.get(i);
            if (cells != null && !cells.isEmpty()) {
                count = i + 1;
                break;
            }
        }
        for (int i = 0; i < spanList.size(); i++) {
            CellElement ce = (CellElement) spanList.get(i);
            count = Math.max(count, ce.getRow() + ce.getRowSpan());
        }
        return count;
    }

    public boolean removeCellElement(CellElement cellElement) {
        if (cellElement == null) {
            return false;
        }
        boolean removed = false;
        // Removal is by identity, not equals. The cell's current row is tried first, then every
        // row, in case its row was changed after it was added.
        List cells = rowCells(cellElement.getRow(), false);
        if (cells != null) {
            removed = removeByIdentity(cells, cellElement);
        }
        if (!removed) {
            for (int i = 0; i < rowList.size() && !removed; i++) {
                List list = (List) rowList.get(i);
                if (list != null) {
                    removed = removeByIdentity(list, cellElement);
                }
            }
        }
        // Always removed from spanList as well, whatever its spans are now.
        removeByIdentity(spanList, cellElement);
        cellCache = null;
        return removed;
    }

    private static boolean removeByIdentity(List list, Object obj) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == obj) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    public CellElement removeCellElement(int column, int row) {
        // The cell covering the position, perhaps a span with its corner elsewhere, is removed
        // whole.
        CellElement ce = getCellElement(column, row);
        if (ce != null) {
            removeCellElement(ce);
        }
        return ce;
    }

    public void removeAllCellElements() {
        rowList.clear();
        spanList.clear();
        cellCache = null;
    }

    /**
     * Makes one cell of the area: the cell at its top-left corner (a new one when there is
     * none) gets the spans, the other cells in the area are removed.
     */
    public void merge(int column, int row, int columnSpan, int rowSpan) {
        CellElement topLeft = getCellElement(column, row);
        // A span that covers the corner but starts elsewhere is not the top-left cell; it is
        // removed with the rest.
        if (topLeft != null && (topLeft.getColumn() != column || topLeft.getRow() != row)) {
            topLeft = null;
        }
        // intersect returns a snapshot, so cells may be removed during the loop.
        for (Iterator it = intersect(column, row, columnSpan, rowSpan); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce != topLeft) {
                removeCellElement(ce);
            }
        }
        if (topLeft == null) {
            topLeft = new DefaultCellElement(column, row);
        } else {
            // Removed and added again so that spanList reflects the new spans.
            removeCellElement(topLeft);
        }
        topLeft.setColumnSpan(columnSpan);
        topLeft.setRowSpan(rowSpan);
        addCellElement(topLeft);
    }

    /**
     * Inserts an empty row before the row: cells below move down, cells across it grow.
     */
    public void insertRow(int rowIndex) {
        // All cells are taken out and added back so the row lists and spanList match the new
        // places. Example: with insertRow(2), a cell at row 2 moves to row 3, and a cell at row 1
        // spanning 3 grows to span 4. Float elements only move; they do not stretch.
        List all = allCells();
        removeAllCellElements();
        for (int i = 0; i < all.size(); i++) {
            CellElement ce = (CellElement) all.get(i);
            if (ce.getRow() >= rowIndex) {
                ce.setRow(ce.getRow() + 1);
            } else if (ce.getRow() + ce.getRowSpan() > rowIndex) {
                ce.setRowSpan(ce.getRowSpan() + 1);
            }
            addCellElement(ce);
        }
        for (int i = 0; i < floatList.size(); i++) {
            FloatElement fe = (FloatElement) floatList.get(i);
            if (fe.getRow() >= rowIndex) {
                fe.setRow(fe.getRow() + 1);
            }
        }
        rowHeightList_DEC.insert(rowIndex);
    }

    public void insertColumn(int columnIndex) {
        // Same as insertRow for columns: cells at or right of the index move right, and spans
        // across it grow by one.
        List all = allCells();
        removeAllCellElements();
        for (int i = 0; i < all.size(); i++) {
            CellElement ce = (CellElement) all.get(i);
            if (ce.getColumn() >= columnIndex) {
                ce.setColumn(ce.getColumn() + 1);
            } else if (ce.getColumn() + ce.getColumnSpan() > columnIndex) {
                ce.setColumnSpan(ce.getColumnSpan() + 1);
            }
            addCellElement(ce);
        }
        for (int i = 0; i < floatList.size(); i++) {
            FloatElement fe = (FloatElement) floatList.get(i);
            if (fe.getColumn() >= columnIndex) {
                fe.setColumn(fe.getColumn() + 1);
            }
        }
        columnWidthList_DEC.insert(columnIndex);
    }

    /**
     * Removes the row: its one-row cells go, cells below move up, cells across it shrink.
     */
    public void removeRow(int rowIndex) {
        // Example: with removeRow(2), a cell at row 3 moves to 2, a one-row cell at row 2 is
        // dropped, and a cell at row 1 spanning 3 becomes span 2. A cell at row 2 spanning 2 stays
        // at row 2 with span 1. Float elements in the removed row stay where they are.
        List all = allCells();
        removeAllCellElements();
        for (int i = 0; i < all.size(); i++) {
            CellElement ce = (CellElement) all.get(i);
            int top = ce.getRow();
            int bottom = top + ce.getRowSpan();
            if (top > rowIndex) {
                ce.setRow(top - 1);
            } else if (bottom > rowIndex) {
                if (ce.getRowSpan() == 1) {
                    continue;
                }
                ce.setRowSpan(ce.getRowSpan() - 1);
            }
            addCellElement(ce);
        }
        for (int i = 0; i < floatList.size(); i++) {
            FloatElement fe = (FloatElement) floatList.get(i);
            if (fe.getRow() > rowIndex) {
                fe.setRow(fe.getRow() - 1);
            }
        }
        rowHeightList_DEC.remove(rowIndex);
    }

    public void removeColumn(int columnIndex) {
        // Same as removeRow for columns.
        List all = allCells();
        removeAllCellElements();
        for (int i = 0; i < all.size(); i++) {
            CellElement ce = (CellElement) all.get(i);
            int left = ce.getColumn();
            int right = left + ce.getColumnSpan();
            if (left > columnIndex) {
                ce.setColumn(left - 1);
            } else if (right > columnIndex) {
                if (ce.getColumnSpan() == 1) {
                    continue;
                }
                ce.setColumnSpan(ce.getColumnSpan() - 1);
            }
            addCellElement(ce);
        }
        for (int i = 0; i < floatList.size(); i++) {
            FloatElement fe = (FloatElement) floatList.get(i);
            if (fe.getColumn() > columnIndex) {
                fe.setColumn(fe.getColumn() - 1);
            }
        }
        columnWidthList_DEC.remove(columnIndex);
    }

    private List allCells() {
        List all = new ArrayList();
        for (Iterator it = cellIterator(); it.hasNext();) {
            all.add(it.next());
        }
        return all;
    }

    /**
     * Row in the high 32 bits, column in the low. Example: column 5, row 3 gives 3 * 2^32 + 5 =
     * 12884901893. The mask keeps a negative column from touching the row bits.
     */
    private static Long cacheKey(int column, int row) {
        return new Long(((long) row << 32) | (column & 0xffffffffL));
    }

    /**
     * Builds a lookup table from every covered position to its cell, so that getCellElement
     * needs no search; adding or removing cells drops the table.
     */
    public void cacheCellElement(int initialCapacity, int loadFactorInverse) {
        // One entry per covered position, so a merged 3x2 cell adds 6. Where cells overlap, the
        // one met later in iteration order wins.
        Map cache = new HashMap(Math.max(16, initialCapacity));
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            for (int r = ce.getRow(), re = ce.getRow() + ce.getRowSpan(); r < re; r++) {
                for (int c = ce.getColumn(), ce2 = ce.getColumn() + ce.getColumnSpan(); c < ce2; c++) {
                    cache.put(cacheKey(c, r), ce);
                }
            }
        }
        cellCache = cache;
    }

    /**
     * getCellElement searches the lists again until the next cacheCellElement.
     */
    public void releaseCellElementCache() {
        cellCache = null;
    }

    // ------------------------------------------------------------------ float elements

    public void addFloatElement(FloatElement fe) {
        if (fe != null) {
            floatList.add(fe);
        }
    }

    public FloatElement getFloatElement(String name) {
        for (int i = 0; i < floatList.size(); i++) {
            FloatElement fe = (FloatElement) floatList.get(i);
            if (ComparatorUtils.equals(fe.getName(), name)) {
                return fe;
            }
        }
        return null;
    }

    public boolean removeFloatElement(FloatElement fe) {
        // Removal is by identity, so of two equal elements only the given one goes.
        return removeByIdentity(floatList, fe);
    }

    public FloatElement removeFloatElement(String name) {
        FloatElement fe = getFloatElement(name);
        if (fe != null) {
            removeFloatElement(fe);
        }
        return fe;
    }

    public void removeAllFloatElements() {
        floatList.clear();
    }

    /**
     * The last float element is painted on top.
     */
    public void bringFloatElementToFront(FloatElement fe) {
        if (removeByIdentity(floatList, fe)) {
            floatList.add(fe);
        }
    }

    public void sendFloatElementToBack(FloatElement fe) {
        if (removeByIdentity(floatList, fe)) {
            floatList.add(0, fe);
        }
    }

    public void bringFloatElementForward(FloatElement fe) {
        // indexOf matches by equals, unlike the identity-based moves above.
        int index = floatList.indexOf(fe);
        if (index >= 0 && index < floatList.size() - 1) {
            // Swaps with the next element, one step toward the top.
            floatList.set(index, floatList.get(index + 1));
            floatList.set(index + 1, fe);
        }
    }

    public void sendFloatElementBackward(FloatElement fe) {
        int index = floatList.indexOf(fe);
        if (index > 0) {
            floatList.set(index, floatList.get(index - 1));
            floatList.set(index - 1, fe);
        }
    }

    public Iterator floatIterator() {
        return new ArrayList(floatList).iterator();
    }

    // ------------------------------------------------------------------ XML

    /**
     * Creates the cell element of a C tag.
     */
    protected CellElement createCellElement() {
        // Subclasses override this to read cells of their own type.
        return new DefaultCellElement();
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are read here; attributes of the report tag are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ReportSettings".equals(tagName)) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            this.reportSettings = settings;
        } else if ("ReportPageAttr".equals(tagName)) {
            ReportPageAttr attr = new ReportPageAttr();
            reader.readXMLObject(attr);
            this.reportPageAttr = attr;
        } else if ("ReportParameterAttr".equals(tagName)) {
            ReportParameterAttr attr = new ReportParameterAttr();
            reader.readXMLObject(attr);
            this.reportParameterAttr = attr;
        } else if ("ReportWebAttr".equals(tagName)) {
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            this.reportWebAttr = attr;
        } else if ("ReportWriteAttr".equals(tagName)) {
            ReportWriteAttr attr = new ReportWriteAttr();
            reader.readXMLObject(attr);
            this.reportWriteAttr = attr;
        } else if ("ReportExportAttr".equals(tagName)) {
            ReportExportAttr attr = new ReportExportAttr();
            reader.readXMLObject(attr);
            this.reportExportAttr = attr;
        } else if ("Header".equals(tagName) || "Footer".equals(tagName)) {
            readHF(reader, this);
        } else if ("TableDataMap".equals(tagName)) {
            // Data sets are added to the current map, and a name already there is replaced.
            readTableDataMap(reader, tableDataMap);
        } else if ("RowHeight".equals(tagName)) {
            rowHeightList_DEC = readValueList(reader, DEFAULT_ROW_HEIGHT);
        } else if ("ColumnWidth".equals(tagName)) {
            columnWidthList_DEC = readValueList(reader, DEFAULT_COLUMN_WIDTH);
        } else if ("FloatElementList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "FloatElement".equals(reader.getTagName())) {
                        FloatElement fe = new FloatElement();
                        reader.readXMLObject(fe);
                        addFloatElement(fe);
                    }
                }
            });
        } else if ("CellElementList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "C".equals(reader.getTagName())) {
                        CellElement ce = createCellElement();
                        reader.readXMLObject(ce);
                        addCellElement(ce);
                    }
                }
            });
        } else if ("StyleList".equals(tagName)) {
            // Styles go through the current thread's SynchronizedStyleList, where cells register
            // their style indexes.
            ReportXMLUtils.readStyleList(reader);
        }
    }

    /**
     * Reads a Header or Footer element into the template at its reportPageType (0 when absent).
     */
    static void readHF(XMLableReader reader, ReportTemplate template) {
        boolean header = "Header".equals(reader.getTagName());
        String attr = reader.getAttr("reportPageType");
        // Example: reportPageType="2" fills slot 2, and no attribute fills slot 0. A value outside
        // 0..4 throws in setHeader or setFooter.
        int index = attr == null ? 0 : Integer.parseInt(attr);
        ReportHF hf = new ReportHF();
        reader.readXMLObject(hf);
        if (header) {
            template.setHeader(index, hf);
        } else {
            template.setFooter(index, hf);
        }
    }

    static void writeHF(XMLPrintWriter writer, String tagName, int index, ReportHF hf) {
        if (hf != null) {
            writer.startTAG(tagName).attr("reportPageType", index);
            hf.writeXML(writer);
            writer.end();
        }
    }

    static ReportHF[] cloneHF(ReportHF[] hfs) throws CloneNotSupportedException {
        ReportHF[] cloned = new ReportHF[hfs.length];
        for (int i = 0; i < hfs.length; i++) {
            cloned[i] = hfs[i] == null ? null : (ReportHF) hfs[i].clone();
        }
        return cloned;
    }

    static void readTableDataMap(XMLableReader reader, final Map map) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                    String name = reader.getAttr("name");
                    XMLable tableData = ReportXMLUtils.readXMLable(reader);
                    // An entry without a name, or one that does not read as a TableData, is
                    // dropped.
                    if (name != null && tableData instanceof TableData) {
                        map.put(name, tableData);
                    }
                }
            }
        });
    }

    static void writeTableDataMap(XMLPrintWriter writer, Map map) {
        if (map.isEmpty()) {
            return;
        }
        writer.startTAG("TableDataMap");
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object tableData = entry.getValue();
            // The class attribute records the concrete class. Every value must be XMLable, or the
            // cast below throws ClassCastException.
            writer.startTAG("TableData").attr("name", (String) entry.getKey())
                    .attr("class", tableData.getClass().getName());
            ((XMLable) tableData).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    private static DynamicValueList readValueList(XMLableReader reader, int defaultValue) {
        String attr = reader.getAttr("defaultValue");
        if (attr != null) {
            defaultValue = Integer.parseInt(attr);
        }
        DynamicValueList list = new DynamicValueList(defaultValue);
        String text = reader.getElementValue();
        if (text != null && text.trim().length() > 0) {
            // Example: "19,25, 30" sets rows 0 to 2 to 19, 25 and 30, and later rows keep the
            // default. Empty text leaves every row at the default.
            String[] values = text.trim().split(",");
            for (int i = 0; i < values.length; i++) {
                list.set(i, Integer.parseInt(values[i].trim()));
            }
        }
        return list;
    }

    private static void writeValueList(XMLPrintWriter writer, String tagName, DynamicValueList list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        // The default is saved as an attribute and read back by readValueList.
        writer.startTAG(tagName).attr("defaultValue", list.getDefaultValue()).textNode(sb.toString()).end();
    }

    static void writeXMLObject(XMLPrintWriter writer, String tagName, XMLable obj) {
        if (obj != null) {
            writer.startTAG(tagName);
            obj.writeXML(writer);
            writer.end();
        }
    }

    /**
     * Order written: settings, headers and footers by slot, data sets, sizes, float elements, then
     * cells. CellElementList is written even when empty.
     */
    public void writeXML(XMLPrintWriter writer) {
        writeXMLObject(writer, "ReportSettings", reportSettings);
        if (reportPageAttr != null) {
            writer.startTAG("ReportPageAttr");
            reportPageAttr.writeXML(writer);
            writer.end();
        }
        writeXMLObject(writer, "ReportParameterAttr", reportParameterAttr);
        writeXMLObject(writer, "ReportWebAttr", reportWebAttr);
        writeXMLObject(writer, "ReportWriteAttr", reportWriteAttr);
        if (reportExportAttr != null) {
            writer.startTAG("ReportExportAttr");
            reportExportAttr.writeXML(writer);
            writer.end();
        }
        for (int i = 0; i < headers.length; i++) {
            writeHF(writer, "Header", i, headers[i]);
        }
        for (int i = 0; i < footers.length; i++) {
            writeHF(writer, "Footer", i, footers[i]);
        }
        writeTableDataMap(writer, tableDataMap);
        writeValueList(writer, "RowHeight", rowHeightList_DEC);
        writeValueList(writer, "ColumnWidth", columnWidthList_DEC);
        if (!floatList.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < floatList.size(); i++) {
                writer.startTAG("FloatElement");
                ((FloatElement) floatList.get(i)).writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        writer.startTAG("CellElementList");
        for (Iterator it = cellIterator(); it.hasNext();) {
            // The C tag is opened here; the cell writes its own attributes and children inside it.
            writer.startTAG("C");
            ((CellElement) it.next()).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    // ------------------------------------------------------------------ clone

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field; each structure is replaced below, except workBook and
        // nameSpace.
        AbstractReport cloned = (AbstractReport) super.clone();
        cloned.rowHeightList_DEC = (DynamicValueList) rowHeightList_DEC.clone();
        cloned.columnWidthList_DEC = (DynamicValueList) columnWidthList_DEC.clone();
        cloned.rowList = new ArrayList();
        cloned.spanList = new ArrayList();
        cloned.cellCache = null;
        for (Iterator it = cellIterator(); it.hasNext();) {
            // Cells are cloned and added to fresh lists, so rowList and spanList hold only copies,
            // and no cache is carried over.
            cloned.addCellElement((CellElement) ((CellElement) it.next()).clone());
        }
        cloned.floatList = new ArrayList();
        for (int i = 0; i < floatList.size(); i++) {
            cloned.floatList.add(((FloatElement) floatList.get(i)).clone());
        }
        cloned.headers = cloneHF(headers);
        cloned.footers = cloneHF(footers);
        if (reportSettings != null) {
            cloned.reportSettings = (ReportSettings) reportSettings.clone();
        }
        if (reportPageAttr != null) {
            cloned.reportPageAttr = (ReportPageAttr) reportPageAttr.clone();
        }
        if (reportParameterAttr != null) {
            cloned.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        if (reportWebAttr != null) {
            cloned.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
        }
        if (reportWriteAttr != null) {
            cloned.reportWriteAttr = (ReportWriteAttr) reportWriteAttr.clone();
        }
        if (reportExportAttr != null) {
            cloned.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
        }
        // The map is new, but the data sets in it are the same objects as in this report.
        cloned.tableDataMap = new LinkedHashMap(tableDataMap);
        return cloned;
    }
}
