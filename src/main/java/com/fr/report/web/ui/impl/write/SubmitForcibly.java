package com.fr.report.web.ui.impl.write;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that submits without the checks.
 */
public class SubmitForcibly extends Button {

    public SubmitForcibly() {
        super("Submit Forcibly");
    }

    /**
     * Each button returns its own type name; keep it unique and unchanged.
     */
    public String getXType() {
        return "submitforcibly";
    }
}
