package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that exports to Excel as the report is.
 */
public class ExcelO extends Button {

    public ExcelO() {
        super("Excel (Original)");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "excelo";
    }
}
