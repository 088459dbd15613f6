package com.fr.report.web.ui.impl.write;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that appends a row.
 */
public class AppendColumnRow extends Button {

    public AppendColumnRow() {
        super("Append Row");
    }

    /**
     * The type name differs from the class name; keep it unique and unchanged.
     */
    public String getXType() {
        return "appendrow";
    }
}
