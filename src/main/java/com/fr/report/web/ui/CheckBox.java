package com.fr.report.web.ui;

/**
 * A check box.
 */
public class CheckBox extends FieldEditor {

    public String getXType() {
        // The browser control type; changing it changes the control built.
        return "checkbox";
    }
}
