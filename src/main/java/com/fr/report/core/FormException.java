package com.fr.report.core;

/**
 * Raised when a fill-in (write) report cannot change or submit its data.
 */
public class FormException extends Exception {
    /**
     * Checked, so every data change on a FormReport declares it and callers must handle it.
     */
    public FormException(String message) {
        super(message);
    }

    public FormException(String message, Throwable cause) {
        super(message, cause);
    }
}
