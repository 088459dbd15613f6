package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Defines a web link node: it holds a URL template and an optional array of Parameters. createURI
 * puts the servlet URL of the current request in place of the $(servletURL) placeholder and
 * appends the parameters as a query string. The URL goes in a WebURLAttributes element and the
 * parameters go through ReportXMLUtils, both after the base node XML. clone copies each Parameter
 * so the copy can be edited on its own.
 */
public class WebURLDef extends AbstractNodeDef {

    private String url;
    private Parameter[] parameters;

    public WebURLDef() {
        super();
        // The URL starts empty and parameters starts null, which createURI treats as no query to
        // add.
        url = "";
        parameters = null;
    }

    public WebURLDef(String name) {
        this();
        setName(name);
    }

    public String getURL() {
        return url;
    }

    public void setURL(String newURL) {
        url = newURL;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] params) {
        parameters = params;
    }

    /**
     * 创建uri地址
     */
    public String createURI(HttpServletRequest req) {
        StringBuffer sb = new StringBuffer();
        String url = getURL();

        // Every occurrence of $(servletURL) is replaced with the servlet URL that WebUtils builds
        // from this request.
        url = Utils.replaceAllString(url, "$(servletURL)", WebUtils.createServletURL(req));
        boolean hasQuest = url.indexOf("?") != -1;
        //简单判断是否已经有?
        sb.append(url);

        Parameter[] paramArray = getParameters();
        if (paramArray != null && paramArray.length > 0) {
            for (int i = 0, len = paramArray.length; i < len; i++) {
                // Only the first parameter opens the query with ?, and only when the URL has no ?
                // yet. For example, .../x?op=a with parameters p and q gives .../x?op=a&p=..&q=..,
                // while .../x gives .../x?p=..&q=..
                if (i == 0 && !hasQuest) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                Parameter p = paramArray[i];
                // A parameter with a null value is written as an empty value.
                sb.append(CodeUtils.cjkEncode(p.getName())).append("=").append(CodeUtils.cjkEncode(p.valueToString()));
            }
        }
        return sb.toString();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String attrName = null;
            if ("WebURLAttributes".equals(tagName)) {
                if ((attrName = reader.getAttr("url")) != null) {
                    setURL(attrName);
                }
            } else if ("Parameters".equals(tagName)) {
                // A Parameters element replaces the whole array with the parameters it contains.
                setParameters(ReportXMLUtils.readParameters(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        writer.startTAG("WebURLAttributes");
        if (getURL() != null) {
            writer.attr("url", getURL());
        }
        writer.end();
        ReportXMLUtils.writeParameters(writer, this.getParameters());
    }

    /**
     * 深度克隆
     *
     * @return 克隆对象
     */
    public Object clone()
            throws CloneNotSupportedException {
        WebURLDef wd = (WebURLDef) super.clone();

        Parameter[] ps = getParameters();
        if (ps != null) {
            Parameter[] cloneParas = new Parameter[ps.length];
            for (int i = 0; i < cloneParas.length; i++) {
                // Each Parameter is cloned into a new array, so editing a parameter on the copy
                // leaves this definition unchanged.
                cloneParas[i] = (Parameter) ps[i].clone();
            }
            wd.setParameters(cloneParas);
        }

        return wd;
    }
}
