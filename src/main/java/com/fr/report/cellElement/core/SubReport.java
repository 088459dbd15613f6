package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.LinkReportTemplate;

import java.io.Serializable;

/**
 * A cell value that shows another template, referred to by its path.
 */
public class SubReport implements XMLable, Cloneable, Serializable {
    private LinkReportTemplate linkTemplate = new LinkReportTemplate();

    public SubReport() {
    }

    public String getTemplatePath() {
        return linkTemplate.getTemplatePath();
    }

    public void setTemplatePath(String path) {
        linkTemplate.setTemplatePath(path);
    }

    public void readXML(XMLableReader reader) {
        linkTemplate.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        linkTemplate.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport cloned = (SubReport) super.clone();
        cloned.linkTemplate = new LinkReportTemplate();
        cloned.linkTemplate.setTemplatePath(getTemplatePath());
        return cloned;
    }
}
