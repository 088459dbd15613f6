package com.fr.report.web.ui;

/**
 * A dictionary editor shown as a checkboxgroup control.
 */
public class CheckBoxGroup extends DictionaryEditor {

    public CheckBoxGroup() {
    }

    /**
     * The browser control type; changing it changes the control built.
     */
    public String getXType() {
        return "checkboxgroup";
    }
}
