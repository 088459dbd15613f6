package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that exports to Excel, each page on its own sheet.
 */
public class ExcelS extends Button {

    public ExcelS() {
        super("Excel (Sheets)");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "excels";
    }
}
