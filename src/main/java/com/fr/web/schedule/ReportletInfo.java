package com.fr.web.schedule;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reportlet with its parameters, and what a schedule does with its result
 * (the formats to save, where to save them, whom to mail them to).
 * XML: &lt;ReportletInfo path="" saveAsPath="" cpt="" excel="" pdf="" word="" mailTo="" mailCc="" mailBcc=""&gt;
 * &lt;Parameters&gt;...&lt;/Parameters&gt;&lt;/ReportletInfo&gt;
 */
public class ReportletInfo implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "ReportletInfo";

    private String reportletPath;
    /**
     * clone replaces this list, so copies never share it.
     */
    private List parameterList = new ArrayList();
    private String saveAsPath;
    private boolean convertToCpt = false;
    private boolean convertToExcel = false;
    private boolean convertToPdf = false;
    private boolean convertToWord = false;
    private String mailToAdd;
    private String mailCccAddress;
    private String mailBccAddress;

    public ReportletInfo() {
    }

    public ReportletInfo(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    /**
     * The reportlet path (the name keeps the spelling its callers use).
     */
    public String getReporletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public int getParameterCount() {
        return parameterList.size();
    }

    public Parameter getParameter(int index) {
        return (Parameter) parameterList.get(index);
    }

    public void addParameter(Parameter parameter) {
        parameterList.add(parameter);
    }

    public void clearParameters() {
        parameterList.clear();
    }

    public Parameter[] getParametersToArray() {
        // Each call returns a new array. The Parameter objects in it are the ones in the list.
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    /**
     * null clears the list. The list keeps the elements, not the array.
     */
    public void setParameters(Parameter[] parameters) {
        parameterList.clear();
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                parameterList.add(parameters[i]);
            }
        }
    }

    public String getSaveAsPath() {
        return saveAsPath;
    }

    public void setSaveAsPath(String saveAsPath) {
        this.saveAsPath = saveAsPath;
    }

    public boolean isConvertToCpt() {
        return convertToCpt;
    }

    public void setConvertToCpt(boolean convertToCpt) {
        this.convertToCpt = convertToCpt;
    }

    public boolean isConvertToExcel() {
        return convertToExcel;
    }

    public void setConvertToExcel(boolean convertToExcel) {
        this.convertToExcel = convertToExcel;
    }

    public boolean isConvertToPdf() {
        return convertToPdf;
    }

    public void setConvertToPdf(boolean convertToPdf) {
        this.convertToPdf = convertToPdf;
    }

    public boolean isConvertToWord() {
        return convertToWord;
    }

    public void setConvertToWord(boolean convertToWord) {
        this.convertToWord = convertToWord;
    }

    public String getMailToAdd() {
        return mailToAdd;
    }

    public void setMailToAdd(String mailToAdd) {
        this.mailToAdd = mailToAdd;
    }

    public String getMailCccAddress() {
        return mailCccAddress;
    }

    public void setMailCccAddress(String mailCccAddress) {
        this.mailCccAddress = mailCccAddress;
    }

    public String getMailBccAddress() {
        return mailBccAddress;
    }

    public void setMailBccAddress(String mailBccAddress) {
        this.mailBccAddress = mailBccAddress;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Parameters are cleared when the attributes are read, so a reused object keeps none
            // of its old ones and ends up with only those of the Parameters child.
            clearParameters();
            String tmp;
            // Absent attributes keep the current values.
            if ((tmp = reader.getAttr("path")) != null) {
                reportletPath = tmp;
            }
            if ((tmp = reader.getAttr("saveAsPath")) != null) {
                saveAsPath = tmp;
            }
            if ((tmp = reader.getAttr("cpt")) != null) {
                // Boolean.valueOf is true only for "true" in any case; any other text gives false.
                convertToCpt = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("excel")) != null) {
                convertToExcel = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("pdf")) != null) {
                convertToPdf = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("word")) != null) {
                convertToWord = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("mailTo")) != null) {
                mailToAdd = tmp;
            }
            if ((tmp = reader.getAttr("mailCc")) != null) {
                mailCccAddress = tmp;
            }
            if ((tmp = reader.getAttr("mailBcc")) != null) {
                mailBccAddress = tmp;
            }
        }
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            setParameters(ReportXMLUtils.readParameters(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (reportletPath != null) {
            writer.attr("path", reportletPath);
        }
        if (saveAsPath != null) {
            writer.attr("saveAsPath", saveAsPath);
        }
        // The four flags are always written, so reading back sets all of them.
        writer.attr("cpt", convertToCpt).attr("excel", convertToExcel)
                .attr("pdf", convertToPdf).attr("word", convertToWord);
        if (mailToAdd != null) {
            writer.attr("mailTo", mailToAdd);
        }
        if (mailCccAddress != null) {
            writer.attr("mailCc", mailCccAddress);
        }
        if (mailBccAddress != null) {
            writer.attr("mailBcc", mailBccAddress);
        }
        // The Parameters child is written only when the list is not empty.
        if (!parameterList.isEmpty()) {
            ReportXMLUtils.writeParameters(writer, getParametersToArray());
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportletInfo cloned = (ReportletInfo) super.clone();
        // super.clone shares the list. A new list of cloned Parameters keeps edits to the copy
        // from reaching the original.
        cloned.parameterList = new ArrayList();
        for (int i = 0; i < parameterList.size(); i++) {
            cloned.parameterList.add(getParameter(i).clone());
        }
        return cloned;
    }
}
