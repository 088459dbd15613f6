package com.fr.report.web.ui.impl.write;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that deletes a row.
 */
public class DeleteColumnRow extends Button {

    public DeleteColumnRow() {
        super("Delete Row");
    }

    /**
     * The type name differs from the class name; keep it unique and unchanged.
     */
    public String getXType() {
        return "deleterow";
    }
}
