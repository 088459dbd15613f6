package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an error to the client.
 */
public interface ErrorHandler {

    /**
     * Writes the error as the response; the default handler sends an HTML page with status 500.
     */
    public void error(HttpServletRequest req, HttpServletResponse res, Throwable e);

    /**
     * Takes a plain message, as for an unknown or timed-out session id.
     */
    public void error(HttpServletRequest req, HttpServletResponse res, String message);
}
