package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormException;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.FormCellWriter;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The form-mode requests (op=form_*) of a session.
 */
public class FormDealWith {

    private FormDealWith() {
    }

    /**
     * When the session is unknown, the error handler has already written the response and nothing
     * more is written.
     */
    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID, req, res);
        if (infor == null) {
            return;
        }

        if ("form_content".equals(op)) {
            // reportIndex must be present and numeric; otherwise parseInt throws out of this
            // method.
            int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
            Report report = infor.getReport2Show(reportIndex);
            Repository repo = new Repository(req, infor);
            PrintWriter pw = WebUtils.createPrintWriter(res);
            HTMLWriterUtils.writeJSReport(report, reportIndex, new FormCellWriter(repo, reportIndex), repo).writeHtml(pw);
            pw.flush();
            pw.close();
        } else if ("form_submit".equals(op)) {
            // the values of the named widgets go into their cells and are written through the
            // sheets' configs; the form is computed again afterwards
            fillWidgets(infor, req);
            // A FormException is answered as "failure:<message>", and the page iterator is kept as
            // it was.
            try {
                infor.submit();
            } catch (FormException e) {
                writeText(res, new StringBuffer().append("failure:").append(e.getMessage()).toString());
                return;
            }
            // Dropped only after a successful submit, so later pages are built again from the
            // submitted values.
            infor.clearPageIterator();
            writeText(res, "success");
        } else if ("form_verify".equals(op)) {
            infor.checkValueVerify(req, res);
        } else if ("form_present".equals(op)) {
            infor.present(req, res);
        } else {
            // The op comes from the request, so it is HTML-encoded before being echoed back.
            writeText(res, new StringBuffer().append("Unresolvable Operation:").append(CodeUtils.htmlEncode(op)).toString());
        }
    }

    /**
     * Sets each cell whose widget name appears as a request parameter to the sent text. ORIGINAL
     * is stored only when absent, so after repeated submits it still holds the value from before
     * the first one. Cells without a widget or parameter keep their value.
     */
    private static void fillWidgets(SessionIDInfor infor, HttpServletRequest req) {
        for (int i = 0; i < infor.getReportCount(); i++) {
            for (Iterator it = infor.getReport2Show(i).cellIterator(); it.hasNext();) {
                CellElement ce = (CellElement) it.next();
                String name = ce.getWidget() == null ? null : ce.getWidget().getWidgetName();
                String value = name == null ? null : req.getParameter(name);
                if (value != null) {
                    if (ce.getAttribute(CellElementAttribute.ORIGINAL) == null) {
                        ce.setAttribute(CellElementAttribute.ORIGINAL, ce.getValue());
                    }
                    ce.setValue(value);
                }
            }
        }
    }

    private static void writeText(HttpServletResponse res, String text) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(text);
        pw.flush();
        pw.close();
    }
}
