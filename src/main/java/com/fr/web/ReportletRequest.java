package com.fr.web;

/**
 * The request a reportlet creates its template from.
 */
public interface ReportletRequest {

    /**
     * Returns the value of the named parameter, or null when there is none.
     */
    public Object getParameter(String name);
}
