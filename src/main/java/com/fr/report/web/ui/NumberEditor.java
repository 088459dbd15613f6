package com.fr.report.web.ui;

/**
 * An editor of a number.
 */
public class NumberEditor extends FieldEditor {

    public String getXType() {
        return "number";
    }
}
