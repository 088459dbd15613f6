package com.fr.report.web.ui;

/**
 * A dictionary editor shown as a combo control.
 */
public class ComboBox extends DictionaryEditor {

    public ComboBox() {
    }

    /**
     * The browser control type; changing it changes the control built.
     */
    public String getXType() {
        return "combo";
    }
}
