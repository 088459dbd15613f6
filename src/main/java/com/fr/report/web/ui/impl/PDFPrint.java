package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that prints through PDF.
 */
public class PDFPrint extends Button {

    public PDFPrint() {
        super("PDF Print");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "pdfprint";
    }
}
