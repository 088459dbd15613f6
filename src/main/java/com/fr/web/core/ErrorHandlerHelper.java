package com.fr.web.core;

import com.fr.base.FRContext;

import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the error handler of the server; the default one writes an HTML error page.
 */
public class ErrorHandlerHelper {

    /**
     * One handler shared by all requests; setErrorHandler replaces it as a whole.
     */
    private static ErrorHandler errorHandler = new DefaultErrorHandler();

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public static void setErrorHandler(ErrorHandler handler) {
        // A null handler restores the default, so getErrorHandler never returns null.
        errorHandler = handler == null ? new DefaultErrorHandler() : handler;
    }

    /**
     * Writes the message, and the stack trace of an exception, as a small HTML page.
     */
    public static class DefaultErrorHandler implements ErrorHandler {

        public void error(HttpServletRequest req, HttpServletResponse res, Throwable e) {
            // the browser gets the message; the stack trace goes to the log only
            if (e != null) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            // A null exception shows "Error"; a null message becomes the text "null" through
            // String.valueOf instead of failing.
            write(res, e == null ? "Error" : String.valueOf(e.getMessage()), null);
        }

        public void error(HttpServletRequest req, HttpServletResponse res, String message) {
            write(res, message, null);
        }

        private void write(HttpServletResponse res, String message, String detail) {
            try {
                // A committed response can no longer change its status, so the page is only
                // appended in that case.
                if (!res.isCommitted()) {
                    res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
                PrintWriter out = WebUtils.createPrintWriter(res);
                out.println("<html><head><title>Error</title></head><body>");
                out.print("<h3>");
                out.print(escape(message));
                out.println("</h3>");
                if (detail != null && detail.length() > 0) {
                    out.print("<pre>");
                    out.print(escape(detail));
                    out.println("</pre>");
                }
                out.println("</body></html>");
                out.flush();
                out.close();
            } catch (Exception ex) {
                // Failures while writing are only logged, so reporting an error never throws to
                // the caller.
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }

        /**
         * Escapes the characters that could open markup or end a quoted attribute; null gives "".
         * E.g. a<b&c becomes a&lt;b&amp;c.
         */
        private static String escape(String s) {
            if (s == null) {
                return "";
            }
            StringBuffer sb = new StringBuffer(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    }
}
