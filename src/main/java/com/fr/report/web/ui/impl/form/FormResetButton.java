package com.fr.report.web.ui.impl.form;

import com.fr.report.web.ui.Button;

/**
 * The button that resets the fields of a form-mode report.
 */
public class FormResetButton extends Button {

    /**
     * Sets no text here; the one-argument constructor gives the label instead.
     */
    public FormResetButton() {
    }

    public FormResetButton(String text) {
        super(text);
    }

    public String getXType() {
        return "formreset";
    }
}
