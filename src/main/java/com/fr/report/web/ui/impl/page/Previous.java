package com.fr.report.web.ui.impl.page;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that shows the previous page.
 */
public class Previous extends Button {

    public Previous() {
        super("Previous");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "previous";
    }
}
