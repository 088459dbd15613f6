package com.fr.report.web.ui;

/**
 * A combo box whose choices are checked.
 */
public class ComboCheckBox extends ComboBox {

    /**
     * The browser control type; changing it changes the control built.
     */
    public String getXType() {
        return "combocheckbox";
    }
}
