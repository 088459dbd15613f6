package com.fr.cell.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fr.base.ColumnRow;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import org.junit.Test;

/**
 * The grid helpers on a ReportPane: positions of cells and float elements, selections, and copy
 * and paste of cells and float elements through a clipboard.
 */
public class GridUtilsTest {

    /** A1 = 1, B1 = "=A1*2", A2:B2 merged "Total", C3 = "Out"; columns 72 wide, rows 19 high. */
    private static WorkSheet sheet() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultCellElement(0, 0, new Integer(1)));
        sheet.addCellElement(new DefaultCellElement(1, 0, new Formula("=A1*2")));
        // The arguments are column 0, row 1, two columns wide and one row high: the merged A2:B2.
        sheet.addCellElement(new DefaultCellElement(0, 1, 2, 1, "Total"));
        sheet.addCellElement(new DefaultCellElement(2, 2, "Out"));
        return sheet;
    }

    @Test
    public void copyAndPasteCellsAndFloatElements() throws Exception {
        WorkSheet sheet = sheet();
        // Column 1, row 1, 10 px from the left and 5 px from the top, 60 by 20 in size. That puts
        // it at x 72 + 10 = 82 to 142 and y 19 + 5 = 24 to 44.
        FloatElement note = new FloatElement(1, 1, 10, 5, new Dimension(60, 20), "Note");
        FloatElement logo = new FloatElement(3, 2, "Logo");
        sheet.addFloatElement(note);
        sheet.addFloatElement(logo);
        ReportPane pane = new ReportPane(sheet);

        // a click at (80, 20) is in B2, covered by the merged A2:B2, which is selected whole
        ColumnRow cr = GridUtils.getEventColumnRow(pane, 80, 20);
        assertEquals(ColumnRow.valueOf(1, 1), cr);
        GridUtils.doSelectCell(pane, cr.getColumn(), cr.getRow());
        assertEquals(new Rectangle(0, 1, 2, 1), pane.getGridSelection().getEditRectangle());

        // copy A1:B3: C3 lies outside, so the block holds three cells
        pane.getGridSelection().setOnlyCellBounds(0, 0, 2, 3);
        Clipboard clipboard = new Clipboard("grid");
        clipboard.setContents(GridUtils.caculateElementsTransferable(pane), null);
        // Tabs separate columns and newlines separate rows. B2 is covered by the merge and row 3
        // is empty, so they come out blank.
        assertEquals("1\t=A1*2\nTotal\t\n\t", clipboard.getData(DataFlavor.stringFlavor));
        ElementsTransferable got = (ElementsTransferable) clipboard.getData(ElementsTransferable.ELEMENTS_FLAVOR);
        CellElementsClip clip = (CellElementsClip) got.getFirstObject();
        assertEquals(3, clip.getCellElementCount());

        // paste at E6, clipped to two rows; pasting twice does not move the clip's cells
        GridUtils.pasteElementsCopyToReport(clip, sheet, 4, 5, 4, 5, 2, 2);
        // At E9 with a last argument of 1, only the clip's first row is pasted, so E10 stays
        // empty.
        GridUtils.pasteElementsCopyToReport(clip, sheet, 4, 8, 4, 8, 2, 1);
        assertEquals(new Integer(1), sheet.getCellValue(4, 5));
        assertEquals("=A1*2", sheet.getCellValue(5, 5).toString());
        // F7 lies inside the pasted merged cell, so the lookup returns that cell, which starts at
        // E7.
        CellElement total = sheet.getCellElement(5, 6);
        assertEquals(4, total.getColumn());
        assertEquals(2, total.getColumnSpan());
        assertEquals(new Integer(1), sheet.getCellValue(4, 8));
        assertNull(sheet.getCellValue(4, 9));
        // Pasting copies the cells, so the clip still holds its original positions.
        assertEquals(0, clip.getCellElement(0).getColumn());

        // copy both float elements: anchors relative to the group's top-left cell
        GridSelection selection = pane.getGridSelection();
        selection.setType(GridSelection.FLOAT);
        selection.addFloatName(note.getName());
        selection.addFloatName(logo.getName());
        clipboard.setContents(GridUtils.caculateElementsTransferable(pane), null);
        got = (ElementsTransferable) clipboard.getData(ElementsTransferable.ELEMENTS_FLAVOR);
        FloatElementsClip floats = (FloatElementsClip) got.getFirstObject();
        assertEquals("Note\nLogo", floats.toString());
        // The group's top-left cell is B2 (1, 1): note becomes (0, 0) and logo (3, 2) becomes (2,
        // 1).
        assertEquals(new Rectangle(0, 0, 10, 5), anchor(floats.getFloatElement(0)));
        assertEquals(new Rectangle(2, 1, 0, 0), anchor(floats.getFloatElement(1)));
        assertEquals(new Rectangle(1, 1, 10, 5), anchor(note));
        // paste at G1: each element anchored from there, as a copy under a new name
        FloatElement pasted = null;
        for (int i = 0; i < floats.getFloatElementCount(); i++) {
            pasted = (FloatElement) floats.getFloatElement(i).clone();
            // Offsets each element by G1 (column 6, row 0), which puts the logo copy at (8, 1).
            pasted.setColumn(6 + pasted.getColumn());
            pasted.setRow(0 + pasted.getRow());
            sheet.addFloatElement(pasted);
        }
        // pasted is the last copy, the logo's. The original logo keeps its name and place.
        assertEquals(new Rectangle(8, 1, 0, 0), anchor(sheet.getFloatElement(pasted.getName())));
        assertEquals(new Rectangle(3, 2, 0, 0), anchor(sheet.getFloatElement(logo.getName())));
    }

    private static Rectangle anchor(FloatElement fe) {
        return new Rectangle(fe.getColumn(), fe.getRow(), fe.getLeftDistance(), fe.getTopDistance());
    }

    @Test
    public void positionsOnAScrolledGridAndBoundedSelections() {
        WorkSheet sheet = sheet();
        ReportPane pane = new ReportPane(sheet);
        pane.getGrid().setSize(300, 100);
        // The first visible column is D (3) and the first visible row is row 3 (index 2).
        pane.getGrid().setHorizontalValue(3);
        pane.getGrid().setVerticalValue(2);
        // positions count from the first visible column and row
        assertEquals(ColumnRow.valueOf(3, 2), GridUtils.getEventColumnRow(pane, 10, 10));
        // x 80 and y 20 are one column and one row into the view, so 3 + 1 and 2 + 1.
        assertEquals(ColumnRow.valueOf(4, 3), GridUtils.getEventColumnRow(pane, 80, 20));
        // 300 / 72 = 4 whole columns, 100 / 19 = 5 whole rows visible
        assertEquals(ColumnRow.valueOf(9, 9), GridUtils.getLastColumnRowOfReportPane(pane));

        pane.setColumnEndless(false);
        pane.setRowEndless(false);
        // a bounded report caps positions at its last column and row
        assertEquals(ColumnRow.valueOf(2, 2), GridUtils.getAdjustEventColumnRow(pane, 200, 80));
        assertEquals(ColumnRow.valueOf(3, 3), GridUtils.getLastColumnRowOfReportPane(pane));
        // past the last column the selection wraps to the next row, past the last row to the top
        GridUtils.doSelectCell(pane, 3, 0);
        assertEquals(new Rectangle(0, 1, 2, 1), pane.getGridSelection().getEditRectangle());
        GridUtils.doSelectCell(pane, 2, 3);
        assertEquals(new Rectangle(0, 0, 1, 1), pane.getGridSelection().getEditRectangle());
        // Column -1 wraps back to the last cell, C3.
        GridUtils.doSelectCell(pane, -1, 0);
        assertEquals(new Rectangle(2, 2, 1, 1), pane.getGridSelection().getFirstCellRectangle());
    }

    @Test
    public void floatElementCursorsAndDragFill() {
        WorkSheet sheet = sheet();
        FloatElement note = new FloatElement(1, 1, 10, 5, new Dimension(60, 20), "Note");
        sheet.addFloatElement(note);
        ReportPane pane = new ReportPane(sheet);
        // the note spans x 82..142, y 24..44
        assertNull(GridUtils.getAboveFloatElementCursor(pane, 50, 30));
        Object[] above = GridUtils.getAboveFloatElementCursor(pane, 100, 30);
        assertEquals(note, above[0]);
        assertEquals(Cursor.MOVE_CURSOR, ((Cursor) above[1]).getType());
        // Once the note is selected, its bottom-right corner (142, 44) becomes a resize handle.
        pane.getGridSelection().addFloatName(note.getName());
        assertEquals(Cursor.SE_RESIZE_CURSOR, ((Cursor) GridUtils.getAboveFloatElementCursor(pane, 142, 44)[1]).getType());
        assertEquals(Cursor.MOVE_CURSOR, ((Cursor) GridUtils.getAboveFloatElementCursor(pane, 110, 34)[1]).getType());

        // dragging A1:B1 down to row 4 counts the number up and moves the formula's rows
        sheet = new WorkSheet();
        sheet.addCellElement(new DefaultCellElement(0, 0, new Integer(1)));
        sheet.addCellElement(new DefaultCellElement(1, 0, new Formula("=A1*2")));
        pane = new ReportPane(sheet);
        Rectangle old = new Rectangle(0, 0, 2, 1);
        pane.getGridSelection().setOnlyCellBounds(0, 0, 2, 1);
        // Filling A1:B1 down to row 4 makes A4 = 4 and shifts the formula to =A4*2.
        GridUtils.intelliElementsIterating(pane, new Rectangle(0, 0, 1, 1), old, new Rectangle(0, 0, 2, 4), true, true);
        assertEquals(new Integer(4), sheet.getCellValue(0, 3));
        assertEquals("=A4*2", sheet.getCellValue(1, 3).toString());
        assertEquals(new Rectangle(0, 0, 2, 4), pane.getGridSelection().getEditRectangle());
    }
}
