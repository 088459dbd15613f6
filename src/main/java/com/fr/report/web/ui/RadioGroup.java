package com.fr.report.web.ui;

/**
 * A dictionary editor shown as a radiogroup control.
 */
public class RadioGroup extends DictionaryEditor {

    public RadioGroup() {
    }

    public String getXType() {
        return "radiogroup";
    }
}
