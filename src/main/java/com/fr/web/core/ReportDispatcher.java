/*
 * Routes each web request for the report server by its "op" parameter, after the cluster,
 * time-limit and session checks, and serves several small operations itself. A static initializer
 * decodes bytes from FRCoreContext into JSON and sets the shared flashPrintable flag, which gates
 * Flash and PNG page painting. dealWithRequest hands __rtype__ and reportlet requests to
 * ReportletDealWith before any op dispatch happens. Export and e-mail work the same way: they
 * choose an Exporter from the format parameter and feed it every page of the session's
 * SessionIDInfor. The resource handlers first check the path with staysInsideBase, and then
 * setResourceContentType decides whether the content is templated as text or streamed as bytes.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.MailHelper;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.file.FaceManager;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.report.ArrayPageIterator;
import com.fr.report.ReportPage;
import com.fr.report.core.FlashUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.ImageExporter;
import com.fr.report.io.LargeDataPageExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.PDFExporter2;
import com.fr.report.io.PageExcelExporter;
import com.fr.report.io.PageToSheetExcelExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.SWFExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.script.core.FArray;
import com.fr.report.web.EmailManager;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.ServerProcessor;
import com.fr.web.cluster.ClusterUtil;
import com.fr.web.console.ConsoleUtils;
import com.fr.web.core.dialog.DialogProcessor;
import com.fr.web.face.FaceNode;
import com.fr.web.semantic.SemanticDealWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is literally used to dispatch the report request.
 */
public class ReportDispatcher {
	/**
	 * Written only by the static initializer below, once when the class loads. It is read by
	 * dealWithPaintReportPage, which returns without writing anything when the flag is false.
	 */
	private static boolean flashPrintable = true;

	static {
		// A decode failure is ignored here. The parse step below works on whatever bytes were
		// written into out.
		byte[] b = FRCoreContext.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			RSADecode.decode(b, out);
		} catch (Exception e) {
		}

		try {
			JSONObject jo = new JSONObject(new String(out.toByteArray(),
					"UTF-8"));

			// Every condition must hold. Short-circuit evaluation runs each getString, getLong or
			// getInt only after has() has confirmed that key. The checks are: the MAC address
			// matches, the version equals Consts.getVersion(), the deadline in milliseconds is
			// later than the current time, and the edition is at most 3.
			if (jo.has("macaddress")
					&& BaseCoreUtils.matchMacAddress(jo
							.getString("macaddress"))
					&& jo.has("version")
					&& ComparatorUtils.equals(Consts.getVersion(), jo.getString("version"))
					&& jo.has("deadline")
					&& jo.getLong("deadline") > Calendar.getInstance()
							.getTimeInMillis()
					&& jo.has("edition") && jo.getInt("edition") <= 3) {
				flashPrintable = true;
			} else {
				flashPrintable = false;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Constructor.
	 */
	private ReportDispatcher() {
	}

	/**
	 * The method is top dispatcher of request.
	 * 
	 * @param request
	 *            The request.
	 * @param response
	 *            The response.
	 * @throws Exception
	 */
	public static void dealWithRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 集群检查
		if(ClusterUtil.CheckCluster(request, response)){
			// A true result from ClusterUtil.CheckCluster ends dispatch here, before the time
			// check or any session handling.
			return;
		}

        //验证有效性
        if(!checkOperation(request)) {
            // checkOperation returns false once seven days have passed since the context's
            // __initTime_. The error handler then writes the message and no op runs.
            ErrorHandlerHelper.getErrorHandler().error(request, response,
                "Please restart your web server, or contact FineReport to purchase a license.");
            return;
        }
		String op = WebUtils.getHTTPRequestParameter(request, "op");
		// getSessionID is answered before sessionID validation, so a client that has no session
		// can still ask for one.
		if ("getSessionID".equals(op)) {
			SessionDealWith.responseSessionID(request, response);
			return;
		}

		String sessionID = null;
		// Only a sessionID that is supplied gets validated. An unknown one receives the timeout
		// response. A missing one continues as null, and the handlers below must cope with that.
		if ((sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID")) != null) {
			// sessionID错误
			if (!SessionDealWith.hasSessionID(sessionID)) {
				SessionDealWith.writeSessionTimeout(request ,response);
				return;
			}
		}
		String reportlet = WebUtils.getHTTPRequestParameter(request, "reportlet");
		
		HttpSession session = request.getSession();
		// FR_ROLE_NAME takes precedence over REPORTLET_ROLE. The role is only logged here; it
		// plays no part in dispatch.
		Object roleName = session.getAttribute("FR_ROLE_NAME");
		if(roleName == null){
		    roleName = session.getAttribute("REPORTLET_ROLE");
		}
		if(roleName != null){
			FRContext.getLogger().info(new StringBuffer("Current User's Role is:'").append(roleName).append("'.").toString());
		}
		
		String __rtype__ = (String)WebUtils.getHTTPRequestParameter(request, "__rtype__");
		// Precedence is __rtype__ first, then reportlet, and both branches return, so op is never
		// examined. The op switch runs only when neither parameter is present.
		if(__rtype__ != null) {
		    ReportletDealWith.dealWithRType(request, response, sessionID, __rtype__);
		    return;
		} else if (reportlet != null) {
			ReportletDealWith.dealWithReportlet(request, response, 
					new SessionIDInfor.ReportletPath(reportlet));
			return;
		} else {
			if(sessionID != null) {
				SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
				if(infor != null) {
					// For a known session, a non-empty reportXML parameter is applied to the
					// session's cell values before any op handler below runs.
					String xml = WebUtils.getHTTPRequestParameter(request, "reportXML");
					if(xml != null && xml.length() > 0) {
						infor.modifyCellElementValue(xml);
					}
				}
			}
		}

		// A request with no op, no reportlet and no __rtype__ ends here with nothing written to
		// the response.
		if (op != null) {
			// op is lowercased once, so every comparison below ignores case. Branches are tested
			// top to bottom, so exact names must sit before broader prefixes that would also match
			// them: "dialog_acrobatreaderdialog" comes before "dialog_", and "serverjs_" comes
			// before "server".
			op = op.toLowerCase();
			if (op.equals("dialog_acrobatreaderdialog")) {
				PrintWriter out = WebUtils.createPrintWriter(response);
				ReportUtils.dealWithTemplate(
						"/com/fr/web/core/dialog/loadAcrobatReader.html", out,
						Collections.EMPTY_MAP);
				out.flush();
				out.close();
			} else if (op.equals("resource")) {
				dealWithResource(request, response);
			} else if (op.startsWith("page_")) {
				PageDealWith.dealWithRequest(op, sessionID, request, response);
			} else if (op.equals("export")) {
				dealWithExport(request, response, sessionID, false);
			} else if (op.equals("fr_checkpdfprint")) {
				dealWithCheckPDFPrint(request, response);
			} else if (op.equals("fr_pdfprint")) {
				dealWithPDFPrint(request, response);
			} else if (op.equals("pdf_getpdfinstallpath")) {
				dealWithGETPdfInstallPath(request, response);
			} else if(op.equals("flash_getflashprintsetting")) {	
				dealWithGetFlashPrintSetting(response);
			} else if (op.equals("flash_getflashinstallpath")) {
				dealWithGetFlashInstallPath(request, response);
			} else if (op.equals("flash_getpagecount")) {
				dealWithGetPageCount(request, response);
			} else if (op.equals("fr_applet_load")) {
				dealAppletLoad(request, response);
			} else if (op.equals("fr_applet_print")) {
				dealAppletPrint(request, response);
			} else if (op.equals("flash_print")) {
				dealWithPaintReportPage(request, response, true);
			} else if (op.equals("png_print")) {
				dealWithPaintReportPage(request, response, false);
			} else if (op.equals("email")) {
				dealWithEmail(request, response);
			} else if (op.equals("closesessionid")) {
				SessionDealWith.closeSession(sessionID, null);
				PrintWriter out = WebUtils.createPrintWriter(response);
				out.write("ok");
				out.flush();
				out.close();
			} else if (op.equals("emb")) {
				EmbResourceDealWith.dealWithEmbResource(request, response);
			} else if (op.startsWith("write_")) {
				WriteDealWith.dealWithRequest(op, sessionID, request, response);
			} else if (op.startsWith("form_")) {
				FormDealWith.dealWithRequest(op, sessionID, request, response);
			} else if (op.startsWith("dialog_")) {
				DialogProcessor.dealWithRequest(op, sessionID, request, response);
			} else if (op.startsWith("combo")) {
				HTMLWriterUtils.dealWithCombo(request, response, sessionID);
			} else if (op.startsWith("tree_")) {
				HTMLWriterUtils.dealWidthTree(request, response, sessionID);
			} else if (op.equals("schedule") || op.startsWith("schedule_")) {
				ScheduleDealWith.dealWithRequest(request, response);
			} else if (op.equals("semantic") || op.startsWith("semantic_")) {
				SemanticDealWith.dealWithRequest(request, response);
			} else if (op.startsWith("attach_")) {
				AttachmentDealWith.dealWithRequest(op, request, response);
			} else if (op.equals("test")) {
				dealWithTest(response);
			} else if (op.equals("reg") || op.startsWith("reg_")){
				RegProcessor.dealWithRequest(request, response);
			} else if (op.startsWith("design_")){
				RemoteDesignDealWith.dealWithRequest(request, response);
			} else if (op.startsWith("serverjs_")){
				ServerJSDealWith.dealWithRequest(request, response);
			} else if (op.startsWith("server")) {
				ServerProcessor.dealWithServerHtml(request, response);
			} else if (op.startsWith("console_")) {
				ConsoleUtils.dealWithRequest(request, response);
			} else if ("__treeview__".equals(op)) {
				dealWithTreeView(request, response);
			} else if ("tree".equals(op)) {
				dealWidthTestTree(request, response);
			} else if ("__env_resource__".equals(op)) {
				dealWithEnvResource(request, response);
			} else if (op.startsWith("utils_")) {
				UtilsDealWith.dealWithOperation(request, response);
			} else if ("widget".equals(op)) {
				dealWithWidget(request, response);
			} else if (op.equals("appserver")) {
				checkAppServerConfig(request, response);
			} else if ( "fs".equals(op) ) {
				dealWithFS(request, response);
			} else if ("cluster_test_all".equals(op)) {
				ClusterUtil.ClusterTestAll(request, response);
			} else if ("cluster_test".equals(op)) {
				ClusterUtil.ClusterTest(request, response);
			} else if ("test_cluster".equals(op)) {
				ClusterUtil.ReClusterTest(request, response);
			} else if ("get_jsession_id".equals(op)){
				returnCurrentJSessionID(request, response);
			} else if ("pool_info".equals(op)){
				dealWithPool(request, response);
			} else {
				// Any op that matches no branch gets an HTML-escaped echo of its name.
				dealWithUnresolvableOperation(response, op);
			}
		}
	}

	/**
	 * Serves a classpath resource named by the resource parameter. Paths that climb above the root
	 * are logged and dropped, leaving the response empty.
	 */
	private static void dealWithResource(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String resource = WebUtils.getHTTPRequestParameter(request, "resource");
		if (!staysInsideBase(resource)) {
			FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("Resource not found:").append(resource).toString());
			return;
		}

		// The returned kind decides the branch: "text" renders the resource through the template
		// engine with request-derived variables, while "image" and "other" are copied byte for
		// byte.
		String type = setResourceContentType(resource, response);

		try {
			if (type == "text") { // 读取文本
				PrintWriter out = WebUtils.createPrintWriter(response);

				ReportUtils.dealWithTemplate(resource, out, WebUtils
						.createTemplateMap(request));

				out.close();
			} else { // 读取二进制
				// Prefixes a separator so readResource receives a rooted path. For example,
				// "com/fr/x.png" becomes "/com/fr/x.png" where File.separator is "/".
				if (!resource.startsWith("/") && !resource.startsWith("\\")) {
					resource = new StringBuffer().append(File.separator).append(resource).toString();
				}

				InputStream in = null;

				if (in == null) {
					in = BaseUtils.readResource(resource);
				}

				OutputStream out = response.getOutputStream();
				// Copy and close failures are ignored here, so in.close() below still runs.
				try {
					Utils.copyBinaryTo(in, out);
					out.flush();
					out.close();
				} catch (Exception ex) {
				}

				in.close();
			}
		} catch (Exception e) {
			// 文件不存在，仅仅输出警告
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Deal with export.
	 * 
	 * @param request
	 *            Request
	 * @param response
	 *            Response
	 * @param isInline
	 *            Is inline.
	 * @param sessionID
	 *            Session ID
	 * 
	 * @throws Exception
	 *             Error when export.
	 * 
	 */
	static void dealWithExport(HttpServletRequest request,
			HttpServletResponse response, String sessionID, boolean isInline)
			throws Exception {
		// Callers may pass null to make the method read sessionID from the request. Without a live
		// session the method returns and writes nothing.
		if (sessionID == null) {
			sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
		}
		SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
		if (infor == null) {
			return;
		}

		String format = WebUtils.getHTTPRequestParameter(request, "format");

		Exporter exporter;
		// Clears buffered output and headers before the export headers below are set.
		response.reset();

		String filename = WebUtils.getHTTPRequestParameter(request,
				"__filename__");
		if (filename == null) {
			// The default file name is the report title with each whitespace character replaced by
			// "_". For example, "Sales Q1" becomes "Sales_Q1".
			filename = infor.getReportletTitle().replaceAll("\\s", "_");
		}
		String encodeFilename;
		// The name's bytes are reinterpreted as ISO-8859-1 so that the header carries the raw
		// encoded bytes. Browser codes 0 and 1 use GBK bytes; every other code uses UTF-8 bytes.
		if (0 == WebUtils.getClientBrowser(request) || 1 == WebUtils.getClientBrowser(request)) {
			encodeFilename = new String(filename.getBytes("GBK"),
					"ISO-8859-1");
		} else {
			encodeFilename = new String(filename.getBytes("UTF-8"),
					"ISO8859-1");
		}
		response.setHeader("Cache-Control", "public");
		response.setHeader("Cache-Control", "max-age=3");
        // Each format branch sets a content type, an "extension" header and a Content-disposition
        // name with the matching suffix, then chooses the Exporter. An unrecognised format goes to
        // the error handler and returns before the output stream is opened.
        if (format.equalsIgnoreCase("PDF")) {
            response.setContentType("application/pdf");
            response.setHeader("extension", "pdf");

            if (isInline) {
                response.setHeader("Content-disposition", new StringBuffer().append("anyword; filename=").append(encodeFilename).append(".pdf").toString());
            } else {
                response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".pdf").toString());
            }
            String extype = WebUtils.getHTTPRequestParameter(request, "extype");
            // isPDFPrint="true" marks the session as generating a PDF for printing.
            // dealWithCheckPDFPrint reports "gening" while this flag is set, and the flag is
            // cleared at the end of this method. extype "rs" selects PDFExporter2; any other
            // value, including an absent one, selects PDFExporter.
            boolean generatePDF4Print = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "isPDFPrint"), "true");
            infor.setGenPDF4Print(generatePDF4Print);

            if ("rs".equals(extype)) {
                exporter = new PDFExporter2(generatePDF4Print);
            } else {
                exporter = new PDFExporter(generatePDF4Print);
            }
        } else if (format.equalsIgnoreCase("Excel")) {
    		String extype = WebUtils.getHTTPRequestParameter(request, "extype");
    		// extype selects the Excel variant. "ldpage" produces a zip through
    		// LargeDataPageExcelExporter, and its zip content type is set only for browser codes
    		// other than 0 and 1. "simple" selects ExcelExporter, "sheet" selects
    		// PageToSheetExcelExporter, and any other value selects PageExcelExporter.
    		if("ldpage".equals(extype)) {
    			if (0 != WebUtils.getClientBrowser(request) && 1 != WebUtils.getClientBrowser(request)) {
    				response.setContentType("application/zip");
    			}
    			response.setHeader("extension", "zip");
    			response.setHeader("Content-disposition",
    					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".zip").toString());

    			 exporter = new LargeDataPageExcelExporter();
    		} else {
    			response.setContentType("application/x-excel");
    			response.setHeader("extension", "xls");
    			response.setHeader("Content-disposition",
    					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".xls").toString());
    			if("simple".equals(extype)) {
    				exporter = new ExcelExporter();
    			} else if("sheet".equals(extype)) {
    				exporter = new PageToSheetExcelExporter();
    			} else {
    				exporter = new PageExcelExporter();
    			}
    		}
		} else if (format.equalsIgnoreCase("Word")) {
			response.setContentType("application/msword");
			
			response.setHeader("extension", "doc");
			response.setHeader("Content-disposition",
					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".doc").toString());

			exporter = new WordExporter();
		} else if (format.equalsIgnoreCase("SVG")) {
			response.setContentType("image/svg+xml");
			
			response.setHeader("extension", "svg");
			response.setHeader("Content-disposition",
					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".svg").toString());

			exporter = new SVGExporter();
		} else if (format.equalsIgnoreCase("CSV")) {
			response.setContentType("application/octet-stream");
			
			response.setHeader("extension", "csv");
			response.setHeader("Content-disposition",
					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".csv").toString());

			exporter = new CSVExporter();
		} else if (format.equalsIgnoreCase("Text")) {
			response.setContentType("application/octet-stream");
			
			response.setHeader("extension", "txt");
			response.setHeader("Content-disposition",
					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".txt").toString());

			exporter = new TextExporter();
		} else if (format.equalsIgnoreCase("Image")) {
			// the image exporter writes jpg unless given another suffix
			response.setContentType("image/jpeg");
			response.setHeader("extension", "jpg");
			response.setHeader("Content-disposition",
					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".jpg").toString());
			exporter = new ImageExporter();
		} else if (format.equalsIgnoreCase("SWF")) {
			response.setContentType("application/x-shockwave-flash");
			response.setHeader("extension", "swf");
			response.setHeader("Content-disposition",
					new StringBuffer().append("attachment; filename=").append(encodeFilename).append(".swf").toString());
			exporter = new SWFExporter();
		} else {
			ErrorHandlerHelper.getErrorHandler().error(request, response,
					new StringBuffer().append("Cannot recognize the specifed export format:").append(format).toString());
			return;
		}

		OutputStream out = response.getOutputStream();
		try {
			// Instances of ExcelExporter, including any subclasses, go through the session's
			// exportToExcel. Every other exporter receives all pages through an ArrayPageIterator.
			if(exporter instanceof ExcelExporter){
				infor.exportToExcel(out, exporter);
			}
			else
			{
				exporter.export(out, new ArrayPageIterator(infor.allPages()));
			}
		} catch (Exception e) {
			// A failed export is logged and then handed to the error handler, which writes to the
			// same response whose headers were already set for the file type.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			ErrorHandlerHelper.getErrorHandler().error(request, response, e);
		}

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
		}

        // The flag is also cleared after a failed export, because exporter exceptions are caught
        // above rather than propagated.
        infor.setGenPDF4Print(false);
	}

	/**
	 * Answers a polling check in plain text: "error_1" for an unknown session, "gening" while the
	 * PDF-for-print flag is set, and "ok" otherwise.
	 */
	private static void dealWithCheckPDFPrint(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
		SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
		if(infor == null) {
			out.print("error_1");
		} else {
			if(!infor.isGenPDF4Print()) {
				out.print("ok");
			} else {
				out.print("gening");
			}
		}
 		out.flush();
		out.close();
	}
	
	private static void dealWithGETPdfInstallPath(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		String pdfPath = FRContext.getConfigManager().getPdfInstallPath();
		if(StringUtils.isBlank(pdfPath)) {
			out.write("");
		} else {
			out.write(new StringBuffer().append(request.getScheme())
					.append("://").append(request.getServerName())
					.append(":").append(request.getServerPort())
					.append(request.getContextPath())
					.append(pdfPath.replace(File.separatorChar, '/'))
					.toString());
		}
		out.flush();
		out.close();
	}
	
	private static void dealWithGetFlashPrintSetting(HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		// Writes "true" or "false" from the config manager's popup setting.
		out.write(new StringBuffer().append(FRContext.getConfigManager().isPopupFlashPrintSetting()).append("").toString());
		out.flush();
		out.close();
	}
	
	/**
	 * Builds the URL the same way as dealWithGETPdfInstallPath, but from the configured Flash
	 * install path.
	 */
	private static void dealWithGetFlashInstallPath(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		String pdfPath = FRContext.getConfigManager().getFlashInstallPath();
		if(StringUtils.isBlank(pdfPath)) {
			out.write("");
		} else {
			out.write(new StringBuffer().append(request.getScheme())
					.append("://").append(request.getServerName())
					.append(":").append(request.getServerPort())
					.append(request.getContextPath())
					.append(pdfPath.replace(File.separatorChar, '/'))
					.toString());
		}
		out.flush();
		out.close();
	}
	
	private static void dealWithGetPageCount(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
		SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
		// An unknown session reports 0 pages instead of failing.
		int count = infor == null ? 0 : infor.allPages().length;
		out.write(new StringBuffer().append(count).append("").toString());
		out.flush();
		out.close();
	}

	private static void dealWithPaintReportPage(HttpServletRequest request,
			HttpServletResponse response, boolean isFlash) throws Exception {
		// When the static check has cleared flashPrintable, the request gets an empty response.
		if(!flashPrintable) {
			return;
		}
		
		String sessionID = WebUtils
				.getHTTPRequestParameter(request, "sessionID");

		// page
		String pn = WebUtils.getHTTPRequestParameter(request, "pn");

		int pageIndex = 1;
		if (pn != null) {
			// A missing pn defaults to 1. A non-numeric pn throws NumberFormatException to the
			// caller.
			pageIndex = Integer.parseInt(pn);
		}

		SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
		if (infor == null) {
			resFlashDone(response);
			return;
		}
		ReportPage page = infor.getReportPage(pageIndex);
		// The plain "done" body answers both an unknown session and a page index for which
		// getReportPage returns null.
		if (page == null) {
			resFlashDone(response);
			return;
		}

		OutputStream out = response.getOutputStream();

		// The Flash branch writes SWF through FlashUtils; the other branch renders the page to an
		// image and writes it as PNG.
		if (isFlash) {
			response.setContentType("application/x-shockwave-flash");

			FlashUtils.reportPage2Flash(page, out, true);
		} else {
			response.setContentType("image/png");

			BaseUtils.writeImage(page.toImage(), "png", out);
		}

		out.flush(); // 刷新
		try {
			out.close();
		} catch (IOException ex) {
		}
	}

	/**
	 * Writes the text/plain body "done" that dealWithPaintReportPage returns whenever it has no
	 * page to paint.
	 */
	private static void resFlashDone(HttpServletResponse response)
			throws Exception {
		response.setContentType("text/plain");
		PrintWriter out = WebUtils.createPrintWriter(response);
		out.print("done");
		out.flush();
		out.close();
	}

	/**
	 * Deal with PDF Exporting.
	 * 
	 * @param request
	 *            Request
	 * @param response
	 *            Response
	 * 
	 * @throws Exception
	 *             Errors when printing PDF.
	 * 
	 */
	static void dealWithPDFPrint(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(request,
				"sessionID");

		// Without a sessionID a new one is generated. A null result ends the method with nothing
		// written here.
		if (sessionID == null) {
			sessionID = SessionDealWith
					.generateSessionID(request, response);
			if (sessionID == null) {
				return;
			}
		}
		Map environment = WebUtils.createTemplateMap(request);

		// The URL points back to op=export with format=pdf, isPDFPrint=true and extype=ori.
		// Because "ori" is not "rs", dealWithExport uses PDFExporter with the print flag. frandom
		// joins Math.random() and the current milliseconds, so each URL differs from earlier ones.
		String url = new StringBuffer().append(environment.get("servletURL")).append("?op=export&sessionID=").append(sessionID).append("&format=pdf&frandom=").append(Math.random()).append(System.currentTimeMillis()).append("&isPDFPrint=true&extype=ori").toString();

		// codebase=true produces a full-size object whose codebase downloads AdobeReader.exe
		// through op=resource; setResourceContentType serves that file as an attachment. Otherwise
		// the object is 0 by 0 and has only the src parameter.
		if ("true".equals(WebUtils.getHTTPRequestParameter(request, "codebase"))) {
			String str = new StringBuffer().append("<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'").append(" codebase=\"").append(environment.get("servletURL")).append("?op=resource&resource=/AdobeReader.exe\">").toString();


			str = new StringBuffer().append(str).append("<param name='src' value='").append(url).append("'></OBJECT>").toString();

			PrintWriter out = WebUtils.createPrintWriter(response);

			out.print(str);
			out.flush();
			out.close();
		} else {
			String str = new StringBuffer().append("<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'><param name='src' value='").append(url).append("'></OBJECT>").toString();

			PrintWriter out = WebUtils.createPrintWriter(response);
			out.print(str);
			out.flush();
			out.close();
		}
	}

	/**
	 * Deal with sending report objects to the applet.
	 * 
	 * @param request
	 *            Request
	 * @param response
	 *            Response
	 * 
	 * @throws Exception
	 *             Failed
	 * 
	 */
	static void dealAppletPrint(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Set first, because every path below either returns or writes binary data.
		response.setContentType("application/octet-stream");

		String sessionID = WebUtils.getHTTPRequestParameter(request,
				"sessionID");

		if (sessionID == null) {
			sessionID = SessionDealWith.generateSessionID(request,
					response);
			if (sessionID == null) {
				return;
			}
		}

		SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);

		if (infor == null) {
			return;
		}

		// Writes three Java-serialized objects in a fixed order: the report settings, the page
		// array, and Boolean false. A reader must read them back in that same order and with the
		// same types.
		ObjectOutputStream out = new ObjectOutputStream(response
				.getOutputStream());

		out.writeObject(infor.getReportSettings()); // Controller
		out.writeObject(infor.allPages()); // Report Pages
		out.writeObject(new Boolean(false)); // HasPrivilage

		out.flush();
		out.close();
	}

	/**
	 * Deal with loading applet.
	 * 
	 * @param request
	 *            Request
	 * @param response
	 *            Response
	 * 
	 * @throws Exception
	 *             Failed.
	 * 
	 */
	static void dealAppletLoad(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(request,
				"sessionID");

		if (sessionID == null) {
			sessionID = SessionDealWith.generateSessionID(request,
					response);
			if (sessionID == null) {
				return;
			}
		}

		Map environment = WebUtils.createTemplateMap(request);
		StringBuffer sb = new StringBuffer();
		sb.append("<OBJECT ID='AppletPrinter' name='AppletPrinter' WIDTH='0' HEIGHT='0' CLASSID='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93'");


		// The codebase and archive URLs are serverURL plus contextPath; the archive name
		// concatenates to fr-applet-6.5.jar.
		sb.append(new StringBuffer().append(" codebase=\"").append(environment.get("serverURL")).append(environment.get("contextPath")).append("/jre.exe\">").toString());
		sb.append("<param name='code' value='com.fr.base.print.PrintApplet'>");

		sb.append(new StringBuffer().append("<param name='archive' value='").append(environment.get("serverURL")).append(environment.get("contextPath")).append("/fr-applet-").append("6").append(".").append("5").append(".jar'>").toString());
		sb.append(new StringBuffer().append("<param name='sessionid' value='").append(sessionID).append("'>").toString());
		// The applet's url parameter calls back to op=fr_applet_print with the same sessionID,
		// through the configured servlet mapping.
		sb.append(new StringBuffer().append("<param name='url' value='").append(environment.get("serverURL")).append(request.getContextPath()).append("/").append(FRContext.getConfigManager().getServletMapping()).append("?op=fr_applet_print&sessionID=").append(sessionID).append("'>").toString());

		PrintWriter out = WebUtils.createPrintWriter(response);
		out.print(sb);

		out.flush();
		out.close();
	}

	/**
	 * Deal with email request.
	 * 
	 * @param request
	 *            Request
	 * @param response
	 *            Response
	 * 
	 * @throws Exception
	 *             Failed
	 * 
	 */
	private static void dealWithEmail(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");

		// The page head is written before the session lookup, so an unknown session returns after
		// only the head and the opening body tag.
		PrintWriter out = WebUtils.createPrintWriter(response);
		out.println("<html><head>");
		out.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
		out.println(new StringBuffer().append("<link rel='stylesheet' href='").append(WebUtils.createServletURL(request)).append("?op=resource&resource=/com/fr/web/core/reportPage.css' type='text/css'>").toString());
		out.println(new StringBuffer().append("<title>").append(Inter.getLocText("Email")).append("</title>").toString());
		out.println("</head><body>");

		SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
		
		if (infor == null) {
			return;
		}

		String suffix = "";
		String format = WebUtils.getHTTPRequestParameter(request, "format");
		// Maps the format to a file suffix. HTML maps to "zip" but has no exporter below, so it
		// ends in the "Cannot recognize" error page.
		if (format.equalsIgnoreCase("PDF")) {
			suffix = "pdf";
		} else if (format.equalsIgnoreCase("Excel")) {
			suffix = "xls";
		} else if (format.equalsIgnoreCase("SVG")) {
			suffix = "svg";
		} else if (format.equalsIgnoreCase("HTML")) {
			suffix = "zip";
		} else if (format.equalsIgnoreCase("CSV")) {
			suffix = "csv";
		} else if (format.equalsIgnoreCase("Text")) {
			suffix = "txt";
		} 

		// The file path is cacheDir/_<millis>/report.<suffix>. While that file exists, the loop
		// retries with report_0, report_1 and so on, each time under a fresh millisecond directory
		// name.
		File file = new File(FRContext.getCacheManager()
				.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report.").append(suffix).toString());

		int i = 0;
		while (file.exists()) {
			file = new File(FRContext.getCacheManager()
					.getCacheDirectory(), new StringBuffer().append("_")
					.append(System.currentTimeMillis()).append(File.separator)
					.append("report_").append(i).append(".").append(suffix).toString());
			i++;
		}

		// The per-request directory must exist before the FileOutputStream below can create the
		// file.
		Utils.mkdirs(file.getParentFile());

		FileOutputStream fos = new FileOutputStream(file);

		Exporter exporter = null;
		if (format.equalsIgnoreCase("PDF")) {
			exporter = new PDFExporter();
		} else if (format.equalsIgnoreCase("Excel")) {
			exporter = new PageExcelExporter();
		} else if (format.equalsIgnoreCase("SVG")) {
			exporter = new SVGExporter();
		}  else if (format.equalsIgnoreCase("CSV")) {
			exporter = new CSVExporter();
		} else if (format.equalsIgnoreCase("Text")) {
			exporter = new TextExporter();
		}

		try {
            if(exporter != null) {
			    exporter.export(fos, new ArrayPageIterator(infor.allPages()));
            } else {
                throw new Exception("Cannot recognize the specifed export format:" + format);
            }
			// The file and its directory are deleted only when the JVM exits, not after the mail
			// is sent.
			file.deleteOnExit();
			file.getParentFile().deleteOnExit();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

			out.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
			out.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
			out.println("<pre>");
			e.printStackTrace(out);
			out.println("</pre>");
			out.println("<br>");
			out.println("</body></html>");
			out.flush();
			out.close();

			return;
		} finally {
			fos.close();
		}

		try {
			// SMTP settings come from the session's EmailManager. A missing manager is thrown into
			// the same catch block as send failures. Recipients, subject and message are passed
			// unchanged from the request parameters, with the exported file attached.
			EmailManager config = infor.getEmailManager();
			if (config == null) {
				throw new Exception("Email Config needed.");
			}
			MailHelper.setSMTPHost(config.getMailHost(), config.getUser(), config.getPassword());
			MailHelper.send(WebUtils.getHTTPRequestParameter(request, "to"), 
					WebUtils.getHTTPRequestParameter(request, "cc"), 
					WebUtils.getHTTPRequestParameter(request, "bcc"), 
					config.getFromEmailAddress(), 
					WebUtils.getHTTPRequestParameter(request, "subject"), 
					WebUtils.getHTTPRequestParameter(request, "message"), 
					file);
			out.println("Send successfully...<br>");
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

			out.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
			out.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
			out.println("<p>");
			out.println("<pre>");
			out.println("Send failed...");
			e.printStackTrace(out);
			out.println("</pre>");
			out.println("</body></html>");
			out.flush();
			out.close();

			return;
		}

		out.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
		out.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
		out.println("</body></html>");
		out.flush();
		out.close();

	}
	
	/**
	 * Delegates to the session's widget handler. An unknown session gets an empty response.
	 */
	private static void dealWithWidget(HttpServletRequest request, HttpServletResponse response) throws Exception{
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(request);
        if(infor != null){
			infor.widget(request, response);
        }
	}

	private static void dealWithTest(HttpServletResponse response)
			throws IOException {
		PrintWriter out = WebUtils.createPrintWriter(response);
		out.println("ReportServer installed successfully!");
		out.flush();
		out.close();
	}

	/**
	 * The op name is HTML-encoded before it is echoed, so markup in the parameter is shown as
	 * text.
	 */
	private static void dealWithUnresolvableOperation(
			HttpServletResponse response, String operationName)
			throws IOException {
		PrintWriter out = WebUtils.createPrintWriter(response);
		out
				.println(new StringBuffer().append("Unresolvable Operation:").append(CodeUtils.htmlEncode(operationName)).toString());
		out.flush();
		out.close();
	}

	/**
	 * Renders the face page. Each top-level child of the root face node becomes a JSON tree entry
	 * with level "1" and 1-based position i+1, and null entries are skipped. Without a FaceManager
	 * the response is empty. Any error is logged, and whatever was already written is still
	 * flushed.
	 */
	private static void dealWithFS(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		PrintWriter out = WebUtils.createPrintWriter(response);

		FaceManager fm = FRContext.getFaceManager();

		if (fm != null) {
			try {
				Authentication a = AuthenticationFactory
						.extractAuthentication(request);
				
				FaceNode node = fm.getRootFaceNode();
				Map environment = WebUtils.createTemplateMap(request);
				environment.put("charset", FRContext.getConfigManager().getServerCharset());
				
				JSONArray trees = new JSONArray();
				if (node.getChildCount() > 0) {

					for (int i = 0; i < node.getChildCount(); i++) {
						JSONObject jo = node.getChild(i).toJSONConfig(request, a, fm, "1", i + 1);
						if(jo != null) {
							trees.put(jo);
						}
					}
				}
				
				environment.put("trees", trees.toString());
				
				// "home" is set only when the home page is shown and its path is non-null.
				// "homeTitle" is set whenever a title exists.
				if(fm.isShowHomePage() && fm.getHomeURLPath() != null) {
					environment.put("home", fm.getHomeURLPath());
				}
				
				if(fm.getHomeTitle() != null) {
					environment.put("homeTitle",fm.getHomeTitle());
				}
				
				ReportUtils.dealWithTemplate("com/fr/web/face/face.html", out, environment);
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, "Error happens when deal with op=face", e);
			}
		}

		out.flush();
		out.close();
	}

	private static void dealWithTreeView(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		PrintWriter out = WebUtils.createPrintWriter(response);
		
		Map environment = WebUtils.createTemplateMap(request);
		environment.put("charset", FRContext.getConfigManager().getServerCharset());
		// Wraps the reportlets JSON in brackets to form an array literal for the tree.html
		// template.
		environment.put("reportlets", new StringBuffer("[").append(UtilsDealWith.writeReporletsJSON("reportlets")).append("]").toString());
		ReportUtils.dealWithTemplate("/com/fr/web/core/tree.html", out, environment);
		out.flush();
		out.close();
	}

	/**
	 * Renders testTree.html with the standard request template variables and nothing else.
	 */
	private static void dealWidthTestTree(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = WebUtils.createPrintWriter(response);
		ReportUtils.dealWithTemplate("/com/fr/web/core/testTree.html", out, WebUtils.createTemplateMap(request));
		out.flush();
		out.close();
	}

	/**
	 * Like dealWithResource, but it reads from the current environment's files instead of the
	 * classpath, never applies templates, and ignores every read or copy error silently.
	 */
	private static void dealWithEnvResource(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String resource = WebUtils.getHTTPRequestParameter(request, "resource");
		if (!staysInsideBase(resource)) {
			return;
		}

		setResourceContentType(resource, response);

		try {
			InputStream in = FRContext.getCurrentEnv().fileInputStream(
					resource);
			OutputStream out = response.getOutputStream();
			Utils.copyBinaryTo(in, out);

			out.close();
			in.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Walks the path segments while tracking depth and returns false as soon as ".." would go
	 * above the start. Backslashes count as '/', and empty or "." segments are skipped. For
	 * example, "a/../b" gives depths 1, 0, 1 and returns true, while "a/./../../b" gives 1, 1, 0,
	 * -1 and returns false. A null resource returns true.
	 */
	private static boolean staysInsideBase(String resource) {
		if (resource == null) {
			return true;
		}
		String[] parts = resource.replace('\\', '/').split("/");
		int depth = 0;
		for (int i = 0; i < parts.length; i++) {
			// Segments are trimmed, so " .. " also counts as a parent step.
			String part = parts[i].trim();
			if ("..".equals(part)) {
				depth--;
				if (depth < 0) {
					return false;
				}
			} else if (part.length() > 0 && !".".equals(part)) {
				depth++;
			}
		}
		return true;
	}

	private static String setResourceContentType(String resource,
			HttpServletResponse response) {
		// Suffixes are matched case-insensitively. The method returns "image" for png, gif and
		// jpg; "text" for js, css, xml and any unlisted suffix (served as text/html); and "other"
		// for swf, jnlp, xls and exe.
		String res = resource.toLowerCase();

		if (res.endsWith(".png")) {
			response.setContentType("image/png");
			return "image";
		} else if (res.endsWith(".gif")) {
			response.setContentType("image/gif");
			return "image";
		} else if (res.endsWith(".jpg")) {
			response.setContentType("image/jpeg");
			return "image";
		} else if (res.endsWith(".js")) {
			response.setContentType("application/x-javascript");
			return "text";
		} else if (res.endsWith(".css")) {
			response.setContentType("text/css");
			return "text";
		} else if (res.endsWith(".xml")) {
			response.setContentType("text/xml");
			return "text";
		} else if (res.endsWith(".swf")) {
			response.setContentType("application/x-shockwave-flash");
		} else if (res.endsWith(".jnlp")) {
			response.setContentType("application/x-java-jnlp-file");
		} else if (res.endsWith(".xls")) {
			response.setContentType("application/vnd.ms-excel");
		} else if (res.endsWith(".exe")) {
			response.setContentType("application/x-msdownload");
			response.setHeader("extension", "exe");
			// Every .exe resource is offered as a download named AcrobatReader.exe, whatever its
			// real name.
			response.setHeader("Content-disposition",
					"attachment; filename=AcrobatReader.exe");
		} else {
			response.setContentType("text/html");
			return "text";
		}

		return "other";
	}

    /**
     * 检查生成时间是否超过七天
     * @return 未超过七天时为true
     */
    private static boolean checkOperation(HttpServletRequest request) {
        ServletContext cxt = request.getSession().getServletContext();
        // __initTime_ is read from the servlet context as a Long.
        long time = (Long) cxt.getAttribute("__initTime_");

        // 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days. A stored time of 0 disables
        // the limit.
        if(time != 0 && System.currentTimeMillis() - time >= 604800000L){
            return false;
        }
        return true;
    }

	private static void returnCurrentJSessionID(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// getSession(false) avoids creating a session, so the body is empty when the client has
		// none.
		HttpSession session = request.getSession(false);
		PrintWriter out = WebUtils.createPrintWriter(response);

		out.write(session == null ? "" : session.getId());
		out.flush();
		out.close();
	}

	private static void dealWithPool(HttpServletRequest request,HttpServletResponse response) throws Exception{

		// Pool summaries and running-connection logs are wrapped in FArray and passed as
		// parameters to the embedded poolInfo.cpt template, which is rendered like a reportlet.
		Map paramsMap = new HashMap();
		paramsMap.put("poolNumber", new FArray(ConnectionPoolManager.getConnectionPoolManager().getPoolManagerInfo()));
		paramsMap.put("runningConnection", new FArray(ConnectionPoolManager.getConnectionPoolManager().getLogs()));
		
		ReportletDealWith.dealWithReportlet(request, response, new SessionIDInfor.EmbeddedTpl("/com/fr/web/console/poolInfo.cpt", 
				new ShowWorkBookPolicy.Execute(), paramsMap));
	}

	//app server config info
	private static void checkAppServerConfig(HttpServletRequest request, HttpServletResponse response) throws Exception{

		Map paramsMap = new HashMap();
		// Repeats the static initializer's decode. Here only the MAC address, version and deadline
		// key are required; a past deadline or any edition still counts as registered.
		byte[] b = FRCoreContext.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			RSADecode.decode(b, out);
		} catch (Exception e) {
		}
		
		try {
			JSONObject jo = new JSONObject(new String(out.toByteArray(),
					"UTF-8"));
			
			if (jo.has("macaddress")
					&& BaseCoreUtils.matchMacAddress(jo
							.getString("macaddress"))
					&& jo.has("version")
					&& ComparatorUtils.equals(Consts.getVersion(), jo.getString("version"))
					&& jo.has("deadline")) {
				paramsMap.put("Registered", "true");
				paramsMap.put("Edition", jo.get("edition"));
				paramsMap.put("MACAddress", jo.get("macaddress"));
				
				Date date = new Date(jo.getLong("deadline"));
				// OverdueDate and FormalRegistered=false are added when DateUtils.subtractDate
				// reports fewer than 31 days between the deadline and now.
				if(DateUtils.subtractDate(date, new Date(), "d") < 31) {//过期前一个月
					paramsMap.put("OverdueDate", date);
					paramsMap.put("FormalRegistered", "false");
				}
				
			} 
		} catch (Exception ex) {
		}
		
		//JARVersion
		paramsMap.put("JARVersion", new StringBuffer().append(Consts.APP_NAME).append(Consts.getVersion()).toString());
		paramsMap.put("JARCreateTime", BaseUtils.readResourceAsString("build.txt"));
		Runtime runtime = Runtime.getRuntime();
		// Memory figures use integer division down to megabytes. For example, 268435456 bytes /
		// 1024 / 1024 = 256, which is written as "256M".
		paramsMap.put("FreeMemory", new StringBuffer().append(new Long(runtime.freeMemory() / 1024/ 1024)).append("M").toString());
		paramsMap.put("TotalMemory", new StringBuffer().append(new Long(runtime.totalMemory() / 1024/ 1024)).append("M").toString());
		paramsMap.put("MaxMemory", new StringBuffer().append(new Long(runtime.maxMemory() / 1024/ 1024)).append("M").toString());
		paramsMap.put("ALLMACAddress", new FArray(BaseCoreUtils.getMacAddresses()));
		
        // All collected values are passed to the embedded appServer.cpt template, which is
        // rendered through the reportlet path.
        ReportletDealWith.dealWithReportlet(request, response, new SessionIDInfor.EmbeddedTpl("/com/fr/web/console/appServer.cpt",
                new ShowWorkBookPolicy.Execute(), paramsMap));
	}
}
