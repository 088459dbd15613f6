/*
 * Serves the fill-in (write) requests of a report session. A class initializer reads a license
 * payload once and may switch write support off. dealWithRequest then either refuses the request
 * or resolves the session and dispatches on the prefix string. Handlers either delegate to
 * SessionIDInfor or answer here with HTML for one sheet, a one-element JSON array for a
 * calculation, or a plain status word. Each handler that answers here opens its own PrintWriter,
 * then flushes and closes it.
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.html.Tag;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.FormException;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Consts;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.WriteCellWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理填报请求
 */
public class WriteDealWith {
    /**
     * Stays true unless the initializer below finds a payload whose checks all pass and whose
     * edition is present and is neither 0 nor 2. It is read by dealWithRequest on every call.
     */
    private static boolean supportWrite = true;

    static {
    	// Runs once when the class loads. Decode errors are ignored, and the next block parses
    	// whatever bytes reached baos. Any failure there is also ignored, so supportWrite keeps
    	// its default.
    	byte[] bytes = FRCoreContext.getBytes();
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try {
    		RSADecode.decode(bytes, baos);
    	} catch (Exception e) {
    		//忽略
    	}
    	try {
	        JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
			// The edition check runs only when all of these hold: the payload's mac address
			// matches this machine, its version equals Consts.getVersion(), and its deadline in
			// epoch milliseconds is later than now.
			if (jo.has("macaddress") && BaseCoreUtils.matchMacAddress(jo.getString("macaddress"))
					&& jo.has("version")
					&& ComparatorUtils.equals(Consts.getVersion(), jo.getString("version"))
					&& jo.has("deadline") && jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis()) {
				// Edition values 0 and 2 keep write support. For example, edition 1 turns it off,
				// and a missing edition key leaves it on.
				if (jo.has("edition") && jo.getInt("edition") != 0
						&& jo.getInt("edition") != 2) {
					supportWrite = false;
				}
			}
		} catch (Exception e) {
			//忽略
		}
    }

    /**
     * Only the static entry points are used, so the class is never instantiated.
     */
    private WriteDealWith() {
    }

    public static void dealWithRequest(String prefix, String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {

        // This is checked before the session lookup, so a disabled edition answers with the fixed
        // text even for an unknown session ID.
        if (!supportWrite) {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.print("This edition dosen't support write, please buy a enterprise edition!");
            pw.flush();
            pw.close();
            return;
        }

        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

        // A null info means the session ID is unknown or timed out. The error handler writes the
        // response and nothing is dispatched.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // Prefixes are tried in order. The first seven, from write_content to write_calculate,
        // compare case-sensitively, and the rest use equalsIgnoreCase. An unknown prefix writes
        // nothing to the response.
        if ("write_content".equals(prefix)) {
            readContent(sessionIDInfor, req, res);
        } else if ("write_appendrcdata".equals(prefix)) {
            sessionIDInfor.simpleInsertRecord(req, res);
        } else if ("write_appenddata".equals(prefix)) {
            sessionIDInfor.insertRecord(req, res);
        } else if ("write_deletercdata".equals(prefix)) {
            sessionIDInfor.simpleDeleteRecord(req, res);
        } else if ("write_deletedata".equals(prefix)) {
            sessionIDInfor.smartDeleteRecord(req, res);
        } else if ("write_undeletedata".equals(prefix)) {
            sessionIDInfor.smartUnDeleteRecord(req, res);
        } else if ("write_calculate".equals(prefix)) {
            calculate(req, res, sessionIDInfor);
        } else if ("write_verify".equalsIgnoreCase(prefix)) {
            sessionIDInfor.checkValueVerify(req, res);
        } else if ("write_present".equalsIgnoreCase(prefix)) {
            sessionIDInfor.present(req, res);
        } else if ("write_saveContent".equalsIgnoreCase(prefix)) {
            saveContent(res);
        } else if ("write_writeContent".equalsIgnoreCase(prefix)) {
            submitReport(sessionIDInfor, res);
        } else if ("write_undoContent".equalsIgnoreCase(prefix)) {
            //撤销不做处理
        } else if ("write_importExcelData".equalsIgnoreCase(prefix)) {
            sessionIDInfor.importExcelData(req, res);
        }

    }

    private static void readContent(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A non-numeric reportIndex makes parseInt throw NumberFormatException, which propagates
        // out of dealWithRequest.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        Report report2Show = sessionIDInfor.getReport2Show(reportIndex);

        PrintWriter pw = WebUtils.createPrintWriter(res);

        writeReportPane(pw, report2Show, reportIndex, new Repository(req, sessionIDInfor));
        pw.flush();
        pw.close();
    }

    /**
     * Builds one absolutely positioned, scrollable sheet-container div and writes it as HTML. It
     * holds either the plain cell table inside a box sized to the sheet, or the frozen layout when
     * the web-write settings define a frozen column/row. After that come the four edge divs, the
     * dot mask and a hidden editor div.
     */
    private static void writeReportPane(PrintWriter out, Report report, final int reportIndex, final Repository repo) {
        Tag bigContainer = new Tag("div");
        bigContainer.css("position", "absolute").css("overflow", "auto").cls("sheet-container");
        // A null at any step along web attr, web write or frozen column/row selects the unfrozen
        // layout.
        if (report.getReportWebAttr() == null || report.getReportWebAttr().getWebWrite() == null
                || report.getReportWebAttr().getWebWrite().getFrozenColumnRow() == null) {
            final Tag jsReport = HTMLWriterUtils.writeJSReport(report, reportIndex, new WriteCellWriter(reportIndex, repo), repo);
            DynamicValueList pcw = ReportHelper.getColumnWidthList(report);
            DynamicValueList prh = ReportHelper.getRowHeightList(report);
            // The totals are the summed column widths and row heights from index 0, floored at 1.
            // For example, a sum of 0 gives rw = 1, so the box is 6px wide after the +5 margin.
            int rw = Math.max(pcw.getRangeValueFromZero(report.getColumnCount()), 1);
            int rh = Math.max(prh.getRangeValueFromZero(report.getRowCount()), 1);
            Tag reportBox = new Tag("div").css("width", (rw + 5) + "px").css("height", (rh + 5) + "px");
            // The background is sized to the same padded box, so it covers the whole table area.
            HTMLWriterUtils.writeBackground(reportBox, ReportUtils.getReportSettings(report).getBackground(), new ReportBackgroundDimension(rw + 5, rh + 5), false, repo);
            reportBox.sub(jsReport);
            bigContainer.sub(reportBox);
        } else {
            HTMLWriterUtils.writeFrozenContent(bigContainer, report, report.getReportWebAttr().getWebWrite().getFrozenColumnRow(), reportIndex, new WriteCellWriter(reportIndex, repo), repo);
        }

        Tag mask = new Tag("div");
        Tag top = new Tag("div");
        Tag left = new Tag("div");
        Tag bottom = new Tag("div");
        Tag right = new Tag("div");
        bigContainer.sub(top);
        bigContainer.sub(left);
        bigContainer.sub(bottom);
        bigContainer.sub(right);
        bigContainer.sub(mask);

        top.cls("fDtop");
        left.cls("fDleft");
        bottom.cls("fDbottom");
        right.cls("fDright");
        mask.cls("fDdot");

        // Each edge div gets an image tag checked out with 1, 1 and hidden, while the mask's tag
        // uses 5, 5 and stays visible.
        top.sub(repo.checkoutImageTag(null, 1, 1).css("display", "none"));
        left.sub(repo.checkoutImageTag(null, 1, 1).css("display", "none"));
        bottom.sub(repo.checkoutImageTag(null, 1, 1).css("display", "none"));
        right.sub(repo.checkoutImageTag(null, 1, 1).css("display", "none"));
        mask.sub(repo.checkoutImageTag(null, 5, 5));


        Tag editor = new Tag("div");

        final Tag editorInside = editor;
        bigContainer.sub(editorInside);
        // The editor starts hidden at z-index 4 and is added last, after all other children of the
        // container.
        editorInside.cls("x-editor").css("position", "absolute").css("display", "none")
                .css("z-index", "4").css("padding-left", "0px");
        // The tree is rendered only once it is fully assembled; the caller flushes and closes out.
        bigContainer.writeHtml(out);
    }

    /**
     * Answers a one-element JSON array. For ptype "parameter" it holds the session's value for the
     * parameter named pcontent. For "expression" it holds pcontent evaluated as a formula against
     * the sheet chosen by the idx parameter. Any other ptype leaves the single slot null.
     */
    private static void calculate(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor) throws Exception {
        String type = WebUtils.getHTTPRequestParameter(req, "ptype");
        String pcontent = WebUtils.getHTTPRequestParameter(req, "pcontent");

        PrintWriter writer = WebUtils.createPrintWriter(res);

        Object[] result = new Object[1];
        if ("parameter".equals(type)) {
            result[0] = CodeUtils.object2JSONable(sessionIDInfor.getParameterValue(pcontent));
        } else if ("expression".equals(type)) {
            Calculator c = Calculator.createCalculator();
            c.setCurrentReport(sessionIDInfor.getReport2Show(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "idx"))));
            result[0] = CodeUtils.object2JSONable(c.eval(pcontent));
        }
        new JSONArray(result).write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Acknowledges the save with a fixed "success"; no request content is read here.
     */
    private static void saveContent(HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("success");
        writer.flush();
        writer.close();
    }

    /**
     * Writes one word. It writes "null" when submit() returns 0, which is logged as a missing
     * write attribute. It writes "failure" when submit() throws FormException, and "success"
     * otherwise.
     */
    private static void submitReport(SessionIDInfor sessionIDInfor, HttpServletResponse res) throws IOException {
        String signal = null;
        boolean submitFlag = true;
        try {
            if (sessionIDInfor.submit() == 0) {
                signal = "null";
                FRContext.getLogger().log(Level.INFO, "write-attribute is null");
            }
        } catch (FormException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            submitFlag = false;
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // signal takes precedence. submitFlag decides only between success and failure, and signal
        // is still null when submit threw.
        pw.print(signal == null ? (submitFlag ? "success" : "failure") : signal);
        pw.flush();
        pw.close();
    }
}
