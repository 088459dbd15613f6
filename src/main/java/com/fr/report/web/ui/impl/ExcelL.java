package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that exports a large report to zipped Excel files.
 */
public class ExcelL extends Button {

    public ExcelL() {
        super("Excel (Large Data)");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "excell";
    }
}
