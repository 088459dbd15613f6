/*
 * Serves the report viewer's dialogs over HTTP. A single static entry point resolves the session's
 * state, then dispatches on the operation name to a handler. The read handlers fill a template
 * parameter map with generated HTML fragments and values and stream the rendered template to the
 * response. The submit handlers act on the session's report pages, printing them on a server
 * printer or exporting them to a cached file and mailing it, and answer with a bare "ok", true or
 * false for the client to interpret. The class holds no state of its own: everything shared lives
 * in the session's SessionIDInfor and in the FRContext managers.
 */
package com.fr.web.core.dialog;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.MailHelper;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.file.ConfigManager;
import com.fr.base.print.PrintUtils;
import com.fr.report.ArrayPageIterator;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.ReportConstants;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.PageExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.web.EmailManager;
import com.fr.util.Utils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static-only holder of the dialog handlers; the private constructor keeps it from being
 * instantiated.
 */
public class DialogProcessor {

    private DialogProcessor() {

    }

    /**
     * Resolves the session before anything else, so every handler receives a non-null
     * SessionIDInfor. Operation names are matched case-insensitively, and an op that matches no
     * branch writes nothing to the response.
     */
    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);

        // An unknown or expired session ID is reported through the shared error handler and no
        // handler runs; for example, ID abc yields the message SessionID: "abc" time out.
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }

        // The map is built before dispatch so the templates rendered from it can refer to the
        // request values and the session ID.
        Map parameterMap = WebUtils.createTemplateMap(req);
        parameterMap.put("sessionID", sessionID);

        if ("dialog_readPageSetupDialog".equalsIgnoreCase(op)) {
            readPageSetup(sessionID, infor, req, res);
        } else if ("dialog_submitPageSetupDialog".equalsIgnoreCase(op)) {
            // Page setup submission only acknowledges with "ok"; nothing from the request is read
            // or stored on this path.
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("ok");
            writer.flush();
            writer.close();
        } else if ("dialog_readPrintServerDialog".equalsIgnoreCase(op)) {
            readPrintServerDialog(parameterMap, infor, req, res);
        } else if ("dialog_submitPrintServerDialog".equalsIgnoreCase(op)) {
            submitPrintServerDialog(infor, req, res);
        } else if ("dialog_readEmailDialog".equalsIgnoreCase(op)) {
            readEmailDialog(infor, parameterMap, res);
        } else if ("dialog_submitEmailDialog".equalsIgnoreCase(op)) {
            submitEmailDialog(infor, req, res);
        } else if ("dialog_acrobatReaderDialog".equalsIgnoreCase(op)) {
            readAcrobatReaderDialog(parameterMap, res);
        } else if ("dialog_parameters".equalsIgnoreCase(op)) {
            // Applies the submitted parameters to the session, then clears its page iterator.
            // Unlike the other branches, this one writes no response body.
            infor.applySessionIDInforParameters(req);
            infor.clearPageIterator();
        }
    }

    private static void readPrintServerDialog(Map parameterMap, SessionIDInfor si, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String[] printers = si.getServerPrinterNames();

        // Builds a select element of the session's server printers with the first one preselected;
        // for example, printers P1 and P2 give an option for P1 marked selected followed by a
        // plain option for P2. An empty printer array yields an empty select.
        StringBuffer serverNameList = new StringBuffer();
        serverNameList.append("<select name='serverPrinter' style='width:360px'>");
        for (int i = 0; i < printers.length; i++) {
            String printerName = printers[i];
            String selectProp = "";
            if (i == 0) {
                selectProp = " selected ";
            }

            serverNameList.append("<option value='");
            serverNameList.append(printerName);
            serverNameList.append("'");
            serverNameList.append(selectProp);
            serverNameList.append(">");
            serverNameList.append(printerName);
            serverNameList.append("</option>");
        }
        serverNameList.append("</select>");

        parameterMap.put("PrinterServerNameList", serverNameList);

        // The pn value is passed to the template as pageIndex only when present.
        // submitPrintServerDialog reads a request parameter of that same name when the range is
        // current.
        String pageIndex = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pageIndex != null) {
            parameterMap.put("pageIndex", pageIndex);
        }

        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/printServer.html", printWriter, parameterMap);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * Turns the range parameter into a page iterator over the session's pages and prints it. Only
     * a caught PrinterException turns the answer into false; any other exception propagates to the
     * caller of dealWithRequest.
     */
    private static void submitPrintServerDialog(SessionIDInfor si, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ArrayPageIterator apil = null;
        String range = WebUtils.getHTTPRequestParameter(req, "range");
        if (range.equals("all")) {
            apil = new ArrayPageIterator(si.allPages());
        } else if (range.equals("current")) {
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            apil = new ArrayPageIterator(new ReportPage[]{si.getReportPage(pageIndex)});
        } else if (range.equals("specify")) {
            // The specify value is a comma-separated decimal list. Sorting and removing equal
            // entries prints each page once in ascending order; for example, "3,1,3" becomes page
            // indexes 1 and 3.
            String specify = WebUtils.getHTTPRequestParameter(req, "specify");
            List list = new ArrayList();
            IntList il = IntList.toIntListDecimal(specify, ',');
            il.sort();
            il.removeEqual();

            for (int i = 0; i < il.size(); i++) {
                list.add(si.getReportPage(il.get(i)));
            }
            apil = new ArrayPageIterator(
                    (ReportPage[]) list.toArray(new ReportPage[list.size()]));
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        try {
            String printerName = WebUtils.getHTTPRequestParameter(req, "serverPrinter");

            // With a non-blank printer name the four-argument PrintUtils.print targets that
            // printer; otherwise the three-argument overload is used without a name.
            if (StringUtils.isNotBlank(printerName)) {
                PrintUtils.print(apil, false, printerName, null);
            } else {
                PrintUtils.print(apil, false, null);
            }
            writer.print(true);

        } catch (PrinterException e) {
            e.printStackTrace();

            writer.print(false);
        }
        writer.flush();
        writer.close();

    }

    /**
     * Fills the page setup template with the session's paper size, orientation and margins.
     * Settings values are converted with convertInchesToMillimeters for the China locale and shown
     * unconverted, labelled in inches, otherwise.
     */
    private static void readPageSetup(String sessionID, SessionIDInfor infor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Locale local = FRContext.getLocale();

        // A fresh map is built here rather than reusing the dispatcher's, so it again holds the
        // request values plus sessionID.
        Map paraMap = WebUtils.createTemplateMap(req);
        paraMap.put("sessionID", sessionID);

        ReportSettings reportSettings = infor.getReportSettings();

        int orientation = reportSettings.getOrientation();
        PaperSize paperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();
        double left = margin.getLeft();
        double top = margin.getTop();
        double right = margin.getRight();
        double bottom = margin.getBottom();

        // A missing paper size falls back to A4, so both the size list and the width and height
        // fields have a value to show.
        if (paperSize == null) {
            paperSize = PaperSize.PAPERSIZE_A4;
        }

        // find records whether the current size equals any predefined entry; it decides between
        // checking the predefined choice and the custom choice.
        boolean find = false;

        StringBuffer buffer = new StringBuffer();

        buffer.append("<select name=\"predefinedPaperSize\">");

        // Each entry is a name and PaperSize pair. The option value and text are the name, and the
        // text then appends the dimensions; for example, a size of 8.5 by 11 outside the China
        // locale shows as [8.5x11 followed by the localized inches label and a closing bracket.
        for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
            Object[] pair = ReportConstants.PaperSizeNameSizeArray[i];
            // Only the first match sets predefined, but every matching entry is marked selected.
            if (!find && ComparatorUtils.equals(paperSize, pair[1])) {
                paraMap.put("predefined", "checked");
                find = true;
            }

            buffer.append("<option value=\"");
            buffer.append(pair[0]);
            buffer.append("\" ");
            if (ComparatorUtils.equals(paperSize, pair[1])) {
                buffer.append("selected");
            }
            buffer.append(">");
            buffer.append(pair[0]);
            PaperSize ps = (PaperSize) pair[1];
            buffer.append(" [");
            if (ComparatorUtils.equals(Locale.CHINA, local)) {
                buffer.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(ps.getWidth())));
                buffer.append("x");
                buffer.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(ps.getHeight())));
                buffer.append(" ");
                buffer.append(Inter.getLocText("PageSetup-mm"));
            } else {
                buffer.append(ps.getWidth());
                buffer.append("x");
                buffer.append(ps.getHeight());
                buffer.append(" ");
                buffer.append(Inter.getLocText("PageSetup-inches"));
            }
            buffer.append("]");
            buffer.append("</option>");
        }

        buffer.append("</select>");

        paraMap.put("predefinedPaperSize", buffer);

        // 0 is portrait orientation
        if (orientation == 0) {
            paraMap.put("portrait", "checked");
        } else {
            // Every non-zero orientation value is shown as landscape.
            paraMap.put("landscape", "checked");
        }

        if (ComparatorUtils.equals(Locale.CHINA, local)) {
            paraMap.put("Unit", Inter.getLocText("PageSetup-mm"));
        } else {
            paraMap.put("Unit", Inter.getLocText("PageSetup-inches"));
        }

        if (!find) {
            paraMap.put("custom", "checked");
        }

        // The editable fields use the same unit choice as the list; for example, a 1 inch margin
        // displays as about 25.4 under the China locale and as 1 elsewhere.
        if (ComparatorUtils.equals(Locale.CHINA, local)) {
            paraMap.put("paperwidth", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth())));
            paraMap.put("paperheight", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight())));
            paraMap.put("topmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(top)));
            paraMap.put("leftmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(left)));
            paraMap.put("bottommargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(bottom)));
            paraMap.put("rightmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(right)));
        } else {
            paraMap.put("paperwidth", Utils.doubleToString(paperSize.getWidth()));
            paraMap.put("paperheight", Utils.doubleToString(paperSize.getHeight()));
            paraMap.put("topmargin", Utils.doubleToString(top));
            paraMap.put("leftmargin", Utils.doubleToString(left));
            paraMap.put("bottommargin", Utils.doubleToString(bottom));
            paraMap.put("rightmargin", Utils.doubleToString(right));
        }

        // The save-settings checkbox is offered, already checked, only when the request carries a
        // reportSettings parameter.
        if (WebUtils.getHTTPRequestParameter(req, "reportSettings") != null) {
            paraMap.put("saveReportSettings",
                    new StringBuffer()
                            .append("<input type =\"checkbox\" name=\"saving\"  checked>").append(Inter.getLocText("PageSetup-Saving_current_settings_to_server")).append(".<br>").toString());
        }

        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/pageSetup.html", printWriter, paraMap);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * The sender address is added only when the session has an email manager; otherwise the
     * template receives no fromAddress entry.
     */
    private static void readEmailDialog(SessionIDInfor infor, Map parameterMap, HttpServletResponse res) throws Exception {
        EmailManager emailManager = infor.getEmailManager();
        if (emailManager != null) {
            parameterMap.put("fromAddress", emailManager.getFromEmailAddress());
        }

        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/email.html", printWriter, parameterMap);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * Exports every session page in the requested format to a new file under the cache directory,
     * then mails that file as an attachment. The response is true or false, except for an
     * unrecognized format, which is routed to the error handler.
     */
    private static void submitEmailDialog(SessionIDInfor si, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ConfigManager confManager = FRContext.getConfigManager();

        // Whitespace in the title becomes underscores; for example, "Sales Report" becomes
        // Sales_Report.
        String reportName = si.getReportletTitle().replaceAll("\\s", "_");
        int openBrowser = WebUtils.getClientBrowser(req);
        String fileName;
        // browser types 0 and 1 get a URL-encoded file name
        if (openBrowser == 0 ||
                openBrowser == 1) {
            fileName = URLEncoder.encode(reportName, "UTF-8");
        } else {
            // For other browsers, the name's UTF-8 bytes are reinterpreted as ISO8859-1, so each
            // char of the resulting string holds one raw UTF-8 byte.
            fileName = new String(reportName.getBytes("UTF-8"), "ISO8859-1");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String exten = "";

        String format = WebUtils.getHTTPRequestParameter(req, "format");

        if (format.equalsIgnoreCase("PDF")) {
            exten = "pdf";
        } else if (format.equalsIgnoreCase("Excel")) {
            exten = "xls";
        } else if (format.equalsIgnoreCase("SVG")) {
            exten = "svg";
        } else if (format.equalsIgnoreCase("HTML")) {
            exten = "zip";
        } else if (format.equalsIgnoreCase("CSV")) {
            exten = "csv";
        } else if (format.equalsIgnoreCase("Text")) {
            exten = "txt";
        } else if (format.equalsIgnoreCase("Word")) {
            exten = "doc";
        }
        // The file goes into a subdirectory named by an underscore and the current millisecond
        // time, for example _<millis>/Sales_Report.pdf.
        File fileHandle = new File(FRContext.getCacheManager().getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append(fileName).append(".").append(exten).toString());

        // While the path exists, a fresh timestamp and a counter suffix are tried, for example
        // Sales_Report_0.pdf and then Sales_Report_1.pdf, until an unused path is found.
        int k = 0;
        while (fileHandle.exists()) {
            fileHandle = new File(FRContext.getCacheManager().getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append(fileName).append("_").append(k).append(".").append(exten).toString());
            k++;
        }

        // The timestamp directory is created before the stream is opened, because FileOutputStream
        // does not create missing parent directories.
        File parentDir = fileHandle.getParentFile();
        Utils.mkdirs(parentDir);
        FileOutputStream fos = new FileOutputStream(fileHandle);
        OutputStream os = null;

        Exporter reportExporter = null;

        if (format.equalsIgnoreCase("PDF")) {
            reportExporter = new PDFExporter();
        } else if (format.equalsIgnoreCase("Excel")) {
            reportExporter = new PageExcelExporter();
        } else if (format.equalsIgnoreCase("SVG")) {
            reportExporter = new SVGExporter();
        } else if (format.equalsIgnoreCase("CSV")) {
            reportExporter = new CSVExporter();
        } else if (format.equalsIgnoreCase("Text")) {
            reportExporter = new TextExporter();
        } else if (format.equalsIgnoreCase("Word")) {
            reportExporter = new WordExporter();
        } else {
            // The stream opened above is closed here, since the finally block below is never
            // reached on this path.
            fos.close();
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer().append("Cannot recognize the specifed export format:").append(format).toString());
            return;
        }

        try {
            reportExporter.export(fos, new ArrayPageIterator(si.allPages()));
            // The file is registered before its directory; deleteOnExit removes paths in reverse
            // registration order, so the file goes first and the directory is then empty. Neither
            // is deleted before the mail below is sent.
            fileHandle.deleteOnExit();
            fileHandle.getParentFile().deleteOnExit();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            writer.print("false");
            writer.flush();
            writer.close();

            return;
        } finally {
            // Closing in finally flushes the export on success and releases the stream when the
            // export fails.
            fos.close();
        }

        try {
            // SMTP host and credentials come from the global configuration's email manager, not
            // from the session's manager used by readEmailDialog. When there is none, no host is
            // set here and from stays null.
            EmailManager emailManager = confManager.getReportWebAttr().getEmailManager();

            if (emailManager != null) {
                MailHelper.setSMTPHost(emailManager.getMailHost(), emailManager.getUser(), emailManager.getPassword());
            }

            String to = WebUtils.getHTTPRequestParameter(req, "to");
            String cc = WebUtils.getHTTPRequestParameter(req, "cc");
            String bcc = WebUtils.getHTTPRequestParameter(req, "bcc");

            String from = emailManager == null ? null : emailManager.getFromEmailAddress();
            String subject = WebUtils.getHTTPRequestParameter(req, "subject");

            String message = WebUtils.getHTTPRequestParameter(req, "message");

            // The to, cc and bcc values are passed exactly as received, with the exported file
            // attached; any failure is logged and answered with false.
            MailHelper.send(to, cc, bcc, from, subject, message, fileHandle);

            writer.print("true");

        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            writer.print("false");
        }

        writer.flush();
        writer.close();
        return;
    }

    private static void readAcrobatReaderDialog(Map paraMap, HttpServletResponse res) throws Exception {
        // Uses the two-argument createPrintWriter with UTF8, unlike the other templates, which use
        // the one-argument form.
        PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF8");
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", printWriter, paraMap);
        printWriter.flush();
        printWriter.close();
    }

}
