package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.FRSecurityDispatcher;
import com.fr.privilege.filter.core.LoginOutDealWith;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends every request of the report servlet through FRSecurityDispatcher first (web.xml maps it
 * in front of ReportServlet). With privileges off nothing is guarded. The login ops (auth_*) are
 * answered here; a refused request gets 403 with the reason, and a reportlet request of one not
 * logged in is sent to the login UI.
 */
public class FRSecurityFilter implements Filter {

    public void init(FilterConfig filterConfig) throws ServletException {
        // the settings are read from the same environment the servlet uses, so set it up first
        if (FRContext.getCurrentEnv() == null) {
            FRContext.setCurrentEnv(new ServerEnv(filterConfig.getServletContext()));
        }
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        PrivilegeManager pm = FRContext.getPrivilegeManager();
        // Non-HTTP requests pass straight through, as do all requests when there is no privilege
        // manager or privileges are off.
        if (!(req instanceof HttpServletRequest) || pm == null || !pm.isEnable()) {
            chain.doFilter(req, res);
            return;
        }
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        String op = null;
        try {
            // Reading the parameter can itself throw, and that is refused like a failed check.
            op = WebUtils.getHTTPRequestParameter(request, "op");
            // The dispatcher refuses by throwing; the exception message becomes the log entry and
            // the 403 body.
            FRSecurityDispatcher.dealWithSecurity(request, response);
        } catch (Exception exp) {
            refuse(request, response, pm, exp);
            return;
        }
        // the dispatcher owns the auth_ ops; anything it has written is its answer
        if ((op != null && op.startsWith(LoginOutDealWith.OP_PREFIX)) || response.isCommitted()) {
            return;
        }
        // Only a request the dispatcher let through and left unanswered reaches the report
        // servlet.
        chain.doFilter(req, res);
    }

    private static void refuse(HttpServletRequest request, HttpServletResponse response, PrivilegeManager pm, Exception exp)
            throws IOException, ServletException {
        // A committed response can no longer take a status or a redirect, so nothing more is
        // written.
        if (response.isCommitted()) {
            return;
        }
        Authentication auth = AuthenticationFactory.extractAuthentication(request);
        String reportlet = null;
        try {
            reportlet = WebUtils.getHTTPRequestParameter(request, "reportlet");
        } catch (Exception e) {
            // an unreadable parameter is refused below
        }
        // A reportlet request without a login goes to the login page instead of getting 403. A
        // logged-in user who is refused, any request without a reportlet, or a missing login UI
        // gets 403.
        if (reportlet != null && (auth == null || !auth.isAuthenticated()) && pm.getLoginoutUI() != null) {
            try {
                pm.getLoginoutUI().writeLoginPage(request, response);
            } catch (Exception e) {
                // Wrapped so that the container sees a ServletException.
                throw new ServletException(e);
            }
            return;
        }
        FRContext.getLogger().log(Level.INFO, exp.getMessage());
        // The reason is logged at INFO and also written as the response body.
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(exp.getMessage());
        writer.flush();
        writer.close();
    }

    public void destroy() {
    }
}
