package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that exports to PDF.
 */
public class PDF extends Button {

    public PDF() {
        super("PDF");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "pdf";
    }
}
