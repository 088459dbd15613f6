package com.fr.report.script.core.parser;

/**
 * Raised when a formula cannot be parsed or evaluated.
 */
public class UtilEvalError extends Exception {
    public UtilEvalError(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its stack trace is kept.
     */
    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
