package com.fr.privilege.ui;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.core.WebUtils;

import java.io.Serializable;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login page: the built-in login template (type 0), a report template used as the login form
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
     * The op that shows the built-in login template (/com/fr/privilege/ui/login.cpt).
     */
    public static final String LOGIN_OP = "auth_loginui";

    /**
     * Type 0 by default with an empty path; setPath keeps the path non-null.
     */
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

    /**
     * Sends the browser to the login page, with the address it asked for as ourl
     * (the built-in form goes back there after the login).
     */
    public void writeLoginPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The URL type redirects to path as it stands, and no ourl is appended.
        if (loginUIType == TYPE_URL) {
            response.sendRedirect(path);
            return;
        }
        StringBuffer ourl = request.getRequestURL();
        if (request.getQueryString() != null) {
            ourl.append('?').append(request.getQueryString());
        }
        StringBuffer sb = new StringBuffer(WebUtils.createServletURL(request));
        if (loginUIType == TYPE_REPORTLET) {
            // The path and ourl are URL-encoded so that their "?", "&" and "=" stay inside one
            // parameter. For example, "?reportlet=a.cpt" becomes "%3Freportlet%3Da.cpt".
            sb.append("?op=form&reportlet=").append(URLEncoder.encode(path, "UTF-8"));
        } else {
            sb.append("?op=").append(LOGIN_OP);
        }
        sb.append("&ourl=").append(URLEncoder.encode(ourl.toString(), "UTF-8"));
        response.sendRedirect(sb.toString());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("type")) != null) {
                try {
                    // A type that is not a number falls back to TYPE_HTML. Any other number is
                    // kept and served like type 0 by writeLoginPage.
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
        // path is never null here, because both the field default and setPath keep it non-null.
        writer.startTAG(XML_TAG).attr("type", String.valueOf(loginUIType)).attr("path", path).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the fields are an int and a String.
        return super.clone();
    }
}
