package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.core.html.Tag;
import org.json.JSONObject;
import com.fr.report.ReportPage;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.PageCellWriter;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page-mode requests (op=page_*) of a session.
 */
public class PageDealWith {

    private PageDealWith() {
    }

    /**
     * When the session is unknown, the error handler has already answered and nothing more is
     * written.
     */
    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID, req, res);
        if (infor == null) {
            return;
        }

        if ("page_content".equals(op)) {
            writeContent(infor, req, res);
        } else if ("page_totalpage".equals(op)) {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            // The page count is written as plain text.
            pw.print(infor.allPages().length);
            pw.flush();
            pw.close();
        } else if ("page_present".equals(op)) {
            infor.present(req, res);
        } else if ("page_widget".equals(op)) {
            infor.widget(req, res);
        } else {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.println(new StringBuffer().append("Unresolvable Operation:").append(CodeUtils.htmlEncode(op)).toString());
            pw.flush();
            pw.close();
        }
    }

    /**
     * Writes page "pn" (the first page by default) as JSON: its html, number and the page count
     * (-1 while the count is unknown).
     */
    private static void writeContent(SessionIDInfor infor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing, non-numeric or non-positive pn falls back to page 1; e.g. "0", "-3" and "x"
        // all give 1.
        int pageNumber = 1;
        String pn = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pn != null) {
            try {
                pageNumber = Integer.parseInt(pn.trim());
            } catch (NumberFormatException e) {
                pageNumber = 1;
            }
        }
        if (pageNumber <= 0) {
            pageNumber = 1;
        }

        JSONObject jo = new JSONObject();
        ReportPage page = infor.getReportPage(pageNumber);
        // A page past the end answers with empty html and both numbers 0.
        if (page == null) {
            jo.put("html", "");
            jo.put("currentPage", 0);
            jo.put("totalPage", 0);
        } else {
            // images of the page shown before are dropped first
            infor.clearReportPageImages();
            Tag panel = new Tag("div");
            Repository repository = new Repository(req, infor);
            // convert fills the panel in place; pages are written without a header tag.
            new HTMLDoc(page, new PageCellWriter(repository), null, repository, panel).convert();
            jo.put("html", panel.toHtml());
            jo.put("currentPage", page.getCurrentPageNumber());
            jo.put("totalPage", page.getTotalPages());
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(jo.toString());
        pw.flush();
        pw.close();
    }
}
