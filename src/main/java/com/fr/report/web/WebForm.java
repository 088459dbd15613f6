package com.fr.report.web;

/**
 * The web settings of form mode.
 */
public class WebForm extends WebContent {

    /**
     * Tag of form-mode settings; they hold only toolbars and listeners.
     */
    public static final String XML_TAG = "WebForm";

    public WebForm() {
    }
}
