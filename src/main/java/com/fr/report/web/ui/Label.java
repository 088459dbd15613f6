package com.fr.report.web.ui;

/**
 * A label showing the value.
 */
public class Label extends FieldEditor {

    public String getXType() {
        return "label";
    }
}
