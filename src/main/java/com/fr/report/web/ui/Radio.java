package com.fr.report.web.ui;

/**
 * A radio button.
 */
public class Radio extends FieldEditor {

    public String getXType() {
        return "radio";
    }
}
