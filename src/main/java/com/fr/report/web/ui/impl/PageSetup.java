package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that sets up the page.
 */
public class PageSetup extends Button {

    public PageSetup() {
        super("Page Setup");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "pagesetup";
    }
}
