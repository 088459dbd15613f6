package com.fr.web;

/**
 * Thrown when a reportlet cannot create its report template.
 */
public class ReportletException extends Exception {

    /**
     * A fixed serial id; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 3907312345566234122L;

    public ReportletException() {
        super();
    }

    public ReportletException(String message) {
        super(message);
    }

    public ReportletException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportletException(Throwable cause) {
        super(cause);
    }
}
