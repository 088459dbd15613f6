package com.fr.report.web.ui.impl.write;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that submits the report.
 */
public class Submit extends Button {

    public Submit() {
        super("Submit");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "submit";
    }
}
