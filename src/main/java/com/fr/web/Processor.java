package com.fr.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A user class that answers the op "serverjs_" for the class named in the request.
 */
public interface Processor {

    /**
     * The implementation writes its whole answer to res itself.
     */
    public void dealWithOperation(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
