/*
 * Handles reportlet web requests. A session ID is resolved and checked with SessionDealWith first,
 * and an unknown ID ends the request with nothing written. After that, a request either renders
 * one report page to HTML for load testing, or is passed to ReportDispatcher for pdf printing or
 * export, or writes the page template. dealWithRType follows a separate path that fills the
 * loading.js template with sheet titles and parameter-panel configuration. The methods that render
 * templates here create their own PrintWriter, then flush and close it.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.report.ReportPage;
import com.fr.report.core.ReportUtils;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.PageCellWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportletDealWith {
    
    /**
     * Only static methods are used; the private constructor prevents instances.
     */
    private ReportletDealWith() {
    }

    /**
     * The checks run in a fixed order: session validity, then the __isjmeter__ flag, then the
     * format parameter. A JMeter request therefore never reaches export even if it also carries a
     * format.
     */
    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, SessionIDInfor.Gen generator) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, generator);
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)){
            return;
        }
        // Only the presence of the parameter matters, so even an empty value selects the JMeter
        // rendering.
        if(req.getParameter("__isjmeter__") != null){
            dealWithJMeter(sessionID, req, res);
            return;
        }
        
        String sstate = WebUtils.getHTTPRequestParameter(req, "format");
        // A format of exactly "pdfprint" goes to PDF printing; any other non-null value goes to
        // export, and an absent format renders the page template.
        if (sstate != null){
            if (sstate.equals("pdfprint")){
                ReportDispatcher.dealWithPDFPrint(req, res);
            } else{
                ReportDispatcher.dealWithExport(req, res, sessionID, true);
            }
            
        }else{
            dealWithPageHtml(req, res, sessionID);
        }
        
    }
    
    /**
     * A null sessionID is replaced by one generated from the request through the overload without
     * a generator. The same validity check as dealWithReportlet then applies before loading.js is
     * written.
     */
    public static void dealWithRType(HttpServletRequest req, HttpServletResponse res, String sessionID, String rtype) throws Exception {
        if (sessionID == null){
            sessionID = SessionDealWith.generateSessionID(req, res);
        }
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)){
            return;
        }
        
        dealWithLoading(req, res, sessionID, rtype);
    } 
    
    //输出指定页(默认第一页)的Html标签进行压力分析
    private static void dealWithJMeter(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception{
        // The start time taken here and the end time taken after the writer is closed give the
        // milliseconds in the final log line.
        FRContext.getLogger().info("Start convert reportpage to HTML tag for JMeter.....");   
        long start = System.currentTimeMillis(); 
        
        int pageNumber = 1;
        String sPageNumber = WebUtils.getHTTPRequestParameter(req, "pn");
        if(sPageNumber != null){
            // A non-numeric pn makes parseInt throw NumberFormatException, which propagates to the
            // caller.
            pageNumber = Integer.parseInt(sPageNumber);
        }
        // Page numbers start at 1, so zero or negative values fall back to the first page; for
        // example pn=-3 renders page 1.
        if (pageNumber <= 0){
            pageNumber = 1;
        }
        
        SessionIDInfor sessionID_Info = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionID_Info == null){
            return;
        }
        
        ReportPage rp = sessionID_Info.getReportPage(pageNumber);
                
        // When the session yields no page for that number, the request ends without output.
        if (rp == null){
            return;
        }
        
        //每次显示页面后，都判断一下是否有图片在Reportlet内部，如果有需要清除掉，再生成新的图片。
        sessionID_Info.clearReportPageImages();
        
        Tag panel = new Tag("div");
        Repository repository = new Repository(req, sessionID_Info);
        HTMLDoc htmlDoc = new HTMLDoc(rp, new PageCellWriter(repository), null, repository, panel);
        // convert() has to run before the panel is wrapped or serialized, because body_content is
        // taken from the panel afterwards.
        htmlDoc.convert();
        // For browser codes 0 and 1 the rendered panel is nested inside a center tag. Other codes
        // keep the bare div.
        if (repository.getClientBrowser() == 0 || repository.getClientBrowser() == 1){
            panel = new Tag("center").sub(panel);
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        
        // This path uses the same debug template that __isdebug__ selects, but adds the rendered
        // page as body_content.
        Map context = sessionID_Info.context4PageTpl(req);
        context.put("body_content", panel.toHtml());
        ReportUtils.dealWithTemplate("/com/fr/web/core/page_debug.html", writer, context);
        
        writer.flush();
        writer.close();
        
        long end = System.currentTimeMillis();
        FRContext.getLogger().info(new StringBuffer().append("Finish convert reportpage to HTML tag for JMeter. It takes ").append((end - start)).append("ms").toString());    
    }
    
    private static void dealWithLoading(HttpServletRequest req, HttpServletResponse res, String sessionID, String rtype) throws Exception {
        
        // dealWithRType has already confirmed this ID with hasSessionID before calling here.
        SessionIDInfor sessionID_Info = SessionDealWith.getSessionIDInfor(sessionID);
        
        Map context = WebUtils.createTemplateMap(req);
        context.put("sessionID", sessionID);
        context.put("rtype", rtype);
        // -1 leaves the loop below with no iterations, so rtypes other than write and form send an
        // empty sheets array. With rtype "write" and a report count of 3, three objects of the
        // form {title: name} are sent.
        int pageCountX = -1;
        if("write".equals(rtype)||"form".equals(rtype)){
           pageCountX = sessionID_Info.getReportCount();
        }
        JSONArray pageCount = new JSONArray();
        for(int i = 0; i < pageCountX; i++){
           JSONObject sheet = new JSONObject();
           sheet.put("title", sessionID_Info.getReportName(i));
           pageCount.put(sheet);
        }
        context.put("sheets", pageCount);
        context.put("param", sessionID_Info.config4ParameterPanel(req));
        // The background is converted to JSON using a Repository built from this request and
        // session.
        context.put("browserbg", HTMLWriterUtils.jsonBackground(sessionID_Info.getBrowserBackground(), new Repository(req, sessionID_Info)));
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/core/js/loading.js", writer, context);
        writer.flush();
        writer.close();
    }
    
    private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionID_Info = SessionDealWith.getSessionIDInfor(sessionID);
        
        if (sessionID_Info == null){
        	return;
        }
        // The same session-derived context feeds either template; only the template path differs.
        Map context = sessionID_Info.context4PageTpl(req);

        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            // The presence of __isdebug__, with any value, selects the debug page.
            if(req.getParameter("__isdebug__") != null){
                ReportUtils.dealWithTemplate("/com/fr/web/core/page_debug.html", writer, context);//using examine model
            } else{
                ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", writer, context);
            }
            writer.flush();
            writer.close();
        } catch(IOException e){
            // Only IOException is logged and swallowed here; other exceptions from template
            // rendering still propagate.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
    
}
