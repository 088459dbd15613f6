package com.fr.privilege.ui;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login page: the built-in HTML form (type 0), a report template used as the login form
 * (type 1, path is the reportlet) or another page (type 2, path is its URL).
 * XML: &lt;DefaultLoginoutUI type="0" path=""/&gt;
 */
public class DefaultLoginoutUI implements LoginoutUI, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "DefaultLoginoutUI";
    public static final int TYPE_HTML = 0;
    public static final int TYPE_REPORTLET = 1;
    public static final int TYPE_URL = 2;

    /**
     * The built-in login form, filled with servletURL and ourl.
     */
    public static final String LOGIN_HTML = "/com/fr/privilege/ui/login.html";

    private int loginUIType = TYPE_HTML;
    private String path = "";

    public DefaultLoginoutUI() {
    }

    public int getLoginUIType() {
        return loginUIType;
    }

    public void setLoginUIType(int loginUIType) {
        this.loginUIType = loginUIType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public void writeLoginPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String servletURL = WebUtils.createServletURL(request);
        if (loginUIType == TYPE_REPORTLET) {
            response.sendRedirect(servletURL + "?op=form&reportlet=" + URLEncoder.encode(path, "UTF-8"));
            return;
        }
        if (loginUIType == TYPE_URL) {
            response.sendRedirect(path);
            return;
        }
        String ourl = WebUtils.getHTTPRequestParameter(request, "ourl");
        Map map = WebUtils.createTemplateMap(request);
        map.put("ourl", escapeHTML(ourl == null ? "" : ourl));
        PrintWriter writer = WebUtils.createPrintWriter(response);
        ReportUtils.dealWithTemplate(LOGIN_HTML, writer, map);
        writer.flush();
        writer.close();
    }

    private static String escapeHTML(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("type")) != null) {
                try {
                    setLoginUIType(Integer.parseInt(tmp.trim()));
                } catch (NumberFormatException e) {
                    setLoginUIType(TYPE_HTML);
                }
            }
            if ((tmp = reader.getAttr("path")) != null) {
                setPath(tmp);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("type", String.valueOf(loginUIType)).attr("path", path).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
