package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.report.ReportPage;
import com.fr.report.core.doc.PaintDoc;

import org.freehep.graphicsio.swf.SWFGraphics2D;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Writes report pages as Flash (SWF) movies.
 */
public class FlashUtils {
    private FlashUtils() {
    }

    /**
     * Writes one page as SWF to out, closing the stream when close is true. The movie is the
     * paper in points (72 per inch) with the page painted for print.
     */
    public static void reportPage2Flash(ReportPage page, OutputStream out, boolean close) {
        // Pixels to points. At resolution 96 a paper width of 960 becomes 720 points.
        double scale = 72.0 / page.getResolution();
        // Rounded up so the movie never cuts off the page's last partial point.
        Dimension size = new Dimension((int) Math.ceil(page.getPaperWidth() * scale),
                (int) Math.ceil(page.getPaperHeight() * scale));
        // the movie's end is written to a stream that stays open; the caller's flag closes it
        SWFGraphics2D g2d = new SWFGraphics2D(new KeepOpenStream(out), size);
        g2d.startExport();
        new PaintDoc(page, (java.awt.Graphics2D) g2d.create(), true).convert();
        g2d.endExport();
        try {
            // Flushed even when the stream stays open, so all the movie's bytes reach it.
            out.flush();
            if (close) {
                out.close();
            }
        } catch (IOException e) {
            // A failure to flush or close is logged, not thrown.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    private static class KeepOpenStream extends java.io.FilterOutputStream {
        KeepOpenStream(OutputStream out) {
            super(out);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            // Passes the whole block in one call instead of FilterOutputStream's byte-at-a-time
            // writes.
            out.write(b, off, len);
        }

        public void close() throws IOException {
            // Only flushes, so ending the movie never closes the caller's stream.
            flush();
        }
    }
}
