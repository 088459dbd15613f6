package com.fr.report.web.ui;

/**
 * An editor that uploads a file.
 */
public class FileEditor extends FieldEditor {

    public String getXType() {
        return "file";
    }
}
