package com.fr.web;

import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps a servlet request as a reportlet request; parameters are looked up and decoded
 * like every other request parameter of the server.
 */
public class HttpServletReportletRequest extends HttpServletRequestWrapper implements ReportletRequest {

    public HttpServletReportletRequest(HttpServletRequest request) {
        super(request);
    }

    public HttpServletRequest getHttpServletRequest() {
        // The constructor takes only an HttpServletRequest, so this cast always holds.
        return (HttpServletRequest) getRequest();
    }

    /**
     * The parameter from the query, the request attributes or the session, decoded.
     */
    public String getParameter(String name) {
        // Returns a String, which narrows the Object declared by ReportletRequest.
        return WebUtils.getHTTPRequestParameter(getHttpServletRequest(), name);
    }
}
