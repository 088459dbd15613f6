package com.fr.report.web.ui.impl.form;

import com.fr.report.web.ui.Button;

/**
 * The button that submits the form of a form-mode report.
 */
public class FormSubmitButton extends Button {

    /**
     * Sets no text here; the one-argument constructor gives the label instead.
     */
    public FormSubmitButton() {
    }

    public FormSubmitButton(String text) {
        super(text);
    }

    public String getXType() {
        return "formsubmit";
    }
}
