package com.fr.web.core;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.report.FloatElement;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.WorkSheet;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.doc.TotalReportDoc;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Converts a report page to HTML tags inside a panel.
 */
public class HTMLDoc {

    private ReportPage page;
    private CellHtmlWriter cellWriter;
    private Tag header;
    private Repository repository;
    private Tag panel;

    /**
     * @param header a tag put before the page content, may be null
     */
    public HTMLDoc(ReportPage page, CellHtmlWriter cellWriter, Tag header, Repository repository, Tag panel) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.header = header;
        this.repository = repository;
        this.panel = panel;
    }

    public ReportPage getPage() {
        return page;
    }

    public Tag getPanel() {
        return panel;
    }

    /**
     * Writes the page (paper, margins, header, footer and content) into the panel.
     */
    public void convert() {
        int paperWidth = page.getPaperWidth();
        int paperHeight = page.getPaperHeight();
        int left = page.getMarginLeft();
        int top = page.getMarginTop();
        int headerHeight = page.getHeaderHeight();
        int footerHeight = page.getFooterHeight();
        // The view is the paper less the margins; e.g. paper 800 wide with margins 50 and 40 gives
        // 710.
        int viewWidth = paperWidth - left - page.getMarginRight();
        // Header and footer heights also come out of the height; the result can be negative, which
        // the content div clamps to 0.
        int viewHeight = paperHeight - top - page.getMarginBottom() - headerHeight - footerHeight;

        if (header != null) {
            panel.sub(header);
        }
        // overflow hidden clips anything that reaches past the paper edge.
        Tag paper = new Tag("div").cls("page-paper").css("position", "relative")
                .css("width", paperWidth + "px").css("height", paperHeight + "px")
                .css("background-color", "white").css("overflow", "hidden");
        panel.sub(paper);

        writeHF(paper, page.getHeader(), left, top, viewWidth, headerHeight);
        // The footer ends at the bottom margin: y = paperHeight - marginBottom - footerHeight.
        writeHF(paper, page.getFooter(), left, paperHeight - page.getMarginBottom() - footerHeight, viewWidth, footerHeight);

        // Content starts below the header, inside the left and top margins.
        Tag content = absolute(new Tag("div"), left, top + headerHeight).cls("page-content")
                .css("width", Math.max(viewWidth, 0) + "px").css("height", Math.max(viewHeight, 0) + "px")
                .css("overflow", "hidden");
        paper.sub(content);
        if (page.isPreviewBackground()) {
            HTMLWriterUtils.writeBackground(content, page.getBackground(),
                    new ReportBackgroundDimension(viewWidth, viewHeight), false, repository);
        }

        // the page's cells, moved to page coordinates and with formulas and page numbers resolved
        WorkSheet sheet = new WorkSheet();
        new TotalReportDoc(page, sheet).convert();
        int contentWidth = sum(page.getColumnWidthArray());
        int contentHeight = sum(page.getRowHeightArray());
        // Centering uses half the free space and is never negative; e.g. view 710 and content 500
        // give x = 105. Content wider than the view starts at 0.
        int x = page.isHorizontalCenterOnPage() ? Math.max((viewWidth - contentWidth) / 2, 0) : 0;
        int y = page.isVerticalCenterOnPage() ? Math.max((viewHeight - contentHeight) / 2, 0) : 0;
        Tag body = absolute(new Tag("div"), x, y);
        content.sub(body);
        // An empty sheet writes no table, but its float elements are still placed.
        if (sheet.getColumnCount() > 0 && sheet.getRowCount() > 0) {
            body.sub(HTMLWriterUtils.writeJSReport(sheet, 0, cellWriter, repository));
        }

        DynamicValueList widths = ReportHelper.getColumnWidthList(sheet);
        DynamicValueList heights = ReportHelper.getRowHeightList(sheet);
        Iterator it = sheet.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            // Floats go into the same body div as the cells, so centering moves them together.
            body.sub(absolute(new Tag("div"), widths.getRangeValueFromZero(fe.getColumn()) + fe.getLeftDistance(),
                    heights.getRangeValueFromZero(fe.getRow()) + fe.getTopDistance()).sub(fe.toTag(repository)));
        }
    }

    /**
     * A header or footer is painted into an image placed at its position on the paper.
     */
    private void writeHF(Tag paper, ReportHF hf, int x, int y, int width, int height) {
        // A missing header or footer, or a size of zero or less, writes nothing; the image needs
        // positive sizes.
        if (hf == null || width <= 0 || height <= 0) {
            return;
        }
        BufferedImage image = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // Painted with the page's own number and total, so page-number fields show this page.
        hf.paint(g2d, new Rectangle2D.Double(0, 0, width, height), width, height,
                page.getCurrentPageNumber(), page.getTotalPages(), false);
        // The graphics are released before the image is handed to the repository.
        g2d.dispose();
        paper.sub(absolute(new Tag("div"), x, y).sub(repository.checkoutImageTag(image, width, height)));
    }

    private static Tag absolute(Tag tag, int x, int y) {
        return tag.css("position", "absolute").css("left", x + "px").css("top", y + "px");
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        return total;
    }
}
