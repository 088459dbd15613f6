package com.fr.report.web.ui.impl.page;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that shows the page number.
 */
public class PageNavi extends Button {

    public PageNavi() {
        super("Page");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "pagenavi";
    }
}
