package com.fr.report.web.ui.impl.write;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that shows the value of a cell.
 */
public class ShowCellValue extends Button {

    public ShowCellValue() {
        super("Show Cell Value");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "showcellvalue";
    }
}
