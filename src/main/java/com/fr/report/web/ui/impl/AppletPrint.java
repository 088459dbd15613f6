package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that prints through the applet.
 */
public class AppletPrint extends Button {

    public AppletPrint() {
        super("Applet Print");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "appletprint";
    }
}
