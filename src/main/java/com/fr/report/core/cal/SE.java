package com.fr.report.core.cal;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.chart.ChartCollection;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.DeathCycleException;
import com.fr.report.core.PaginateReport;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The executer of a whole sheet (as opposed to the layered one of LayerReport). It follows the
 * same algorithm: the cells form a tree of left and up parents; from the roots down, each cell
 * takes its groups (the data column's groups over the rows its parents give it), is copied once
 * per group and its sons are expanded under each copy, the later blocks shifted by the rows (or
 * columns, for a cell expanding left to right) that earlier blocks added. Formulas are evaluated
 * after the expansion; a reference to a cell gives its copies under the same parent copies as
 * the evaluated cell. Highlights are applied last.
 */
public class SE extends SheetExecuter {
    protected Report report;

    private WorkSheet result;
    /**
     * The key is "column,row" of the template cell's own position, mapped to its member.
     */
    private Map genealogy = new HashMap();
    /** SEMember -> List of its Boxes, in expansion order. */
    private Map boxMap = new HashMap();
    /**
     * Every copy in placement order. Formulas, charts, sub-reports and highlights are handled in
     * this order.
     */
    private List allBoxes = new ArrayList();
    /** SEMember -> the Box of it being expanded now. */
    private Map currentBoxes = new HashMap();
    /**
     * Result row or column mapped to template row or column. -1 marks a position no copy covered
     * until fillOI fills it.
     */
    private IntList rowOI = new IntList();
    private IntList colOI = new IntList();
    /** The ancestors (member -> box) that references are resolved under. */
    private Map scope = new HashMap();
    /**
     * Copies whose formula is being evaluated now. Meeting one of them again means a reference
     * cycle.
     */
    private List evaluating = new ArrayList();
    /** Template column -> columns added right of it by a cell expanding right. */
    private Map colInsertions = new HashMap();

    /**
     * A null parameter map becomes an empty one.
     */
    public SE(Report report, Map parameterMap) {
        this.report = report;
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
        this.calculator = Calculator.createCalculator();
        this.calculator.setCurrentReport(report);
    }

    public Report getReport() {
        return report;
    }

    /**
     * A new map of the given parameters and, for the declared parameters (of the report and its
     * workbook) missing from them, their default values.
     */
    public static Map withDefaults(Report report, Map parameterMap, Calculator calculator) {
        // The workbook's parameters go before the report's. The loop runs from last to first, so
        // for a shared name the workbook's default is put last and wins. Given parameters override
        // every default.
        Map map = new HashMap();
        List declaredList = new ArrayList(Arrays.asList(report.getParameters()));
        if (report.getWorkBook() != null && report.getWorkBook().getReportParameterAttr() != null) {
            declaredList.addAll(0, Arrays.asList(report.getWorkBook().getReportParameterAttr().getParameters()));
        }
        Parameter[] declared = (Parameter[]) declaredList.toArray(new Parameter[declaredList.size()]);
        for (int i = declared.length - 1; i >= 0; i--) {
            Object value = declared[i].getValue();
            if (value instanceof Formula) {
                try {
                    // The default is evaluated on a clone, so the declared parameter keeps its
                    // formula. A failed evaluation puts that clone itself into the map.
                    value = ScriptUtils.executeFormula(calculator, (Formula) ((Formula) value).clone());
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            // A declared parameter with a null default is left out of the map.
            if (value != null) {
                map.put(declared[i].getName(), value);
            }
        }
        if (parameterMap != null) {
            map.putAll(parameterMap);
        }
        return map;
    }

    /**
     * Expands the report into a new sheet; the result pages through its template rows and columns.
     */
    public PaginateReport execute() {
        // The executer is registered for this thread only during execution. The finally removes it
        // even when execution fails.
        SynchronizedSEList.put(Thread.currentThread(), this);
        try {
            // Defaults are evaluated before the namespaces below are pushed, so a default cannot
            // reach cells or parameters through them.
            parameterMap = withDefaults(report, parameterMap, calculator);
            // the report's and its workbook's data sets take the parameters
            List names = new ArrayList();
            for (Iterator it = report.getTableDataNameIterator(); it.hasNext(); ) {
                names.add(it.next());
            }
            if (report.getWorkBook() != null) {
                for (Iterator it = report.getWorkBook().getTableDataNameIterator(); it.hasNext(); ) {
                    names.add(it.next());
                }
            }
            for (int i = 0; i < names.size(); i++) {
                TableData td = report.getTableData((String) names.get(i));
                if (td != null) {
                    __setParameterValues(td.getParameters());
                }
            }
            calculator.pushNameSpace(new SENameSpace());
            calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));

            result = new WorkSheet();
            result.setWorkBook(report.getWorkBook());
            result.setReportSettings(report.getReportSettings());
            result.setReportPageAttr(report.getReportPageAttr());
            result.setReportWebAttr(report.getReportWebAttr());
            result.setReportWriteAttr(report.getReportWriteAttr());
            result.setReportParameterAttr(report.getReportParameterAttr());
            result.setReportExportAttr(report.getReportExportAttr());
            for (int i = 0; i < 5; i++) {
                result.setHeader(i, report.getHeader(i));
                result.setFooter(i, report.getFooter(i));
            }
            for (Iterator it = report.floatIterator(); it.hasNext(); ) {
                result.addFloatElement((FloatElement) it.next());
            }

            // This must run before buildMember, which reads every cell's expand attribute without
            // a null check.
            SheetUtils.calculateDefaultParent(report);
            List roots = new ArrayList();
            List trace = new ArrayList();
            // A member already built as some cell's parent is taken from genealogy, so each cell
            // gets exactly one member.
            for (Iterator it = report.cellIterator(); it.hasNext(); ) {
                SEMember fm = buildMember((CellElement) it.next(), trace);
                if (fm.getLeftParent() == null && fm.getUpParent() == null) {
                    roots.add(fm);
                }
            }
            // Each root's block grows to cover its whole subtree. The overlap grouping in
            // exMembers then compares whole subtrees.
            for (int i = 0; i < roots.size(); i++) {
                ((SEMember) roots.get(i)).refreshRect();
            }
            exMembers(roots, 0, 0);

            // Formulas run only once every copy is placed, so a reference sees all copies.
            calculateFormulas();
            for (Iterator it = result.floatIterator(); it.hasNext(); ) {
                FloatElement fe = (FloatElement) it.next();
                if (fe.getValue() instanceof ChartCollection) {
                    calculator.setCurrentColumnRow(ColumnRow.valueOf(fe.getColumn(), fe.getRow()));
                    fe.setValue(((ChartCollection) fe.getValue()).createChartPainter(calculator));
                }
            }
            // Highlights come after formulas so that their conditions see evaluated results.
            applyHighlights();
            fillSizes();
            return new PaginateReport(result, colOI.toArray(), rowOI.toArray());
        } finally {
            releaseTableData(report);
            calculator.release();
            SynchronizedSEList.removeSheetExecuter(Thread.currentThread());
        }
    }

    // ------------------------------------------------------------------ parent tree

    private SEMember buildMember(CellElement ce, List trace) {
        // A parent position without a cell counts as no parent.
        if (ce == null) {
            return null;
        }
        String key = ce.getColumn() + "," + ce.getRow();
        SEMember fm = (SEMember) genealogy.get(key);
        if (fm != null) {
            return fm;
        }
        // trace holds the chain being built. The repeated cell is appended so that the message
        // ends where the loop closes.
        if (trace.contains(ce)) {
            trace.add(ce);
            throw new DeathCycleException("Death cycle exists when calculate parent: " + trace);
        }
        trace.add(ce);
        CellExpandAttr cea = ce.getCellExpandAttr();
        SEMember left = null, up = null;
        ColumnRow cr;
        if ((cr = cea.getLeftParentColumnRow()) != null) {
            left = buildMember(report.getCellElement(cr.column, cr.row), trace);
        }
        if ((cr = cea.getUpParentColumnRow()) != null) {
            up = buildMember(report.getCellElement(cr.column, cr.row), trace);
        }
        fm = new SEMember(ce, left, up);
        genealogy.put(key, fm);
        // The cell is removed once its parents are built. A cell reached again along another path
        // is then found in genealogy and not reported as a cycle.
        trace.remove(ce);
        // a son with two parents is expanded under its left parent; the up parent's current copy
        // is its other parent
        SEMember expander = left != null ? left : up;
        if (expander != null) {
            if (expander.sons() == null) {
                expander.setSons(new ArrayList());
            }
            expander.sons().add(fm);
        }
        return fm;
    }

    // ------------------------------------------------------------------ expansion

    /**
     * Expands the members, those whose rows overlap together; returns the rows and columns added.
     */
    private int[] exMembers(List memberList, int rowBase, int colBase) {
        // Members are sorted by top row. Members whose row ranges chain together are expanded as
        // one group; for example, rows [0,2], [1,4] and [5,5] give two groups, the first two
        // members together. The rows each group adds push the later groups down.
        SEMember[] members = (SEMember[]) memberList.toArray(new SEMember[memberList.size()]);
        Arrays.sort(members, new Comparator() {
            public int compare(Object a, Object b) {
                return ((SEMember) a).rect.top - ((SEMember) b).rect.top;
            }
        });
        int rowTotal = 0;
        int colMax = 0;
        int i = 0;
        while (i < members.length) {
            List concurrents = new ArrayList();
            int maxRow = members[i].rect.bottom;
            int j = i;
            // Bounds are inclusive, so a member starting on the last row of the group joins it.
            // One starting on the row after does not.
            while (j < members.length && members[j].rect.top <= maxRow) {
                maxRow = Math.max(maxRow, members[j].rect.bottom);
                concurrents.add(members[j]);
                j++;
            }
            i = j;
            int[] added = exConcurrent(concurrents, rowBase + rowTotal, colBase);
            rowTotal += added[0];
            colMax = Math.max(colMax, added[1]);
        }
        return new int[]{rowTotal, colMax};
    }

    /**
     * Answers the rows added and the columns added, in that order.
     */
    private int[] exConcurrent(List concurrents, int baseOffset, int colBase) {
        int rowTotal = 0;
        int colMax = 0;
        // from left to right, so that a cell right of a cell expanding right follows it
        Collections.sort(concurrents, new Comparator() {
            public int compare(Object a, Object b) {
                return ((SEMember) a).rect.left - ((SEMember) b).rect.left;
            }
        });
        List vertical = new ArrayList();
        for (int j = 0; j < concurrents.size(); j++) {
            SEMember fm = (SEMember) concurrents.get(j);
            // A cross cell adds neither rows nor columns to the totals.
            if (isCross(fm)) {
                exCross(fm, baseOffset, colBase);
            } else if (fm.direction() == CellExpandAttr.DIRECTION_LEFT_TO_RIGHT) {
                int[] added = exRight(fm, groupIterator(fm), baseOffset, colBase);
                // Members expanding right sit side by side, so the rows they add are taken as the
                // maximum, not the sum.
                rowTotal = Math.max(rowTotal, added[0]);
                colMax = Math.max(colMax, added[1]);
            } else {
                vertical.add(fm);
            }
        }
        List iterators = new ArrayList();
        for (int j = 0; j < vertical.size(); j++) {
            iterators.add(groupIterator((SEMember) vertical.get(j)));
        }
        // each round takes one group of every member that still has one
        int rowsOfRounds = 0;
        for (int k = 0; ; k++) {
            int maxRowOffset = 0;
            boolean any = false;
            for (int j = 0; j < vertical.size(); j++) {
                Iterator it = (Iterator) iterators.get(j);
                if (!it.hasNext()) {
                    continue;
                }
                any = true;
                SEMember fm = (SEMember) vertical.get(j);
                int rowSpan = fm.rect.bottom - fm.rect.top + 1;
                // The first group takes the template position itself and adds no rows. Each later
                // group starts one member height below the base of its round.
                int rowOffset = k > 0 ? rowSpan : 0;
                place(fm, (Group) it.next(), baseOffset + rowOffset, colBase);
                if (fm.sons() != null) {
                    int[] added = exMembers(fm.sons(), baseOffset + rowOffset, colBase);
                    rowOffset += added[0];
                    colMax = Math.max(colMax, added[1]);
                }
                maxRowOffset = Math.max(maxRowOffset, rowOffset);
            }
            if (!any) {
                break;
            }
            // Example: a 2-row member with 3 groups and no sons places copies at offsets 0, 2 and
            // 4, adding 4 rows. A member with no groups places nothing.
            baseOffset += maxRowOffset;
            rowsOfRounds += maxRowOffset;
        }
        // The rows added are the larger of those from the right-expanding members and those from
        // the rounds.
        return new int[]{Math.max(rowTotal, rowsOfRounds), colMax};
    }

    /**
     * A cell under a left parent and an up parent that expands right (a cross cell): one copy
     * under each copy of the up parent, in the column of that copy.
     */
    private boolean isCross(SEMember fm) {
        // Only the direction of the up parent decides. The cross cell's own direction is not read.
        return fm.getLeftParent() != null && fm.getUpParent() != null
                && ((SEMember) fm.getUpParent()).direction() == CellExpandAttr.DIRECTION_LEFT_TO_RIGHT;
    }

    private void exCross(SEMember fm, int rowBase, int colBase) {
        SEMember up = (SEMember) fm.getUpParent();
        List upBoxes = (List) boxMap.get(up);
        if (upBoxes == null) {
            return;
        }
        Map oldScope = scope;
        // Up copies are filtered under the left parent's current copy, so only those sharing its
        // ancestors are used. The scope is restored before placing.
        scope = ancestorScope((Box) currentBoxes.get(fm.getLeftParent()), null);
        List visibleBoxes = new ArrayList();
        for (int i = 0; i < upBoxes.size(); i++) {
            if (visible((Box) upBoxes.get(i))) {
                visibleBoxes.add(upBoxes.get(i));
            }
        }
        scope = oldScope;
        for (int i = 0; i < visibleBoxes.size(); i++) {
            Box upBox = (Box) visibleBoxes.get(i);
            // Setting the up parent's current copy makes the placed copy record that copy as its
            // up parent. It also gives groupIterator that copy's data rows.
            currentBoxes.put(up, upBox);
            int upTemplateColumn = up.getCurrent().getColumn();
            // place adds the shift again, so it is taken off here. Example: up template column 3,
            // copy at column 9, shift 2 gives an offset of 4.
            int offset = upBox.cell.getColumn() - upTemplateColumn - globalShift(upTemplateColumn);
            Iterator groups = groupIterator(fm);
            // Groups are built anew for each up copy, because its rows differ. Only the first
            // group is placed, so a cross cell never adds rows.
            if (groups.hasNext()) {
                place(fm, (Group) groups.next(), rowBase, offset);
            }
        }
    }

    /**
     * A member expanding left to right: each group one block further right. The columns it adds
     * move the cells right of it.
     */
    private int[] exRight(SEMember fm, Iterator groups, int rowBase, int colBase) {
        // The first group stays at the template columns. Each later group starts after the
        // previous block and the columns its sons added.
        int colSpan = fm.rect.right - fm.rect.left + 1;
        int colOffset = 0;
        int rowMax = 0;
        int lastAdded = 0;
        for (int k = 0; groups.hasNext(); k++) {
            if (k > 0) {
                colOffset += colSpan;
            }
            place(fm, (Group) groups.next(), rowBase, colBase + colOffset);
            if (fm.sons() != null) {
                int[] added = exMembers(fm.sons(), rowBase, colBase + colOffset);
                rowMax = Math.max(rowMax, added[0]);
                colOffset += added[1];
                lastAdded = added[1];
            }
        }
        Integer right = new Integer(fm.rect.right);
        Integer old = (Integer) colInsertions.get(right);
        // the last block's son columns are already recorded by the sons inside this member's range
        int own = colOffset - Math.min(lastAdded, globalShift(fm.rect.right) - globalShift(fm.rect.left));
        // When the same right column is recorded again, only the larger count is kept.
        if (old == null || old.intValue() < own) {
            colInsertions.put(right, new Integer(own));
        }
        return new int[]{rowMax, colOffset};
    }

    /**
     * Columns added so far by cells expanding right left of the template column.
     */
    private int globalShift(int column) {
        // Only insertions strictly left of the column count. Example: with {2: 3, 5: 1}, column 5
        // gives 3 and column 6 gives 4.
        int shift = 0;
        for (Iterator it = colInsertions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((Integer) entry.getKey()).intValue() < column) {
                shift += ((Integer) entry.getValue()).intValue();
            }
        }
        return shift;
    }

    /**
     * Copies the template cell for the group at its row and column plus the offsets.
     */
    private Box place(SEMember fm, Group group, int rowOffset, int colOffset) {
        CellElement tpl = fm.getCurrent();
        int row = tpl.getRow() + rowOffset;
        // Only the column takes the global shift. Rows come entirely from the offset passed in.
        int column = tpl.getColumn() + colOffset + globalShift(tpl.getColumn());
        CellElement ce = tpl.deriveCellElement(column, row);
        Object value = group.getValue();
        // A group value that is a Formula is not set on a copy of a non-data-column cell. That
        // copy keeps the value derived from the template.
        if (tpl.getValue() instanceof DSColumn || !(value instanceof Formula)) {
            if (value instanceof SubReport) {
                // each copy runs and keeps its own sub-report
                try {
                    value = ((SubReport) value).clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            ce.setValue(value);
        }
        // The parents are the copies current at placement time. Parents must therefore be placed
        // before their sons.
        Box box = new Box(fm, ce, group.getArray(),
                (Box) currentBoxes.get(fm.getLeftParent()), (Box) currentBoxes.get(fm.getUpParent()));
        currentBoxes.put(fm, box);
        List boxes = (List) boxMap.get(fm);
        if (boxes == null) {
            boxes = new ArrayList();
            boxMap.put(fm, boxes);
        }
        boxes.add(box);
        allBoxes.add(box);
        result.addCellElement(ce);
        // Every spanned row and column maps to the matching template one. A 2-row cell from row 4
        // placed at row 10 marks 10→4 and 11→5.
        for (int i = 0; i < tpl.getRowSpan(); i++) {
            mark(rowOI, row + i, tpl.getRow() + i);
        }
        for (int i = 0; i < tpl.getColumnSpan(); i++) {
            mark(colOI, column + i, tpl.getColumn() + i);
        }
        return box;
    }

    /**
     * The list grows with -1 up to the index. A later placement at the same index overwrites the
     * earlier mark.
     */
    private static void mark(IntList list, int index, int value) {
        while (list.size() <= index) {
            list.add(-1);
        }
        list.set(index, value);
    }

    /**
     * The groups of a member: a data column's groups over the rows of its nearest ancestor on the
     * same data set; an expanding formula gives a group per element of its array; any other cell
     * one group of its value.
     */
    private Iterator groupIterator(SEMember fm) {
        CellElement tpl = fm.getCurrent();
        Object value = tpl.getValue();
        Map oldScope = scope;
        // The scope and current cell set here apply to formulas run while grouping. The finally
        // restores the previous scope.
        scope = ancestorScope((Box) currentBoxes.get(fm.getLeftParent()), (Box) currentBoxes.get(fm.getUpParent()));
        calculator.setCurrentColumnRow(ColumnRow.valueOf(tpl.getColumn(), tpl.getRow()));
        try {
            if (value instanceof DSColumn) {
                DSColumn ds = (DSColumn) value;
                TableData td = __name2TableData(ds.getDSName());
                int columnIndex = TableDataColumn.getColumnIndex(ds.getColumn(), td, calculator);
                // Null when no ancestor copy is a data column of the same data set.
                int[] rows = parentRows(fm, ds.getDSName());
                Iterator groups = ds.dataIterator(td, columnIndex, rows, calculator);
                if (fm.direction() != CellExpandAttr.DIRECTION_NONE) {
                    return groups;
                }
                // not expanding: all groups in the one cell
                List values = new ArrayList();
                IntList all = new IntList();
                while (groups.hasNext()) {
                    Group g = (Group) groups.next();
                    values.add(g.getValue());
                    for (int i = 0; i < g.getArray().length; i++) {
                        all.add(g.getArray()[i]);
                    }
                }
                // No groups give a null value, one group gives its value, and more give an FArray.
                // The rows of all groups are joined in group order.
                Object v = values.isEmpty() ? null : (values.size() == 1 ? values.get(0) : new FArray(values));
                return Arrays.asList(new Group[]{new Group(v, all.toArray())}).iterator();
            }
            if (value instanceof Formula && fm.direction() != CellExpandAttr.DIRECTION_NONE) {
                // A clone is evaluated so that the result never lands on the template's formula.
                Object v = ScriptUtils.executeFormula(calculator, (Formula) ((Formula) value).clone());
                if (v instanceof FArray) {
                    FArray array = (FArray) v;
                    Group[] g = new Group[array.length()];
                    for (int i = 0; i < g.length; i++) {
                        g[i] = new Group(array.elementAt(i), new int[0]);
                    }
                    return Arrays.asList(g).iterator();
                }
                return Arrays.asList(new Group[]{new Group(v, new int[0])}).iterator();
            }
            // Null rows mark a plain value that comes from no data.
            return Arrays.asList(new Group[]{new Group(value, null)}).iterator();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        } finally {
            scope = oldScope;
        }
    }

    /**
     * The data rows of the nearest ancestor copies that are data columns of the same data set, on
     * the left and on the up side (both: the rows in both); null when there is none.
     */
    private int[] parentRows(SEMember fm, String dsName) {
        int[] left = nearestRows((Box) currentBoxes.get(fm.getLeftParent()), dsName);
        int[] up = nearestRows((Box) currentBoxes.get(fm.getUpParent()), dsName);
        // When only one side has rows, its rows are used; when neither has, null. When both do,
        // the rows common to both are kept in left order: left {1,4,7} with up {7,1} gives {1,7}.
        // No common rows give an empty array, not null.
        if (left == null || up == null) {
            return left == null ? up : left;
        }
        IntList both = new IntList();
        for (int i = 0; i < left.length; i++) {
            for (int k = 0; k < up.length; k++) {
                if (left[i] == up[k]) {
                    both.add(left[i]);
                    break;
                }
            }
        }
        return both.toArray();
    }

    /**
     * The search is breadth-first over the copy's ancestors, left before up. The first data column
     * on the same data set wins. A null start or a null data set name gives null.
     */
    private static int[] nearestRows(Box start, String dsName) {
        List queue = new ArrayList();
        queue.add(start);
        for (int i = 0; i < queue.size(); i++) {
            Box box = (Box) queue.get(i);
            if (box == null) {
                continue;
            }
            Object v = box.member.getCurrent().getValue();
            if (v instanceof DSColumn && dsName != null && dsName.equals(((DSColumn) v).getDSName())) {
                return box.rows;
            }
            queue.add(box.left);
            queue.add(box.up);
        }
        return null;
    }

    /**
     * Each member reached maps to its copy, and the first copy reached for a member wins. With
     * both starts null the map is empty.
     */
    private static Map ancestorScope(Box left, Box up) {
        Map map = new HashMap();
        List queue = new ArrayList();
        queue.add(left);
        queue.add(up);
        for (int i = 0; i < queue.size(); i++) {
            Box box = (Box) queue.get(i);
            if (box != null && !map.containsKey(box.member)) {
                map.put(box.member, box);
                queue.add(box.left);
                queue.add(box.up);
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ formulas and highlights

    private void calculateFormulas() {
        // A formula that refers to a copy not yet reached evaluates that copy on demand. The done
        // flag keeps it from running twice.
        for (int i = 0; i < allBoxes.size(); i++) {
            Box box = (Box) allBoxes.get(i);
            Object v = box.cell.getValue();
            if (v instanceof Formula) {
                evaluate(box);
            } else if (v instanceof ChartCollection) {
                // a chart is drawn from its data worked out under this copy
                Map old = scope;
                // The scope includes the copy itself, so the chart sees the data under this very
                // copy.
                scope = ancestorScope(box, null);
                calculator.setCurrentColumnRow(ColumnRow.valueOf(box.cell.getColumn(), box.cell.getRow()));
                try {
                    box.cell.setValue(((ChartCollection) v).createChartPainter(calculator));
                } finally {
                    scope = old;
                }
            } else if (v instanceof SubReport) {
                Map old = scope;
                scope = ancestorScope(box, null);
                calculator.setCurrentColumnRow(ColumnRow.valueOf(box.cell.getColumn(), box.cell.getRow()));
                try {
                    ((SubReport) v).execute(calculator, parameterMap);
                } finally {
                    scope = old;
                }
            }
        }
    }

    /**
     * The value of the copy, its formula evaluated first; a formula met again while it is being
     * evaluated is a death cycle.
     */
    private Object evaluate(Box box) {
        // Reentered from reference resolution while another formula is being evaluated. This is
        // why the scope and current cell are saved and restored.
        Object v = box.cell.getValue();
        if (!(v instanceof Formula)) {
            return v;
        }
        Formula formula = (Formula) v;
        // A copy evaluated once answers its stored result from then on.
        if (box.done) {
            return formula.getResult();
        }
        // Example: A1 refers to B1 and B1 back to A1 under the same copies.
        if (evaluating.contains(box)) {
            throw new DeathCycleException("Death cycle exists when calculate formula: " + formula.getContent());
        }
        evaluating.add(box);
        Map oldScope = scope;
        ColumnRow oldCr = calculator.getCurrentColumnRow();
        scope = ancestorScope(box, null);
        calculator.setCurrentColumnRow(ColumnRow.valueOf(box.cell.getColumn(), box.cell.getRow()));
        try {
            ScriptUtils.executeFormula(calculator, formula);
        } finally {
            scope = oldScope;
            calculator.setCurrentColumnRow(oldCr);
            evaluating.remove(box);
        }
        // done stays unset when evaluation throws, so a later reference tries again.
        box.done = true;
        return formula.getResult();
    }

    private void applyHighlights() {
        for (int i = 0; i < allBoxes.size(); i++) {
            Box box = (Box) allBoxes.get(i);
            HighlightGroup hg = box.cell.getHighlightGroup();
            if (hg == null) {
                continue;
            }
            Map oldScope = scope;
            scope = ancestorScope(box, null);
            try {
                for (int m = 0; m < hg.size(); m++) {
                    Highlight h = hg.getHighlight(m);
                    // A failing highlight is logged, and the remaining highlights of this copy are
                    // skipped. Other copies still get theirs.
                    if (h.eval(box.cell, calculator)) {
                        h.action(box.cell, calculator);
                    }
                }
            } catch (RuntimeException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            } finally {
                scope = oldScope;
            }
            // Each highlighted copy leaves this loop without highlight conditions.
            box.cell.setHighlightGroup(null);
        }
    }

    /**
     * Rows and columns take the size of the template row or column they come from.
     */
    private void fillSizes() {
        // Positions no copy covered get a template index before sizes are read.
        fillOI(rowOI, result.getRowCount());
        fillOI(colOI, result.getColumnCount());
        for (int i = 0; i < rowOI.size(); i++) {
            result.setRowHeight(i, report.getRowHeight(rowOI.get(i)));
        }
        for (int i = 0; i < colOI.size(); i++) {
            result.setColumnWidth(i, report.getColumnWidth(colOI.get(i)));
        }
    }

    private static void fillOI(IntList list, int count) {
        while (list.size() < count) {
            list.add(-1);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) < 0) {
                // An unmarked position takes the previous index plus one, and index 0 takes 0.
                // Example: [-1,4,-1,-1] becomes [0,4,5,6].
                list.set(i, i == 0 ? 0 : list.get(i - 1) + 1);
            }
        }
    }

    // ------------------------------------------------------------------ cell references

    /**
     * Resolves a cell or a range of the template to the values of its copies visible from the
     * cell being evaluated: copies under other copies of its ancestors are left out.
     */
    private class SENameSpace extends AbstractNameSpace {
        public Object getVariable(Object var, Calculator c) {
            if (var instanceof ColumnRow) {
                ColumnRow cr = (ColumnRow) var;
                // A single cell is resolved as a 1x1 range.
                return resolveColumnRowIntersect(c, cr.column, cr.row, 1, 1);
            }
            if (var instanceof ColumnRowRange) {
                return super.getVariable(var, c);
            }
            // Any other variable is answered null here.
            return null;
        }

        protected Object resolveColumnRowIntersect(Calculator c, int column, int row, int columnCount, int rowCount) {
            List values = new ArrayList();
            for (int r = row; r < row + rowCount; r++) {
                for (int col = column; col < column + columnCount; col++) {
                    // A position that is not a template cell's own position has no member and adds
                    // nothing.
                    SEMember fm = (SEMember) genealogy.get(col + "," + r);
                    List boxes = fm == null ? null : (List) boxMap.get(fm);
                    if (boxes == null) {
                        continue;
                    }
                    for (int i = 0; i < boxes.size(); i++) {
                        Box box = (Box) boxes.get(i);
                        if (!visible(box)) {
                            continue;
                        }
                        Object v = evaluate(box);
                        // Array values are flattened and null values dropped. No values give
                        // Primitive.NULL, and one value gives itself.
                        if (v instanceof FArray) {
                            values.addAll(((FArray) v).toList());
                        } else if (v != null) {
                            values.add(v);
                        }
                    }
                }
            }
            if (values.isEmpty()) {
                return Primitive.NULL;
            }
            return values.size() == 1 ? values.get(0) : new FArray(values);
        }
    }

    /**
     * A copy is visible when each of its ancestors (and itself) that is also an ancestor of the
     * evaluated cell is that very copy.
     */
    private boolean visible(Box box) {
        // With an empty scope every copy is visible. Example: copies of B2 sit under A1 copies 1
        // and 2; evaluating under copy 2 hides the B2 copy under copy 1.
        List queue = new ArrayList();
        queue.add(box);
        for (int i = 0; i < queue.size(); i++) {
            Box b = (Box) queue.get(i);
            if (b == null) {
                continue;
            }
            Box inScope = (Box) scope.get(b.member);
            if (inScope != null && inScope != b) {
                return false;
            }
            queue.add(b.left);
            queue.add(b.up);
        }
        return true;
    }

    private static class SEMember extends FamilyMember {
        private Rect rect;

        SEMember(CellElement current, SEMember left, SEMember up) {
            super(current, left, up);
            // Bounds are inclusive. A 1x1 cell at column 2, row 3 gives [2,3,2,3].
            rect = new Rect(current.getColumn(), current.getRow(),
                    current.getColumn() + current.getColumnSpan() - 1, current.getRow() + current.getRowSpan() - 1);
        }

        List sons() {
            return sons;
        }

        void setSons(List sons) {
            this.sons = sons;
        }

        byte direction() {
            CellExpandAttr attr = current.getCellExpandAttr();
            return attr == null ? CellExpandAttr.DIRECTION_NONE : attr.getDirection();
        }

        /**
         * Grows this member's block to cover all its descendants and answers that same object.
         */
        Rect refreshRect() {
            if (sons != null) {
                for (int i = 0; i < sons.size(); i++) {
                    rect.union(((SEMember) sons.get(i)).refreshRect());
                }
            }
            return rect;
        }
    }

    /**
     * One copy of a template cell in the result, with the data rows of its group and the copies
     * of its parents.
     */
    private static class Box {
        private SEMember member;
        private CellElement cell;
        /**
         * The data rows of the copy's group. Null for a plain value.
         */
        private int[] rows;
        private Box left;
        private Box up;
        /**
         * Set once the copy's formula has been evaluated.
         */
        private boolean done;

        Box(SEMember member, CellElement cell, int[] rows, Box left, Box up) {
            this.member = member;
            this.cell = cell;
            this.rows = rows;
            this.left = left;
            this.up = up;
        }
    }
}
