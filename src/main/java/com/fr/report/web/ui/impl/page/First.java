package com.fr.report.web.ui.impl.page;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that shows the first page.
 */
public class First extends Button {

    public First() {
        super("First");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "first";
    }
}
