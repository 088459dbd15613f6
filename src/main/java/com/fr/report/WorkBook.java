package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.FormException;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.core.cal.SE;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * A workbook: named reports (sheets) sharing data sets, parameters and settings.
 */
public class WorkBook implements ReportTemplate {
    /**
     * reportList and nameList are parallel: index i is the report and name of one sheet. Only
     * addReport grows both; setReport replaces the report and keeps the name. Null reports are
     * allowed.
     */
    private List reportList = new ArrayList();
    private List nameList = new ArrayList();
    private LinkedHashMap tableDataMap = new LinkedHashMap();

    private ReportSettings reportSettings;
    private ReportPageAttr reportPageAttr;
    private ReportParameterAttr reportParameterAttr;
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    /**
     * There are five header and five footer slots. The getters return null outside 0..4, while the
     * setters throw ArrayIndexOutOfBoundsException.
     */
    private ReportHF[] headers = new ReportHF[5];
    private ReportHF[] footers = new ReportHF[5];

    public WorkBook() {
    }

    public WorkBook(Report report) {
        // The report becomes "sheet1" and its workbook is set to this book.
        addReport(report);
        // the report's parameters and form become the book's
        this.reportParameterAttr = report.getReportParameterAttr();
    }

    /**
     * A workbook holding the report as its only sheet.
     */
    public static WorkBook createWorkBook(Report report) {
        return new WorkBook(report);
    }

    /**
     * Submits the values written into the reports to the databases of their write settings, in
     * one transaction; returns the number of records handled, 0 when no report has write
     * settings.
     */
    public int submit() throws FormException {
        return new com.fr.report.write.WriteSubmitter(this).submit();
    }

    // ------------------------------------------------------------------ reports

    public int getReportCount() {
        return reportList.size();
    }

    public Report getReport(int index) {
        return (Report) reportList.get(index);
    }

    public String getReportName(int index) {
        return (String) nameList.get(index);
    }

    public void setReportName(int index, String name) {
        nameList.set(index, name);
    }

    /**
     * Adds the report with the name "sheetN".
     */
    public void addReport(Report report) {
        // The name comes from the current count: a book with two sheets gets "sheet3". Names are
        // not checked for uniqueness, so a sheet renamed to "sheet3" first leaves two sheets of
        // that name.
        addReport("sheet" + (reportList.size() + 1), report);
    }

    public void addReport(String name, Report report) {
        reportList.add(report);
        nameList.add(name);
        // A null report is stored under its name but has no workbook to set.
        if (report != null) {
            report.setWorkBook(this);
        }
    }

    /**
     * Puts the report in place of the sheet at the index, under the same name.
     */
    private void setReport(int index, Report report) {
        // The replaced report's workbook reference is left untouched.
        reportList.set(index, report);
        if (report != null) {
            report.setWorkBook(this);
        }
    }

    // ------------------------------------------------------------------ template

    /**
     * Executes every report into a new workbook holding the results under the same names.
     */
    public ReportTemplate execute(Map parameterMap) {
        // The result shares this book's settings, attributes and header and footer arrays (a
        // shallow copy), but has its own sheet lists and data set map.
        WorkBook result = cloneAttributes();
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            // a LayerReport expands its sheet by itself when its pages are asked for
            ReportTemplate done = report == null || report instanceof LayerReport
                    ? (ReportTemplate) report : report.execute(parameterMap);
            if (done instanceof WorkBook) {
                // a report that stands for a saved book (ScheduleReport) gives its sheets
                WorkBook book = (WorkBook) done;
                for (int j = 0; j < book.getReportCount(); j++) {
                    // addReport sets each nested sheet's workbook to the result, so those sheets
                    // leave the nested book.
                    result.addReport(book.getReportName(j), book.getReport(j));
                }
            } else {
                // Only a newly executed report gets presented. A null report or a LayerReport is
                // the template object itself, and presenting it would overwrite its own values.
                if (done != report) {
                    present((Report) done);
                }
                result.addReport(getReportName(i), (Report) done);
            }
        }
        return result;
    }

    /**
     * An executed cell with a present shows the presented value (the view; execute4Write keeps
     * the values and the page asks for the present).
     */
    private static void present(Report report) {
        Calculator c = Calculator.createStaticCalculator();
        c.setCurrentReport(report);
        for (Iterator it = report.cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce.getPresent() != null) {
                // A formula cell presents its result, not the formula object.
                Object value = ce.getValue() instanceof Formula ? ((Formula) ce.getValue()).getResult() : ce.getValue();
                // Setting the current cell lets the present's formulas resolve relative
                // references.
                c.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                ce.setValue(ce.getPresent().present(value, c));
            }
        }
        c.release();
    }

    /**
     * Executes the book for viewing: a sheet that the layered executer can run is expanded in the
     * background and paged on demand by a LayerReport over a copy of it.
     */
    public ReportTemplate execute4View(Map parameterMap) {
        WorkBook book = this;
        try {
            for (int i = 0; i < getReportCount(); i++) {
                Report report = getReport(i);
                if (report instanceof WorkSheet && LayerReport.isLayerReportUsable(report)) {
                    // The book is cloned only once, at the first usable sheet; later sheets are
                    // replaced in that same copy, so the template is never altered. If no sheet is
                    // usable, this book is executed directly.
                    book = book == this ? (WorkBook) clone() : book;
                    Calculator calculator = Calculator.createCalculator();
                    // The calculator is bound to the copy's sheet, the one the LayerReport wraps.
                    calculator.setCurrentReport(book.getReport(i));
                    book.setReport(i, new LayerReport(book.getReport(i),
                            SE.withDefaults(book.getReport(i), parameterMap, calculator)));
                }
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, book is still this, so the book runs unlayered through the plain
            // execute.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            book = this;
        }
        // execute passes the LayerReports through unexecuted and unpresented.
        return book.execute(parameterMap);
    }

    public ReportTemplate execute4Write(Map parameterMap) {
        WorkBook result = cloneAttributes();
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            result.addReport(getReportName(i), report == null ? null : (Report) report.execute4Write(parameterMap));
        }
        return result;
    }

    private WorkBook cloneAttributes() {
        try {
            // super.clone copies fields shallowly; clone() replaces the shared settings and arrays
            // afterwards.
            WorkBook result = (WorkBook) super.clone();
            result.reportList = new ArrayList();
            result.nameList = new ArrayList();
            // The map is new, but its TableData objects are shared with this book.
            result.tableDataMap = new LinkedHashMap(tableDataMap);
            return result;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The pages of all reports, one report after the other.
     */
    public PageIterator generateReportPageIterator() {
        List list = new ArrayList();
        for (int i = 0; i < getReportCount(); i++) {
            // Null sheets give no pages.
            if (getReport(i) != null) {
                list.add(getReport(i).generateReportPageIterator());
            }
        }
        return new PageIteratorChain((PageIterator[]) list.toArray(new PageIterator[list.size()]));
    }

    /**
     * A calculator with the parameters, for recalculate.
     */
    public Calculator prepare4Recalculate(Map parameterMap) {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(com.fr.report.script.ParameterMapNameSpace.create(
                parameterMap == null ? new java.util.HashMap() : parameterMap));
        return calculator;
    }

    /**
     * Recalculates every report, each as the calculator's current report.
     */
    public void recalculate(Calculator calculator) {
        for (int i = 0; i < getReportCount(); i++) {
            if (getReport(i) != null) {
                calculator.setCurrentReport(getReport(i));
                getReport(i).recalculate(calculator);
            }
        }
    }

    /**
     * The parameters declared for the workbook, then those of its reports and of the data sets
     * not declared yet.
     */
    public Parameter[] getParameters() {
        List list = new ArrayList();
        List names = new ArrayList();
        // The first parameter of a name wins, in this order: book declarations, reports, book data
        // sets, then report data sets. A book parameter therefore hides a report's parameter of
        // the same name.
        if (reportParameterAttr != null) {
            addParameters(list, names, reportParameterAttr.getParameters());
        }
        for (int i = 0; i < getReportCount(); i++) {
            if (getReport(i) != null) {
                addParameters(list, names, getReport(i).getParameters());
            }
        }
        // then those the data sets of the workbook and its reports take
        for (Iterator it = tableDataMap.values().iterator(); it.hasNext();) {
            addParameters(list, names, ((TableData) it.next()).getParameters());
        }
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            for (Iterator it = report == null ? null : report.getTableDataNameIterator(); it != null && it.hasNext();) {
                TableData td = report.getTableData((String) it.next());
                if (td != null) {
                    addParameters(list, names, td.getParameters());
                }
            }
        }
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    private static void addParameters(List list, List names, Parameter[] parameters) {
        if (parameters == null) {
            return;
        }
        for (int i = 0; i < parameters.length; i++) {
            // Null entries are skipped, and names already taken are compared with equals through
            // List.contains.
            if (parameters[i] != null && !names.contains(parameters[i].getName())) {
                names.add(parameters[i].getName());
                list.add(parameters[i]);
            }
        }
    }

    public TableData getTableData(String name) {
        return (TableData) tableDataMap.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDataMap.put(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        // This is a snapshot of the names, so callers may remove or rename data sets while
        // iterating.
        return new ArrayList(tableDataMap.keySet()).iterator();
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        // A null result means the rename was refused; then neither the map nor the reports are
        // touched.
        LinkedHashMap map = AbstractReport.renameTableData(tableDataMap, oldName, newName);
        if (map == null) {
            return false;
        }
        tableDataMap = map;
        for (int i = 0; i < getReportCount(); i++) {
            if (getReport(i) != null) {
                getReport(i).onRenameTableData(oldName, newName);
            }
        }
        return true;
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportPageAttr getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    public ReportHF getHeader(int index) {
        return index >= 0 && index < headers.length ? headers[index] : null;
    }

    public void setHeader(int index, ReportHF header) {
        headers[index] = header;
    }

    public ReportHF getFooter(int index) {
        return index >= 0 && index < footers.length ? footers[index] : null;
    }

    public void setFooter(int index, ReportHF footer) {
        footers[index] = footer;
    }

    // ------------------------------------------------------------------ XML

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("TableDataMap".equals(tagName)) {
            AbstractReport.readTableDataMap(reader, tableDataMap);
        } else if ("Report".equals(tagName)) {
            Report report = null;
            String className = reader.getAttr("class");
            if (className != null) {
                // If the class attribute is missing or gives no report, a WorkSheet is used.
                report = ReportXMLUtils.readReportFromClassName(className);
            }
            if (report == null) {
                report = new WorkSheet();
            }
            String name = reader.getAttr("name");
            // The report is added before its content is read, so its workbook is already set while
            // it reads. Without a name attribute it is named from the count.
            addReport(name == null ? "sheet" + (getReportCount() + 1) : name, report);
            reader.readXMLObject(report);
        } else if ("ReportSettings".equals(tagName)) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            this.reportSettings = settings;
        } else if ("ReportPageAttr".equals(tagName)) {
            ReportPageAttr attr = new ReportPageAttr();
            reader.readXMLObject(attr);
            this.reportPageAttr = attr;
        } else if ("ReportParameterAttr".equals(tagName)) {
            ReportParameterAttr attr = new ReportParameterAttr();
            reader.readXMLObject(attr);
            this.reportParameterAttr = attr;
        } else if ("ReportWebAttr".equals(tagName)) {
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            this.reportWebAttr = attr;
        } else if ("ReportExportAttr".equals(tagName)) {
            ReportExportAttr attr = new ReportExportAttr();
            reader.readXMLObject(attr);
            this.reportExportAttr = attr;
        } else if ("Header".equals(tagName) || "Footer".equals(tagName)) {
            AbstractReport.readHF(reader, this);
        } else if ("StyleList".equals(tagName)) {
            // The style list is read for its effects elsewhere; nothing is stored in this book.
            ReportXMLUtils.readStyleList(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // readXML accepts these tags in any order, so this order only shapes the file.
        AbstractReport.writeTableDataMap(writer, tableDataMap);
        AbstractReport.writeXMLObject(writer, "ReportSettings", reportSettings);
        if (reportPageAttr != null) {
            writer.startTAG("ReportPageAttr");
            reportPageAttr.writeXML(writer);
            writer.end();
        }
        AbstractReport.writeXMLObject(writer, "ReportParameterAttr", reportParameterAttr);
        AbstractReport.writeXMLObject(writer, "ReportWebAttr", reportWebAttr);
        if (reportExportAttr != null) {
            writer.startTAG("ReportExportAttr");
            reportExportAttr.writeXML(writer);
            writer.end();
        }
        for (int i = 0; i < headers.length; i++) {
            AbstractReport.writeHF(writer, "Header", i, headers[i]);
            AbstractReport.writeHF(writer, "Footer", i, footers[i]);
        }
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            // Null sheets are not written, so after reading back, later sheets move to lower
            // indices.
            if (report == null) {
                continue;
            }
            // The class attribute lets readXML recreate the same Report class, and the name
            // attribute keeps the sheet name.
            writer.startTAG("Report").attr("class", report.getClass().getName()).attr("name", getReportName(i));
            report.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Each report is cloned and linked to the copy by addReport; data sets stay shared through
        // the copied map.
        WorkBook cloned = cloneAttributes();
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            cloned.addReport(getReportName(i), report == null ? null : (Report) report.clone());
        }
        cloned.headers = AbstractReport.cloneHF(headers);
        cloned.footers = AbstractReport.cloneHF(footers);
        if (reportSettings != null) {
            cloned.reportSettings = (ReportSettings) reportSettings.clone();
        }
        if (reportPageAttr != null) {
            cloned.reportPageAttr = (ReportPageAttr) reportPageAttr.clone();
        }
        if (reportParameterAttr != null) {
            cloned.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        if (reportWebAttr != null) {
            cloned.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
        }
        if (reportExportAttr != null) {
            cloned.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
        }
        return cloned;
    }
}
