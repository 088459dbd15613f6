package com.fr.report.js;

import com.fr.base.CodeUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.web.Repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A link to another reportlet (template) of this server, with parameters, opened in the target
 * window ("_blank" by default).
 */
public class ReportletHyperlink implements JavaScript, Serializable, Cloneable {
    private String reportletPath;
    private String target = "_blank";
    /**
     * Never null: setParameters turns null into an empty array, so the loops below need no null
     * check.
     */
    private Parameter[] parameters = new Parameter[0];

    public ReportletHyperlink() {
    }

    public ReportletHyperlink(String reportletPath, Parameter[] parameters) {
        this.reportletPath = reportletPath;
        setParameters(parameters);
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    /**
     * The servlet URL with reportlet=path and name=value for each parameter, URI-encoded.
     */
    public String createURL(Repository repo) {
        StringBuffer sb = new StringBuffer();
        // With no repository the URL is relative and starts with "?reportlet=". For path P and one
        // parameter a with value 1, the text before encoding is servlet?reportlet=P&a=1.
        sb.append(repo == null ? "" : repo.getServletURL()).append("?reportlet=")
                .append(CodeUtils.encodeURIComponent(reportletPath == null ? "" : reportletPath));
        for (int i = 0; i < parameters.length; i++) {
            // Name and value are encoded separately. A formula value is sent as its formula text
            // (see valueToString), not as a result.
            sb.append('&').append(CodeUtils.encodeURIComponent(parameters[i].getName())).append('=')
                    .append(CodeUtils.encodeURIComponent(parameters[i].valueToString()));
        }
        return sb.toString();
    }

    public String createJS(Repository repo) {
        // URL and target both sit inside single-quoted script literals, so both go through escape.
        return "window.open('" + WebHyperlink.escape(createURL(repo)) + "', '" + WebHyperlink.escape(target) + "');";
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // Only attributes that are present are set, so a missing target keeps its current value
        // ("_blank" on a new link).
        if ("Attr".equals(tagName)) {
            String attr;
            if ((attr = reader.getAttr("reportlet")) != null) {
                this.reportletPath = attr;
            }
            if ((attr = reader.getAttr("target")) != null) {
                this.target = attr;
            }
        } else if ("Parameters".equals(tagName)) {
            // A Parameters tag replaces the whole array.
            setParameters(ReportXMLUtils.readParameters(reader));
        } else if ("Parameter".equals(tagName)) {
            // Each loose Parameter tag is appended to the end, so parameters keep the order of the
            // tags.
            List list = new ArrayList();
            for (int i = 0; i < parameters.length; i++) {
                list.add(parameters[i]);
            }
            list.add(ReportXMLUtils.readParameter(reader));
            this.parameters = (Parameter[]) list.toArray(new Parameter[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr");
        if (reportletPath != null) {
            writer.attr("reportlet", reportletPath);
        }
        if (target != null) {
            writer.attr("target", target);
        }
        writer.end();
        // With no parameters no tag is written; reading such a link back leaves the empty array.
        if (parameters.length > 0) {
            ReportXMLUtils.writeParameters(writer, parameters);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportletHyperlink cloned = (ReportletHyperlink) super.clone();
        // A new array of cloned parameters, so changes to the clone's parameters do not reach the
        // original.
        cloned.parameters = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            cloned.parameters[i] = (Parameter) parameters[i].clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReportletHyperlink)) {
            return false;
        }
        ReportletHyperlink other = (ReportletHyperlink) obj;
        // String.valueOf lets two null paths or two null targets compare equal without a null
        // check.
        return String.valueOf(reportletPath).equals(String.valueOf(other.reportletPath))
                && String.valueOf(target).equals(String.valueOf(other.target))
                && java.util.Arrays.equals(parameters, other.parameters);
    }

    public int hashCode() {
        // The hash uses only the path.
        return reportletPath == null ? 0 : reportletPath.hashCode();
    }
}
