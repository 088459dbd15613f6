package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.LinkReportTemplate;
import com.fr.report.ReportTemplate;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell value that shows another template, referred to by its path.
 */
public class SubReport implements XMLable, Cloneable, Serializable {
    private LinkReportTemplate linkTemplate = new LinkReportTemplate();
    /** The parameters passed to the template; a formula value is evaluated in the cell. */
    private List parameterList = new ArrayList();
    /**
     * Not serialized, so it is null again after deserialization until execute runs.
     */
    private transient ReportTemplate executedReport;

    public SubReport() {
    }

    public void addParameter(Parameter parameter) {
        parameterList.add(parameter);
    }

    public Parameter[] getParameters() {
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    /**
     * The result of the last execute, null before.
     */
    public ReportTemplate getExecutedReport() {
        return executedReport;
    }

    /**
     * Executes the linked template with the parameters of the calling report overridden by those
     * this cell passes.
     */
    public ReportTemplate execute(Calculator calculator, Map parameterMap) {
        // Works on a copy so the caller's map is never changed. A null map starts empty.
        Map map = parameterMap == null ? new HashMap() : new HashMap(parameterMap);
        // Later parameters overwrite earlier ones of the same name, and all of them overwrite the
        // caller's values.
        for (int i = 0; i < parameterList.size(); i++) {
            Parameter p = (Parameter) parameterList.get(i);
            Object value = p.getValue();
            if (value instanceof Formula) {
                try {
                    // Evaluates a copy, leaving the stored parameter's formula object untouched
                    // between executions.
                    value = ScriptUtils.executeFormula(calculator, (Formula) ((Formula) value).clone());
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            map.put(p.getName(), value);
        }
        // Kept for painting: PaintUtils shows the first page of this result in the cell.
        executedReport = linkTemplate.execute(map);
        return executedReport;
    }

    public String getTemplatePath() {
        return linkTemplate.getTemplatePath();
    }

    public void setTemplatePath(String path) {
        linkTemplate.setTemplatePath(path);
    }

    public void readXML(XMLableReader reader) {
        // Only child Parameter tags become parameters. Every other node goes to the link template.
        if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
            Parameter p = new Parameter();
            reader.readXMLObject(p);
            parameterList.add(p);
        } else {
            linkTemplate.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The template is written first, then each parameter in its own Parameter tag, which
        // readXML reads back.
        linkTemplate.writeXML(writer);
        for (int i = 0; i < parameterList.size(); i++) {
            writer.startTAG("Parameter");
            ((Parameter) parameterList.get(i)).writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport cloned = (SubReport) super.clone();
        // The copy's link template is new and gets only the template path.
        cloned.linkTemplate = new LinkReportTemplate();
        cloned.linkTemplate.setTemplatePath(getTemplatePath());
        cloned.parameterList = new ArrayList();
        for (int i = 0; i < parameterList.size(); i++) {
            // Parameters are cloned, so editing the copy's list or parameters does not touch this
            // one.
            cloned.parameterList.add(((Parameter) parameterList.get(i)).clone());
        }
        // The copy starts unexecuted even when this one has a result.
        cloned.executedReport = null;
        return cloned;
    }
}
