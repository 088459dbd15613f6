package com.fr.report.web.ui.impl.page;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that shows the last page.
 */
public class Last extends Button {

    public Last() {
        super("Last");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "last";
    }
}
