package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that scales the page.
 */
public class Scale extends Button {

    public Scale() {
        super("Scale");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "scale";
    }
}
