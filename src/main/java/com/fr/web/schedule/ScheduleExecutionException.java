package com.fr.web.schedule;

/**
 * Thrown when a schedule action fails.
 */
public class ScheduleExecutionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScheduleExecutionException() {
        super();
    }

    public ScheduleExecutionException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that caused this one, readable through getCause.
     */
    public ScheduleExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScheduleExecutionException(Throwable cause) {
        super(cause);
    }
}
