package com.fr.report.web.ui;

/**
 * An editor of a text.
 */
public class TextEditor extends FieldEditor {

    public String getXType() {
        return "text";
    }
}
