package com.fr.web.core;

import com.fr.report.Report;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.FormCellWriter;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The form-mode requests (op=form_*) of a session.
 */
public class FormDealWith {

    private FormDealWith() {
    }

    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }

        if ("form_content".equals(op)) {
            int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
            Report report = infor.getReport2Show(reportIndex);
            Repository repo = new Repository(req, infor);
            PrintWriter pw = WebUtils.createPrintWriter(res);
            HTMLWriterUtils.writeJSReport(report, reportIndex, new FormCellWriter(repo, reportIndex), repo).writeHtml(pw);
            pw.flush();
            pw.close();
        } else if ("form_submit".equals(op)) {
            // the submitted values become parameters; the report is computed again with them
            infor.applySessionIDInforParameters(req);
            infor.clearPageIterator();
            writeText(res, "success");
        } else if ("form_verify".equals(op)) {
            infor.checkValueVerify(req, res);
        } else if ("form_present".equals(op)) {
            infor.present(req, res);
        } else {
            writeText(res, new StringBuffer().append("Unresolvable Operation:").append(op).toString());
        }
    }

    private static void writeText(HttpServletResponse res, String text) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(text);
        pw.flush();
        pw.close();
    }
}
