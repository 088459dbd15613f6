/*
 * Draws one ReportPage as a sheet of paper in a scrollable Swing panel, with optional handles for
 * margins and columns. print stores the page, lays out the parent again and schedules a repaint.
 * paintComponent centres the sheet horizontally, 8 px from the top. For lonely-page reports it
 * shrinks the drawing so the summed row and column sizes plus margins fit the paper. It then lets
 * PaintDoc draw the content and adds a border. When adjustMargin is set, it also draws the margin
 * guides, the column handles and a guide at dragXY. The drag fields are set from outside through
 * the setters and are only read here while painting.
 */
package com.fr.view.core;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.doc.PaintDoc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Report preview for a <code>Report</code> object.
 *
 * @see com.fr.report.Report
 */
public class InnerPreviewPane extends JPanel implements Scrollable {

    /**
     * Page being previewed; it is null until print is called, and while null paintComponent draws
     * nothing and getPreferredSize falls back to an A4-based size.
     */
    private ReportPage reportPage;

    /**
     * When true, paintComponent draws margin guide lines, margin handles and column handles over
     * the page.
     */
    private boolean adjustMargin = false;

    private int dragType = DEFAULT;

    /**
     * Page-space position of the drag guide: an x for left, right and column drags, a y for top
     * and bottom drags; -1 means unset.
     */
    private int dragXY = -1;

    /**
     * Only stored and returned by this class; painting does not read it.
     */
    private int columnIndex = -1;

    /**
     * Drag type codes matched against dragType in paintComponent; DEFAULT means no drag guide is
     * drawn.
     */
    public static int DEFAULT = 0;
    public static int MARGIN_TOP = 1;
    public static int MARGIN_LEFT = 2;
    public static int MARGIN_BOTTOM = 3;
    public static int MARGIN_RIGHT = 4;
    public static int COLUMN = 5;

    /**
     * Constructor.
     */
    public InnerPreviewPane() {
        // Mid-gray background; with opaque set to false, the standard Swing painting does not fill
        // it.
        this.setBackground(new Color(128, 128, 128));
        this.setOpaque(false);
    }

    public boolean isAdjustMargin() {
        return adjustMargin;
    }

    public void setAdjustMargin(boolean adjust) {
        this.adjustMargin = adjust;
    }

    public int getDragType() {
        return this.dragType;
    }

    public void setDragType(int type) {
        this.dragType = type;
    }

    public int getDragXY() {
        return this.dragXY;
    }

    public void setDragXY(int xy) {
        this.dragXY = xy;
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

    public void setColumnIndex(int i) {
        this.columnIndex = i;
    }

    /**
     * The pane must already be in a container, because getParent() is used directly. The parent is
     * validated and laid out first so the new preferred size (paper plus 8) is applied before the
     * repaint requested within 10 ms.
     */
    public void print(ReportPage page) {            // 用于刷新页面
        this.reportPage = page;
        getParent().validate();
        getParent().doLayout();
        repaint(10L);
    }

    /**
     * 绘制界面。
     *
     * @param graphics 绘图Graphics。
     */
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

        // With no page there is nothing to draw or centre.
        if (this.reportPage == null) {
            return;
        }
        // The next step moves the origin so the paper is centred horizontally and starts 8 px
        // down, the same 8 added to the preferred height; e.g. a panel 800 wide with paper 600
        // gives an x offset of 100.
        Graphics2D g2d = (Graphics2D) graphics;

        // 居中
        g2d.translate((getSize().getWidth() - this.reportPage.getPaperWidth()) / 2, 8);
        Report report = reportPage.getSourceReport();
        ReportSettings rs = ReportUtils.getReportSettings(report);
        // These totals and scales are filled only in lonely-page mode and are read only under the
        // same condition.
        int paperWidth = 0;
        int paperHeight = 0;
        double scaleX = 0;
        double scaleY = 0;

        // The content size is taken as the sum of every column width and every row height of the
        // source report.
        if (rs.isLonelyPage()) {
            DynamicValueList colwidths = ReportHelper.getColumnWidthList(report);
            DynamicValueList rowheights = ReportHelper.getRowHeightList(report);
            int cc = report.getColumnCount();
            int rc = report.getRowCount();
            for (int i = 0; i < cc; i++) {
                paperWidth += colwidths.get(i);
            }
            for (int i = 0; i < rc; i++) {
                paperHeight += rowheights.get(i);
            }

            // Each rate is paper size over content plus margins; e.g. paper width 600, margins 50
            // and 50, and columns totalling 1000 give 600/1100 ≈ 0.545.
            double hRate = this.reportPage.getPaperWidth() /
                    (double) (this.reportPage.getMarginLeft() + this.reportPage.getMarginRight() + paperWidth);
            double vRate = this.reportPage.getPaperHeight() /
                    (double) (this.reportPage.getMarginTop() + this.reportPage.getMarginBottom() + paperHeight);

            // The scale only shrinks: a rate of 1 or more is capped at 1, so small content is
            // drawn at natural size.
            scaleX = hRate < 1 ? hRate : 1;
            scaleY = vRate < 1 ? vRate : 1;

            // The white sheet uses paper size on an axis whose scale is 1, and
            // content-plus-margins size otherwise, which the scale maps back onto the paper; e.g.
            // 1100 × 0.545 ≈ 600.
            g2d.scale(scaleX, scaleY);
            ColorBackground.getInstance(Color.white).paint(g2d,
                    new Rectangle2D.Double(0, 0, scaleX == 1 ? this.reportPage.getPaperWidth()
                            : (double) (this.reportPage.getMarginLeft() + this.reportPage.getMarginRight() + paperWidth),
                            scaleY == 1 ? this.reportPage.getPaperHeight()
                                    : (double) (this.reportPage.getMarginTop() + this.reportPage.getMarginBottom() + paperHeight)));
        }
        // Content is painted after the white sheet so it lands on top, and before the border so
        // the outline stays visible.
        PaintDoc pd = new PaintDoc(this.reportPage, g2d, false);
        pd.convert();

        // In lonely-page mode the border follows the same size rule as the white fill, so it
        // outlines the sheet exactly.
        g2d.setPaint(UIManager.getColor("controlDkShadow"));
        if (rs.isLonelyPage()) {
            GraphHelper.drawRect(g2d, 0, 0, scaleX == 1 ? this.reportPage.getPaperWidth()
                    : (double) (this.reportPage.getMarginLeft() + this.reportPage.getMarginRight() + paperWidth),
                    scaleY == 1 ? this.reportPage.getPaperHeight()
                            : (double) (this.reportPage.getMarginTop() + this.reportPage.getMarginBottom() + paperHeight));
        } else {
            // Normal pages are outlined at paper size with no scaling applied.
            GraphHelper.drawRect(g2d, 0, 0, this.reportPage.getPaperWidth(), this.reportPage.getPaperHeight());
        }
        //拖动缩略图可以修改边距（最简单的界面实现）
        int paperW = this.reportPage.getPaperWidth();
        // These page coordinates are drawn through whatever scale is still set on g2d, since it is
        // not reset.
        int paperH = this.reportPage.getPaperHeight();

        int marginT = this.reportPage.getMarginTop();
        int marginL = this.reportPage.getMarginLeft();
        int marginB = this.reportPage.getMarginBottom();
        int marginR = this.reportPage.getMarginRight();
        if (isAdjustMargin()) {
            //画定位板辅助线
            g2d.setPaint(Color.DARK_GRAY);
            // Each guide sits on a margin's inner edge: top at marginT, bottom at paperH −
            // marginB, left at marginL, right at paperW − marginR; e.g. paperH 1000 and marginB 80
            // give y 920.
            GraphHelper.drawLine(g2d, 0, marginT, paperW, marginT, 7); //TOP 上
            GraphHelper.drawLine(g2d, 0, (paperH - marginB), paperW, (paperH - marginB), 7);//BOTTOM 下
            GraphHelper.drawLine(g2d, marginL, 0, marginL, paperH, 7);//左
            GraphHelper.drawLine(g2d, (paperW - marginR), 0, (paperW - marginR), paperH, 7);//右

            // 画定位板
            g2d.setPaint(Color.BLACK);
            // Handles are 8 long and 2×1.5+1 = 4 thick, starting 1.5 before their guide so the
            // guide runs through them; each margin gets one handle at each paper edge it meets.
            double w = 1.5;
            double h = 8;
            GraphHelper.fillRect(g2d, 0, (marginT - w), h, 2 * w + 1);
            GraphHelper.fillRect(g2d, (paperW - h), (marginT - w), h, 2 * w + 1);
            GraphHelper.fillRect(g2d, (marginL - w), 0, 2 * w + 1, h);
            GraphHelper.fillRect(g2d, (marginL - w), (paperH - h), 2 * w + 1, h);
            GraphHelper.fillRect(g2d, 0, (paperH - marginB - w), h, 2 * w + 1);
            GraphHelper.fillRect(g2d, (paperW - h), (paperH - marginB - w), h, 2 * w + 1);
            GraphHelper.fillRect(g2d, (paperW - marginR - w), 0, 2 * w + 1, h);
            GraphHelper.fillRect(g2d, (paperW - marginR - w), (paperH - h), 2 * w + 1, h);

            //拖动缩略图修改列宽
            //给出列定位板
            int[] ws = this.reportPage.getColumnWidthArray();
            // t accumulates column widths from the left margin, so each handle marks a column's
            // right edge; e.g. marginL 50 and widths 100, 80 give handles at 150 and 230, each
            // with a 12-long line (h×3/2).
            int t = marginL;
            for (int i = 0; i < ws.length; i++) {
                t += ws[i];
                GraphHelper.fillRect(g2d, (t - w), 0, 2 * w + 1, h);
                //下面画个辅助线
                GraphHelper.drawLine(g2d, t, 0, t, h * 3 / 2);
            }

            // 拖动变框的辅助线
            if (getDragType() != DEFAULT) {
                g2d.setPaint(Color.DARK_GRAY);
                // The drag guide spans the whole paper: vertical at x = dragXY for left, right and
                // column drags, horizontal at y = dragXY for top and bottom drags.
                if (dragType == MARGIN_LEFT || dragType == MARGIN_RIGHT || dragType == COLUMN) {
                    GraphHelper.drawLine(g2d, getDragXY(), 0, getDragXY(), paperH, 7);
                } else if (dragType == MARGIN_TOP || dragType == MARGIN_BOTTOM) {
                    GraphHelper.drawLine(g2d, 0, getDragXY(), paperW, getDragXY(), 7);
                }
            }
        }
    }

    public Dimension getPreferredSize() {
        // Without a page, the A4 dimensions are cast to int and then multiplied by 96.
        if (reportPage == null) {
            return new Dimension((int) PaperSize.PAPERSIZE_A4.getWidth() * 96,
                    (int) PaperSize.PAPERSIZE_A4.getHeight() * 96);
        }
        // The extra 8 matches the vertical offset in paintComponent, so the bottom border stays
        // inside the preferred area.
        return new Dimension(reportPage.getPaperWidth(), reportPage.getPaperHeight() + 8);
    }

    /**
     * The viewport asks for room for the whole page.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * One arrow step scrolls a tenth of the visible extent; e.g. a 500 px tall view moves 50 px.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width / 10;

            case SwingConstants.VERTICAL:
                return visibleRect.height / 10;

            default:
                throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
    }

    /**
     * One block step scrolls a full visible extent, paging one screen at a time.
     */
    public int getScrollableBlockIncrement(
            Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width;

            case SwingConstants.VERTICAL:
                return visibleRect.height;

            default:
                throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
    }

    /**
     * When the viewport is wider than the page, the viewport stretches the pane to its width, so
     * the centring in paintComponent uses the whole visible width; otherwise the pane keeps its
     * preferred width and can scroll.
     */
    public boolean getScrollableTracksViewportWidth() {
        if ((getParent() instanceof JViewport)
                && (((JViewport) getParent()).getWidth() > getPreferredSize().width)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as for width, applied to the height.
     */
    public boolean getScrollableTracksViewportHeight() {
        if ((getParent() instanceof JViewport)
                && (getParent().getHeight() > getPreferredSize().height)) {
            return true;
        }
        return false;
    }
}
