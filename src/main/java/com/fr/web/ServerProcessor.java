/*
 * Handles server administration requests chosen by the op parameter. Depending on op, it renders
 * the server page from a template, reads resources, saves datasource connections, or views and
 * closes sessions. Most of the work is delegated to shared web utilities, the datasource manager
 * and the session handler.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.dav.DavXMLUtils;
import com.fr.base.dav.Env;
import com.fr.base.file.DatasourceManager;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.RemoteDesignDealWith;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务端分析配置的请求
 *
 */
public class ServerProcessor {
    /**
     * Each op value is tested in turn; because the values are distinct, at most one handler runs,
     * and an unknown or absent op writes nothing.
     */
    public static void dealWithServerHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = req.getParameter("op");

        if ("server".equals(op)) {
            bsServer(req, res);
        }

        if ("server_xml_read".equals(op)) {
            viewServerXML(req, res);
        }

        if ("server_xml_save".equals(op)) {
            saveServerXML(req, res);
        }

        if ("server_sessions_view".equals(op)) {
            SessionDealWith.viewSessions(req, res);
        }
        //关闭session
        if ("server_sessions_close".equals(op)) {
            closeSessions(req, res);
        }

        /**
         * UI直接分析配置XML的内容
         */
        // server_config的读取XML
        if ("server_config_read".equals(op)) {
            dealWithConfig(req, res);
        }

    }

    /*
    * 输出服务器页面
    */
    private static void bsServer(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map tplContext = WebUtils.createTemplateMap(req);
        String servletURL = WebUtils.createServletURL(req);

        try {
            PrintWriter output = WebUtils.createPrintWriter(res);

            // The server page template is rendered with the request's template map into the
            // response writer; an IOException is logged rather than thrown.
            ReportUtils.dealWithTemplate("/com/fr/web/bmp/FineReportServer.html", output, tplContext);

            output.flush();
            output.close();
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    private static void dealWithConfig(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The config read and the server XML read are both served by the same resource reader.
        RemoteDesignDealWith.read_resource(req, res);
    }

    private static void viewServerXML(HttpServletRequest req, HttpServletResponse res) throws Exception {
        RemoteDesignDealWith.read_resource(req, res);
    }


    /*保存数据连接的XML文件*/
    private static void saveServerXML(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String requestContent = WebUtils.getHTTPRequestParameter(req, "datasource");

        DatasourceManager xmlModel = FRContext.getDatasourceManager();
        // The posted datasource text becomes bytes in the platform default charset, is parsed into
        // a name-to-connection map, and each entry is put into the shared datasource manager.
        java.io.InputStream optStream = new ByteArrayInputStream(requestContent.getBytes());
        //先读取到内存中来，出错时记录日志，然后写入资源文件
        if (optStream != null) {
            try {
                Map connections = DavXMLUtils.readXMLDatabaseMapConnection(optStream);
                for (Iterator it = connections.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    xmlModel.putConnection((String) entry.getKey(), (com.fr.data.impl.Connection) entry.getValue());
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // The manager is written to datasource.xml even when parsing failed, so the file then
        // holds the manager's existing connections; a write failure is only logged.
        Env curEnv = FRContext.getCurrentEnv();

        try {
            curEnv.writeResource(xmlModel, "datasource.xml");
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }


    /**
     * 关闭session
     *
     * @param req 请求
     * @param res 响应
     */
    private static void closeSessions(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionIDs = WebUtils.getHTTPRequestParameter(req, "closeSessions");
        // Ids are comma separated and closed one by one; for "a1,b2," split drops the trailing
        // empty piece, closing a1 and then b2.
        String[] session = sessionIDs.split(",");
        for (int i = 0; i < session.length; i++) {
            SessionDealWith.closeSession(session[i], null);
        }
    }
}
