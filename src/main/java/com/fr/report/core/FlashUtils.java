package com.fr.report.core;

import com.fr.report.ReportPage;

import java.io.OutputStream;

/**
 * Writes report pages as Flash (SWF) movies.
 */
public class FlashUtils {
    private FlashUtils() {
    }

    /**
     * Writes one page as SWF to out, closing the stream when close is true.
     */
    public static void reportPage2Flash(ReportPage page, OutputStream out, boolean close) {
        throw new UnsupportedOperationException("FlashUtils.reportPage2Flash");
    }
}
