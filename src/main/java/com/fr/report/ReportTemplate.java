package com.fr.report;

import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * A report template: its data sets, parameters, page, web and export settings, and the way it
 * is executed into a result.
 */
public interface ReportTemplate extends XMLable, Cloneable, Serializable {
    public ReportTemplate execute(Map parameterMap);

    public ReportTemplate execute4Write(Map parameterMap);

    /**
     * Any PageIterator may be returned; ArrayPageIterator is one whose size is known in advance.
     */
    public PageIterator generateReportPageIterator();

    public Calculator prepare4Recalculate(Map parameterMap);

    /**
     * Takes a Calculator such as the one prepare4Recalculate builds from a parameter map.
     */
    public void recalculate(Calculator calculator);

    public Parameter[] getParameters();

    public TableData getTableData(String name);

    public void putTableData(String name, TableData tableData);

    public Iterator getTableDataNameIterator();

    public void removeTableData(String name);

    public boolean renameTableData(String oldName, String newName);

    public void clearAllTableData();

    public ReportSettings getReportSettings();

    public void setReportSettings(ReportSettings reportSettings);

    public ReportPageAttr getReportPageAttr();

    public void setReportPageAttr(ReportPageAttr reportPageAttr);

    public ReportParameterAttr getReportParameterAttr();

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr);

    public ReportWebAttr getReportWebAttr();

    public void setReportWebAttr(ReportWebAttr reportWebAttr);

    public ReportExportAttr getReportExportAttr();

    public void setReportExportAttr(ReportExportAttr reportExportAttr);

    /**
     * Headers and footers are looked up by index; each ReportHF holds left, center and right
     * parts.
     */
    public ReportHF getHeader(int index);

    public void setHeader(int index, ReportHF header);

    public ReportHF getFooter(int index);

    public void setFooter(int index, ReportHF footer);

    /**
     * Redeclared public so templates can be cloned through the interface.
     */
    public Object clone() throws CloneNotSupportedException;
}
