package com.fr.report.io;

import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.core.doc.PaintDoc;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * Draws every page into one SVG document, stacked vertically in points.
 */
public class SVGExporter extends AbstractExporter {

    /**
     * Export to SVG.
     *
     * @param report the report will printed
     */
    public void export(OutputStream os, Report report) throws Exception {
        this.export(os, report.generateReportPageIterator());
    }

    /**
     * Export to SVG.
     *
     * @param reportBook the report book will printed
     */
    public void export(OutputStream os, WorkBook reportBook) throws Exception {
        this.export(os, reportBook.generateReportPageIterator());
    }

    /**
     * Export to SVG.
     *
     * @param iter page book iterator
     */
    public void export(OutputStream os, PageIterator iter) throws Exception {
        Document document = GenericDOMImplementation
                .getDOMImplementation().createDocument(null, "svg", null);
        SVGGraphics2D g2d = new SVGGraphics2D(document);
        int y = 0;
        while (iter.hasNext()) {
            ReportPage rp = iter.next();
            // For example, a resolution of 96 gives 0.75, so a paper width of 1000 becomes 750.
            double zoomSize = 72.0 / rp.getResolution();
            double w = rp.getPaperWidth() * zoomSize;
            double h = rp.getPaperHeight() * zoomSize;
            //create a new Graphics2D for this page.
            Graphics2D pg2d = (Graphics2D)g2d.create(0, y, (int)w, (int)h);
            // 72dpi is the default solution.
            pg2d.scale(zoomSize, zoomSize);
            // convert ReportPage to Paint Document.
            (new PaintDoc(rp, pg2d, false)).convert();
            //step to paint next page.
            y += (int)h;
            //releases all system resources, finally.
            pg2d.dispose();
        }
        // The whole document is streamed once, after all pages are painted, and true writes styles
        // as CSS.
        g2d.stream(new OutputStreamWriter(os, "UTF-8"), true);
        os.flush();
    }
}
