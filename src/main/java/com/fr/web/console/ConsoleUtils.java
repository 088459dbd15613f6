package com.fr.web.console;

import com.fr.web.core.RegProcessor;
import com.fr.web.core.ReportletDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The console pages: op=console_reg shows the registration form, op=console_NAME the template
 * /com/fr/web/console/NAME.cpt.
 */
public class ConsoleUtils {

    private static final String CONSOLE_PATH = "/com/fr/web/console/";

    private ConsoleUtils() {
    }

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // This is the text after the first underscore, or the whole op when there is none, e.g.
        // "console_a_b" gives "a_b".
        String name = op == null ? "" : op.substring(op.indexOf('_') + 1);
        if ("reg".equals(name)) {
            RegProcessor.writeRegPage(req, res);
            return;
        }
        // Only letters, digits and underscores are allowed, so the name cannot add a slash or a
        // dot to CONSOLE_PATH.
        if (!isName(name)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // A name with no template answers 404 before any reportlet work begins.
        if (ConsoleUtils.class.getResource(CONSOLE_PATH + name + ".cpt") == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        ReportletDealWith.dealWithReportlet(req, res,
                new SessionIDInfor.EmbeddedTpl(CONSOLE_PATH + name + ".cpt", new ShowWorkBookPolicy.Execute()));
    }

    private static boolean isName(String name) {
        // The empty name, which is also what a missing op gives, is rejected.
        if (name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }
}
