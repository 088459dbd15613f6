package com.fr.report.web.ui;

/**
 * An editor shown as a list.
 */
public class ListEditor extends FieldEditor {

    public String getXType() {
        return "list";
    }
}
