package com.fr.cell;

import com.fr.report.Report;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A pane that shows a report in a grid with scroll bars and keeps the grid selection. When the
 * columns (rows) are endless, selection and scrolling may go past the report's last column (row).
 */
public class ReportPane extends JPanel {
    private Report editingReport;
    private GridSelection gridSelection = new GridSelection();
    private Grid grid;
    private JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 100);
    private JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0, 100);
    private boolean columnEndless = true;
    private boolean rowEndless = true;
    private EventListenerList listenerList = new EventListenerList();

    public ReportPane() {
        this(null);
    }

    public ReportPane(Report report) {
        // The grid is built before setEditingReport runs, because that repaints and the scroll
        // listeners use the grid.
        this.grid = new Grid(this);
        setLayout(new BorderLayout());
        add(grid, BorderLayout.CENTER);
        add(horizontalBar, BorderLayout.SOUTH);
        add(verticalBar, BorderLayout.EAST);
        horizontalBar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                grid.setHorizontalValue(e.getValue());
            }
        });
        verticalBar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                grid.setVerticalValue(e.getValue());
            }
        });
        setEditingReport(report);
    }

    public Report getEditingReport() {
        return editingReport;
    }

    public void setEditingReport(Report report) {
        this.editingReport = report;
        // A new report gets a fresh default selection; no selection listener is notified here.
        this.gridSelection = new GridSelection();
        if (report != null) {
            // The maximum is at least 100 and otherwise 50 past the last column or row, leaving
            // room to scroll beyond the report's content.
            horizontalBar.setMaximum(Math.max(100, report.getColumnCount() + 50));
            verticalBar.setMaximum(Math.max(100, report.getRowCount() + 50));
        }
        // A setValue that changes the value fires the adjustment listeners, which move the grid.
        horizontalBar.setValue(0);
        verticalBar.setValue(0);
        repaint();
    }

    public Grid getGrid() {
        return grid;
    }

    public GridSelection getGridSelection() {
        return gridSelection;
    }

    public void setGridSelection(GridSelection gridSelection) {
        // The given object is kept, not copied, so the caller and the pane share it afterwards.
        this.gridSelection = gridSelection;
        fireGridSelectionChanged();
    }

    public boolean isColumnEndless() {
        return columnEndless;
    }

    public void setColumnEndless(boolean columnEndless) {
        // The flag is only stored here; code using the pane reads it.
        this.columnEndless = columnEndless;
    }

    public boolean isRowEndless() {
        return rowEndless;
    }

    public void setRowEndless(boolean rowEndless) {
        this.rowEndless = rowEndless;
    }

    public void addGridSelectionChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeGridSelectionChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Tells the listeners that the selection changed and repaints the grid.
     */
    public void fireGridSelectionChanged() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent e = new ChangeEvent(this);
        // EventListenerList keeps (class, listener) pairs; going backwards notifies the last-added
        // listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(e);
            }
        }
        // The grid is repainted even with no listeners, so a selection change always shows.
        grid.repaint();
    }
}
