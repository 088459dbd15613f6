package com.fr.report.web.ui;

/**
 * A date editor whose format holds the time too.
 */
public class DateTimeEditor extends DateEditor {

    public DateTimeEditor() {
        // Extends the default date pattern with hours, minutes and seconds in 24-hour form.
        super("yyyy-MM-dd HH:mm:ss");
    }
}
