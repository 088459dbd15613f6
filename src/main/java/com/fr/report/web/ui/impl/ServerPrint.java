package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that prints on the server.
 */
public class ServerPrint extends Button {

    public ServerPrint() {
        super("Server Print");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "serverprint";
    }
}
