package com.fr.data;

/**
 * Thrown when table data cannot be read (connection, query or row access failed).
 */
public class TableDataException extends Exception {

	public TableDataException(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level failure as the cause, so its stack trace is not lost.
	 */
	public TableDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public TableDataException(Throwable cause) {
		super(cause);
	}
}
