package com.fr.cell;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * The cell area of a ReportPane. The horizontal and vertical values are the first visible column
 * and row, the begin values the first column and row that can be scrolled to, and the extents the
 * number of columns and rows that fit in the component. It draws the grid lines, the selection
 * and the cell values as text.
 */
public class Grid extends JComponent {
    private static final Color LINE_COLOR = new Color(210, 210, 210);
    private static final Color SELECTION_COLOR = new Color(0, 0, 255, 40);

    private ReportPane reportPane;
    private int horizontalValue = 0;
    private int verticalValue = 0;
    private int horizontalBeginValue = 0;
    private int verticalBeginValue = 0;

    public Grid(ReportPane reportPane) {
        this.reportPane = reportPane;
        setOpaque(true);
        setBackground(Color.white);
    }

    public int getHorizontalValue() {
        return horizontalValue;
    }

    public void setHorizontalValue(int horizontalValue) {
        // The value is clamped to the begin value, so scrolling never shows columns before it.
        this.horizontalValue = Math.max(horizontalBeginValue, horizontalValue);
        repaint();
    }

    public int getVerticalValue() {
        return verticalValue;
    }

    public void setVerticalValue(int verticalValue) {
        this.verticalValue = Math.max(verticalBeginValue, verticalValue);
        repaint();
    }

    public int getHorizontalBeginValue() {
        return horizontalBeginValue;
    }

    public void setHorizontalBeginValue(int horizontalBeginValue) {
        // The current value is not re-clamped and nothing is repainted here; the next
        // setHorizontalValue applies the new bound.
        this.horizontalBeginValue = horizontalBeginValue;
    }

    public int getVerticalBeginValue() {
        return verticalBeginValue;
    }

    public void setVerticalBeginValue(int verticalBeginValue) {
        this.verticalBeginValue = verticalBeginValue;
    }

    /**
     * The number of columns, from the horizontal value on, that fit in the width.
     */
    public int getHorizontalExtent() {
        Report report = reportPane.getEditingReport();
        if (report == null) {
            return 0;
        }
        return countFitting(ReportHelper.getColumnWidthList(report), horizontalValue, getWidth());
    }

    /**
     * The number of rows, from the vertical value on, that fit in the height.
     */
    public int getVerticalExtent() {
        Report report = reportPane.getEditingReport();
        if (report == null) {
            return 0;
        }
        return countFitting(ReportHelper.getRowHeightList(report), verticalValue, getHeight());
    }

    private static int countFitting(DynamicValueList sizes, int from, int length) {
        int count = 0;
        // getRangeValue(a, b) serves as the pixel length of columns a to b-1. Widths 50 in a 120
        // width give 2: 50 and 100 fit, 150 does not. The 10000 cap ends the loop when sizes are
        // zero.
        while (count < 10000 && sizes.getRangeValue(from, from + count + 1) <= length) {
            count++;
        }
        return count;
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        Report report = reportPane.getEditingReport();
        if (report == null) {
            return;
        }
        DynamicValueList columnWidth = ReportHelper.getColumnWidthList(report);
        DynamicValueList rowHeight = ReportHelper.getRowHeightList(report);
        // One extra column and row so a partly visible last column or row is drawn too.
        int columns = getHorizontalExtent() + 1;
        int rows = getVerticalExtent() + 1;

        g2d.setColor(LINE_COLOR);
        // columns+1 lines, because each of the columns has a left edge and the last one a right
        // edge.
        for (int i = 0; i <= columns; i++) {
            int x = (int) columnWidth.getRangeValue(horizontalValue, horizontalValue + i);
            g2d.drawLine(x, 0, x, getHeight());
        }
        for (int i = 0; i <= rows; i++) {
            int y = (int) rowHeight.getRangeValue(verticalValue, verticalValue + i);
            g2d.drawLine(0, y, getWidth(), y);
        }

        Shape oldClip = g2d.getClip();
        g2d.setColor(Color.black);
        // Cells come from report.intersect over the visible block; cellBounds handles a cell
        // starting left of or above it.
        for (Iterator it = report.intersect(horizontalValue, verticalValue, columns, rows); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            Rectangle r = cellBounds(columnWidth, rowHeight, ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
            Object value = ce.getValue();
            if (value != null) {
                // clipRect intersects with the current clip, so the clip is restored after each
                // cell. Otherwise clips would shrink cumulatively and later cells would vanish.
                g2d.clipRect(r.x, r.y, r.width, r.height);
                g2d.drawString(value.toString(), r.x + 2, r.y + r.height - 4);
                g2d.setClip(oldClip);
            }
        }

        // The selection is painted after the text, so its translucent fill lies over the values.
        GridSelection selection = reportPane.getGridSelection();
        if (selection.getType() == GridSelection.CELL) {
            for (int i = 0; i < selection.getCellRectangleCount(); i++) {
                Rectangle sel = selection.getCellRectangle(i);
                Rectangle r = cellBounds(columnWidth, rowHeight, sel.x, sel.y, sel.width, sel.height);
                g2d.setColor(SELECTION_COLOR);
                g2d.fill(r);
            }
            // The edit rectangle is outlined whenever the type is CELL, even when no cell
            // rectangle is selected.
            Rectangle edit = selection.getEditRectangle();
            Rectangle r = cellBounds(columnWidth, rowHeight, edit.x, edit.y, edit.width, edit.height);
            g2d.setColor(Color.blue);
            g2d.drawRect(r.x, r.y, r.width, r.height);
        }
    }

    private Rectangle cellBounds(DynamicValueList columnWidth, DynamicValueList rowHeight,
                                 int column, int row, int columnSpan, int rowSpan) {
        // Cells before the first visible column get a negative x, e.g. a merge starting two
        // 50-wide columns earlier gives x = -100. Its visible part then lines up.
        int x = (int) (column >= horizontalValue ? columnWidth.getRangeValue(horizontalValue, column)
                : -columnWidth.getRangeValue(column, horizontalValue));
        int y = (int) (row >= verticalValue ? rowHeight.getRangeValue(verticalValue, row)
                : -rowHeight.getRangeValue(row, verticalValue));
        // Width and height cover the whole span, so merged cells get one rectangle.
        int w = (int) columnWidth.getRangeValue(column, column + columnSpan);
        int h = (int) rowHeight.getRangeValue(row, row + rowSpan);
        return new Rectangle(x, y, w, h);
    }
}
