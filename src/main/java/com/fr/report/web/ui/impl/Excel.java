package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that exports to Excel, a page a sheet.
 */
public class Excel extends Button {

    public Excel() {
        super("Excel");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "excel";
    }
}
