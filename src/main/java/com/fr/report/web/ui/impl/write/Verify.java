package com.fr.report.web.ui.impl.write;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that checks the report.
 */
public class Verify extends Button {

    public Verify() {
        super("Verify");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "verify";
    }
}
