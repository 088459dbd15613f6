package com.fr.report.core;

/**
 * Raised when cell references or page breaks form a cycle that can never finish.
 */
public class DeathCycleException extends RuntimeException {
    /**
     * Unchecked, so it passes through methods that declare no exceptions.
     */
    public DeathCycleException(String message) {
        super(message);
    }
}
