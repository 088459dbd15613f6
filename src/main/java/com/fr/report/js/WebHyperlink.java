package com.fr.report.js;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

import java.io.Serializable;

/**
 * A link to a web address, opened in the given target window ("_blank" by default).
 */
public class WebHyperlink implements JavaScript, Serializable, Cloneable {
    private String url;
    private String target = "_blank";

    public WebHyperlink() {
    }

    public WebHyperlink(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String createJS(Repository repo) {
        // url and target are escaped because they are embedded in single-quoted script string
        // literals.
        return "window.open('" + escape(url) + "', '" + escape(target) + "');";
    }

    /**
     * Makes text fit inside a single-quoted script literal. A backslash and a quote are prefixed
     * with a backslash, so it's becomes it\'s. Null gives "".
     */
    static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'') {
                sb.append('\\');
            }
            // Line breaks are removed rather than escaped, since a raw line break inside a script
            // string literal is a syntax error.
            if (c == '\n' || c == '\r') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public void readXML(XMLableReader reader) {
        // Only attributes that are present are set; missing ones keep their current values.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            String attr;
            if ((attr = reader.getAttr("url")) != null) {
                this.url = attr;
            }
            if ((attr = reader.getAttr("target")) != null) {
                this.target = attr;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr");
        if (url != null) {
            writer.attr("url", url);
        }
        if (target != null) {
            writer.attr("target", target);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: both fields are strings.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof WebHyperlink)) {
            return false;
        }
        WebHyperlink other = (WebHyperlink) obj;
        return String.valueOf(url).equals(String.valueOf(other.url)) && String.valueOf(target).equals(String.valueOf(other.target));
    }

    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
