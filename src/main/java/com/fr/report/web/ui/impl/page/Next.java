package com.fr.report.web.ui.impl.page;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that shows the next page.
 */
public class Next extends Button {

    public Next() {
        super("Next");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "next";
    }
}
