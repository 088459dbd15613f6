package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that prints through Flash.
 */
public class FlashPrint extends Button {

    public FlashPrint() {
        super("Flash Print");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "flashprint";
    }
}
