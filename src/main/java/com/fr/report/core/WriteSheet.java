package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.report.CellElement;
import com.fr.report.ReportWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.Primitive;
import com.fr.report.web.ui.FieldEditor;
import com.fr.report.write.ValueVerifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An executed sheet opened for writing. Rows can be appended (copies of a row or block, their
 * editor cells empty) and deleted (their cells marked DEL, so they can be restored). For every
 * row it keeps the template row it comes from, which the DML configs of the write settings refer
 * to when the sheet is submitted.
 */
public class WriteSheet extends PackedReport implements FormReport {
    /**
     * Columns are never added after execution, so the column origins stay a plain array. Rows can
     * be added, so their origins are kept in lists.
     */
    private int[] columnOrigins;
    /** Integer template row of each row. */
    private List rowOrigins = new ArrayList();
    /** Boolean.TRUE for the rows appended in the browser. */
    private List appended = new ArrayList();

    /**
     * Both lists start with one entry per row of the executed sheet. appendData inserts into them
     * at the same indexes as the new rows, so index r always describes row r.
     */
    public WriteSheet(PaginateReport executed) {
        super(executed);
        this.columnOrigins = executed.get_col_oi_int_list();
        int[] rows = executed.get_row_oi_int_list();
        for (int i = 0; i < rows.length; i++) {
            rowOrigins.add(new Integer(rows[i]));
            appended.add(Boolean.FALSE);
        }
    }

    /**
     * Template column of the column.
     */
    public int getColumnOrigin(int column) {
        // Outside the known range the index itself is answered. For example, column 12 of a
        // 10-column list gives 12.
        return column >= 0 && column < columnOrigins.length ? columnOrigins[column] : column;
    }

    /**
     * Template row of the row.
     */
    public int getRowOrigin(int row) {
        // Outside the known range the row itself is answered, as for columns.
        return row >= 0 && row < rowOrigins.size() ? ((Integer) rowOrigins.get(row)).intValue() : row;
    }

    public boolean isAppendedRow(int row) {
        return row >= 0 && row < appended.size() && Boolean.TRUE.equals(appended.get(row));
    }

    /**
     * True when the cells of the row are marked deleted.
     */
    public boolean isDeletedRow(int row) {
        // One cell carrying DEL is enough to make the row deleted. A row without cells is never
        // deleted.
        for (Iterator it = packee.getRow(row); it.hasNext();) {
            if (Boolean.TRUE.equals(((CellElement) it.next()).getAttribute(CellElementAttribute.DEL))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recalculates with cell references in template terms, as the expansion evaluated them.
     */
    public void recalculate(Calculator calculator) {
        // The namespace applies only during this recalculation. The finally removes it even when
        // recalculation throws.
        NameSpace ns = new TemplateCellNameSpace();
        calculator.pushNameSpace(ns);
        try {
            packee.recalculate(calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    /**
     * A reference to a template cell gives its copy in the same record (the nearest copy at or
     * above the evaluated cell) when both come from the same template row, else all its copies.
     */
    private class TemplateCellNameSpace extends AbstractNameSpace {
        /** The template row of the last cell referred to, -1 before any. */
        private int referredRow = -1;

        protected Object resolveColumnRowIntersect(Calculator calculator, int column, int row, int columnCount, int rowCount) {
            // Only single-cell references are answered here. A range gives null.
            if (columnCount != 1 || rowCount != 1) {
                return null;
            }
            // This is set before the copies are looked up, so a reference with no copies still
            // records its row. With several references in one expression, the last one counts.
            referredRow = row;
            List copies = new ArrayList();
            for (Iterator it = packee.cellIterator(); it.hasNext();) {
                CellElement ce = (CellElement) it.next();
                if (getColumnOrigin(ce.getColumn()) == column && getRowOrigin(ce.getRow()) == row) {
                    copies.add(ce);
                }
            }
            if (copies.isEmpty()) {
                return null;
            }
            ColumnRow current = calculator.getCurrentColumnRow();
            // With no current cell, or a current cell from another template row, the nearest-copy
            // rule does not apply.
            if (current == null || getRowOrigin(current.row) == row) {
                CellElement found = (CellElement) copies.get(0);
                for (int i = 0; current != null && i < copies.size(); i++) {
                    CellElement ce = (CellElement) copies.get(i);
                    // Take copies at rows 3, 7 and 11, evaluated at row 9: this gives the copy at
                    // 7. When no copy lies at or above the current row, the first copy is kept.
                    if (ce.getRow() <= current.row && ce.getRow() >= found.getRow()) {
                        found = ce;
                    }
                }
                return valueOf(found);
            }
            List values = new ArrayList();
            for (int i = 0; i < copies.size(); i++) {
                values.add(valueOf((CellElement) copies.get(i)));
            }
            // A single copy gives its value, not a one-element array.
            return values.size() == 1 ? values.get(0) : new FArray(values);
        }

        private Object valueOf(CellElement ce) {
            Object value = ce.getValue() instanceof Formula ? ((Formula) ce.getValue()).getResult() : ce.getValue();
            // A null value is passed to the calculator as Primitive.NULL.
            return value == null ? Primitive.NULL : value;
        }
    }

    /**
     * Throws when a cell whose editor does not allow blanks is empty (deleted rows aside).
     */
    public void checkRequiredValues() throws FormException {
        // The check stops at the first blank cell and names its position in the message.
        for (Iterator it = packee.cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            // A cell carrying DEL with any value is skipped. unDeleteData removes the attribute,
            // so the cell is checked again.
            if (ce.getWidget() instanceof FieldEditor && !((FieldEditor) ce.getWidget()).isAllowBlank()
                    && ce.getAttribute(CellElementAttribute.DEL) == null) {
                Object value = ce.getValue() instanceof Formula ? ((Formula) ce.getValue()).getResult() : ce.getValue();
                // Blank means null, Primitive.NULL, or text that is empty after trimming.
                if (value == null || value == Primitive.NULL || value.toString().trim().length() == 0) {
                    throw new FormException(ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + " must not be blank.");
                }
            }
        }
    }

    /**
     * The answers are clones with their type set. The verifiers of the write settings are never
     * changed. With no write settings the array is empty.
     */
    public ValueVerifier[] checkValueVerifiers() {
        ReportWriteAttr attr = getReportWriteAttr();
        int count = attr == null ? 0 : attr.getValueVerifierCount();
        ValueVerifier[] result = new ValueVerifier[count];
        Calculator c = Calculator.createCalculator();
        c.setCurrentReport(this);
        TemplateCellNameSpace ns = new TemplateCellNameSpace();
        c.pushNameSpace(ns);
        for (int i = 0; i < count; i++) {
            ValueVerifier v;
            try {
                v = (ValueVerifier) attr.getValueVerifier(i).clone();
            } catch (CloneNotSupportedException e) {
                // A verifier that cannot be cloned stops the whole check.
                throw new RuntimeException(e);
            }
            result[i] = v;
            Formula f = v.getFormula();
            if (f == null) {
                continue;
            }
            try {
                String content = f.getContent();
                // A null content throws inside the try, which marks the verifier TYPE_ERROR.
                String expression = content.startsWith("=") ? content.substring(1) : content;
                // first without a current cell, then in each record: each row (not deleted) that
                // comes from the template row the rule refers to
                ns.referredRow = -1;
                c.setCurrentColumnRow(null);
                boolean pass = isTrue(c.eval(expression));
                // The first failing record ends the check for this rule.
                for (int r = 0; pass && r < packee.getRowCount(); r++) {
                    if (getRowOrigin(r) == ns.referredRow && !isDeletedRow(r)) {
                        // Only the row matters to TemplateCellNameSpace, so column 0 is enough.
                        c.setCurrentColumnRow(ColumnRow.valueOf(0, r));
                        pass = isTrue(c.eval(expression));
                    }
                }
                v.setType(pass ? ValueVerifier.TYPE_PASS : ValueVerifier.TYPE_FAIL);
            } catch (Exception e) {
                FRContext.getLogger().warning(e.getMessage());
                v.setType(ValueVerifier.TYPE_ERROR);
            }
        }
        c.release();
        return result;
    }

    /**
     * Examples: Boolean.FALSE, 0 and 0.0 are false, and so is the text "FALSE". The text "0" is
     * true, because it is not a Number.
     */
    private static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && value != Primitive.NULL && !"false".equalsIgnoreCase(value.toString());
    }

    public ColumnRow simpleAppendData(ColumnRow cell, boolean beforePoint, int count) throws FormException {
        return appendData(cell, cell, beforePoint, count);
    }

    /**
     * Copies the rows from origin to last count times before or after them; the editor cells of
     * the copies are empty. Answers the cell in the first copy that matches origin.
     */
    public ColumnRow appendData(ColumnRow origin, ColumnRow last, boolean beforePoint, int count) throws FormException {
        // count must be at least 1, and last may not be above origin.
        if (origin == null || last == null || origin.row < 0 || last.row < origin.row || count <= 0) {
            throw new FormException("Cannot append records at " + origin);
        }
        int first = origin.row;
        int size = last.row - first + 1;
        List block = new ArrayList();
        for (int r = first; r <= last.row; r++) {
            for (Iterator it = packee.getRow(r); it.hasNext();) {
                CellElement ce = (CellElement) it.next();
                // A row iterator can yield cells that start in an earlier row. Only cells that
                // start in the row are taken, so a merged cell is copied once.
                if (ce.getRow() == r) {
                    block.add(ce);
                }
            }
        }
        int at = beforePoint ? first : last.row + 1;
        // The copy is taken before inserting, because the list insertions below would disturb a
        // live sublist view of rowOrigins.
        List blockOrigins = new ArrayList(rowOrigins.subList(first, last.row + 1));
        // Rows are inserted one at a time. Inserted row k takes the origin of block row k % size;
        // for example, a two-row block with origins a, b copied 3 times gives a, b, a, b, a, b.
        for (int k = 0; k < count * size; k++) {
            packee.insertRow(at);
            rowOrigins.add(at + k, blockOrigins.get(k % size));
            appended.add(at + k, Boolean.TRUE);
        }
        // the source rows moved down when the copies went before them
        int shift = beforePoint ? count * size : 0;
        for (int k = 0; k < count; k++) {
            for (int i = 0; i < block.size(); i++) {
                CellElement ce = (CellElement) block.get(i);
                try {
                    CellElement copy = (CellElement) ce.clone();
                    // Example with first 5, size 2 and count 2. Before: source row 6 has moved to
                    // 10, and its copies land on 6 and 8. After: at is 7, and the copies land on 8
                    // and 10.
                    copy.setRow(at + k * size + ce.getRow() - shift - first);
                    // A span is cut to the block height so that one copy never covers the next. A
                    // 3-row span in a 2-row block becomes 2.
                    copy.setRowSpan(Math.min(ce.getRowSpan(), size));
                    copy.removeAttribute(CellElementAttribute.DEL);
                    copy.removeAttribute(CellElementAttribute.ORIGINAL);
                    if (copy.getWidget() != null) {
                        // Editor cells start empty. Other formula cells get their own formula so
                        // that results are not shared with the source.
                        copy.setValue(null);
                    } else if (copy.getValue() instanceof Formula) {
                        copy.setValue(((Formula) copy.getValue()).clone());
                    }
                    packee.addCellElement(copy, true);
                } catch (CloneNotSupportedException e) {
                    throw new FormException(e.getMessage(), e);
                }
            }
        }
        // In both cases at is the row of the first copy.
        return ColumnRow.valueOf(origin.column, at);
    }

    public void simpleDeleteData(ColumnRow cell) throws FormException {
        deleteData(cell, cell);
    }

    /**
     * Marks the cells of the rows from origin to last deleted.
     */
    public void deleteData(ColumnRow origin, ColumnRow last) throws FormException {
        markRows(origin, last, Boolean.TRUE);
    }

    public void unDeleteData(ColumnRow cell) throws FormException {
        markRows(cell, cell, null);
    }

    private void markRows(ColumnRow origin, ColumnRow last, Boolean mark) throws FormException {
        // origin must be a row of the sheet, and last may not be above it.
        if (origin == null || last == null || origin.row < 0 || last.row < origin.row || origin.row >= packee.getRowCount()) {
            throw new FormException("No record at " + origin);
        }
        for (int r = origin.row; r <= last.row; r++) {
            for (Iterator it = packee.getRow(r); it.hasNext();) {
                CellElement ce = (CellElement) it.next();
                // A null mark restores the rows by removing DEL instead of setting it.
                if (mark == null) {
                    ce.removeAttribute(CellElementAttribute.DEL);
                } else {
                    ce.setAttribute(CellElementAttribute.DEL, mark);
                }
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WriteSheet cloned = (WriteSheet) super.clone();
        // The lists are copied so that rows appended or deleted on the clone leave this sheet's
        // origins as they are. The column array is only read, so both share it.
        cloned.rowOrigins = new ArrayList(rowOrigins);
        cloned.appended = new ArrayList(appended);
        return cloned;
    }
}
