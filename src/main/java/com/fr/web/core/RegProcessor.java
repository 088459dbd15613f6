package com.fr.web.core;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The registration requests: op=reg shows the registration form. Taking a licence in
 * (op=reg_*) belongs to the licence mechanism, which this server does not have.
 */
public class RegProcessor {

    private RegProcessor() {
    }

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        if ("reg".equalsIgnoreCase(op)) {
            writeRegPage(req, res);
        } else {
            throw new UnsupportedOperationException("RegProcessor." + op);
        }
    }

    /**
     * Writes a page holding the registration form.
     */
    public static void writeRegPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.println("<html><head><title>Registration</title></head><body>");
        out.println(HTMLWriterUtils.writeRegForm(req).toHtml());
        out.println("</body></html>");
        out.flush();
        out.close();
    }
}
