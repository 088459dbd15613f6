package com.fr.report.io;

import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.core.doc.PaintDoc;

import java.awt.Dimension;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * Draws every page into one SWF canvas, stacked vertically in unscaled report units.
 */
public class SWFExporter extends AbstractExporter {

    /**
     * 导出SWF文件
     *
     * @param os       the output stream
     * @param report   the report will printed
     *
     * @exception Exception  控制所有异常
     */
    public void export(OutputStream os, Report report) throws Exception {
        this.export(os, report.generateReportPageIterator());
    }

    /**
     * 导出SWF文件
     *
     * @param os       the output stream
     * @param reportBook the report book will printed
     *
     * @exception Exception  控制所有异常
     */
    public void export(OutputStream os, WorkBook reportBook) throws Exception {
        this.export(os, reportBook.generateReportPageIterator());
    }

    /**
     * 导出SWF文件
     *
     * @param os       the output stream
     * @param iter     page book iterator
     *
     * @exception Exception  控制所有异常
     */
    public void export(OutputStream os, PageIterator iter) throws Exception {
        // 通过循环取出所有页 放到一个页面中
        int maxWidth = 0;
        // All pages are collected first because SWFGraphics2D needs the full size before export
        // starts. Pages of 800x1100 and 900x1000 give 900x2100.
        int totalHeight = 0;
        List arrayList = new ArrayList();
        while (iter.hasNext()) {
            ReportPage rp = iter.next();
            maxWidth = Math.max(maxWidth, rp.getPaperWidth());
            totalHeight += rp.getPaperHeight();
            arrayList.add(rp);
        }
        java.awt.Dimension dim = new Dimension(maxWidth, totalHeight);
        SWFGraphics2D g2d = new SWFGraphics2D(os, dim);
        g2d.startExport();
        int y = 0;
        int size = arrayList.size();

        for (int i = 0; i < size; i++) {
            ReportPage rp = (ReportPage)arrayList.get(i);
            // The translate is undone after each page, so every page is offset from the origin
            // only by the sum of the heights before it.
            g2d.translate(0, y);
            // convert ReportPage to Paint Document.
            (new PaintDoc(rp, g2d, true)).convert();
            //step to paint next page.
            g2d.translate(0, -y);
            y += rp.getPaperHeight();
        }
        g2d.endExport();
    }
}
