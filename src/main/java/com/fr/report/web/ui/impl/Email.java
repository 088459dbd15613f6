package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that mails the report.
 */
public class Email extends Button {

    public Email() {
        super("Email");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "email";
    }
}
