package com.fr.report.core;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportTemplate;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;

import java.util.Iterator;
import java.util.Map;

/**
 * A report wrapped around another (the packee). Every call goes to the packee; subclasses
 * override what they do differently.
 */
public abstract class PackedReport implements Report, Cloneable {
    /**
     * Every delegate below calls packee directly. Only clone allows it to be null.
     */
    protected Report packee;

    /**
     * The packee is held, not copied, so changes made through this wrapper change it.
     */
    protected PackedReport(Report packee) {
        this.packee = packee;
    }

    public Report getPackee() {
        return packee;
    }

    /**
     * Subclasses must call this, then copy their own mutable fields.
     */
    public Object clone() throws CloneNotSupportedException {
        PackedReport cloned = (PackedReport) super.clone();
        if (packee != null) {
            // The copy gets its own packee, so changes through one wrapper never reach the other.
            cloned.packee = (Report) packee.clone();
        }
        return cloned;
    }

    public ReportTemplate execute(Map parameterMap) {
        // Returns the packee's result as is, not wrapped in this class.
        return packee.execute(parameterMap);
    }

    public void addCellElement(CellElement cellElement) {
        packee.addCellElement(cellElement);
    }

    public void addFloatElement(FloatElement floatElement) {
        packee.addFloatElement(floatElement);
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        packee.bringFloatElementForward(floatElement);
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        packee.bringFloatElementToFront(floatElement);
    }

    public Iterator floatIterator() {
        return packee.floatIterator();
    }

    public int getColumnWidth(int column) {
        return packee.getColumnWidth(column);
    }

    public FloatElement getFloatElement(String name) {
        return packee.getFloatElement(name);
    }

    public NameSpace getNameSpace() {
        return packee.getNameSpace();
    }

    public ReportWriteAttr getReportWriteAttr() {
        return packee.getReportWriteAttr();
    }

    public int getRowHeight(int row) {
        return packee.getRowHeight(row);
    }

    public WorkBook getWorkBook() {
        return packee.getWorkBook();
    }

    public void onRenameTableData(String oldName, String newName) {
        packee.onRenameTableData(oldName, newName);
    }

    public void removeAllFloatElements() {
        packee.removeAllFloatElements();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return packee.removeFloatElement(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        return packee.removeFloatElement(name);
    }

    public void reset() {
        packee.reset();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        packee.sendFloatElementBackward(floatElement);
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        packee.sendFloatElementToBack(floatElement);
    }

    /**
     * Size changes go to the packee, so every wrapper of the same packee sees them.
     */
    public void setColumnWidth(int column, int width) {
        packee.setColumnWidth(column, width);
    }

    public void setNameSpace(NameSpace nameSpace) {
        packee.setNameSpace(nameSpace);
    }

    public void setReportWriteAttr(ReportWriteAttr writeAttr) {
        packee.setReportWriteAttr(writeAttr);
    }

    public void setRowHeight(int row, int height) {
        packee.setRowHeight(row, height);
    }

    public void setWorkBook(WorkBook workBook) {
        packee.setWorkBook(workBook);
    }

    public void addCellElement(CellElement cellElement, boolean override) {
        packee.addCellElement(cellElement, override);
    }

    public Iterator cellIterator() {
        return packee.cellIterator();
    }

    public CellElement getCellElement(int column, int row) {
        return packee.getCellElement(column, row);
    }

    public Object getCellValue(int column, int row) {
        return packee.getCellValue(column, row);
    }

    public Iterator getColumn(int column) {
        return packee.getColumn(column);
    }

    public int getColumnCount() {
        return packee.getColumnCount();
    }

    public Iterator getRow(int row) {
        return packee.getRow(row);
    }

    public int getRowCount() {
        return packee.getRowCount();
    }

    /**
     * Only the packee changes. PaginateReport's index arrays stay as they are.
     */
    public void insertColumn(int column) {
        packee.insertColumn(column);
    }

    public void insertRow(int row) {
        packee.insertRow(row);
    }

    public Iterator intersect(int column, int row, int columnCount, int rowCount) {
        return packee.intersect(column, row, columnCount, rowCount);
    }

    public void merge(int column, int row, int columnCount, int rowCount) {
        packee.merge(column, row, columnCount, rowCount);
    }

    public void removeAllCellElements() {
        packee.removeAllCellElements();
    }

    public boolean removeCellElement(CellElement cellElement) {
        return packee.removeCellElement(cellElement);
    }

    public CellElement removeCellElement(int column, int row) {
        return packee.removeCellElement(column, row);
    }

    public void removeColumn(int column) {
        packee.removeColumn(column);
    }

    public void removeRow(int row) {
        packee.removeRow(row);
    }

    public void setCellValue(int column, int row, Object value) {
        packee.setCellValue(column, row, value);
    }

    public void clearAllTableData() {
        packee.clearAllTableData();
    }

    public ReportTemplate execute4Write(Map parameterMap) {
        return packee.execute4Write(parameterMap);
    }

    /**
     * PaginateReport overrides this to page the wrapper itself.
     */
    public PageIterator generateReportPageIterator() {
        return packee.generateReportPageIterator();
    }

    public ReportHF getFooter(int scope) {
        return packee.getFooter(scope);
    }

    public ReportHF getHeader(int scope) {
        return packee.getHeader(scope);
    }

    public Parameter[] getParameters() {
        return packee.getParameters();
    }

    public ReportExportAttr getReportExportAttr() {
        return packee.getReportExportAttr();
    }

    public ReportPageAttr getReportPageAttr() {
        return packee.getReportPageAttr();
    }

    public ReportParameterAttr getReportParameterAttr() {
        return packee.getReportParameterAttr();
    }

    /**
     * PaginateReport overrides this with a lookup that never returns null.
     */
    public ReportSettings getReportSettings() {
        return packee.getReportSettings();
    }

    public ReportWebAttr getReportWebAttr() {
        return packee.getReportWebAttr();
    }

    public TableData getTableData(String name) {
        return packee.getTableData(name);
    }

    public Iterator getTableDataNameIterator() {
        return packee.getTableDataNameIterator();
    }

    /**
     * Both recalculation steps run on the packee with the calculator it prepares.
     */
    public Calculator prepare4Recalculate(Map parameterMap) {
        return packee.prepare4Recalculate(parameterMap);
    }

    public void putTableData(String name, TableData tableData) {
        packee.putTableData(name, tableData);
    }

    public void recalculate(Calculator calculator) {
        packee.recalculate(calculator);
    }

    public void removeTableData(String name) {
        packee.removeTableData(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        return packee.renameTableData(oldName, newName);
    }

    public void setFooter(int scope, ReportHF footer) {
        packee.setFooter(scope, footer);
    }

    public void setHeader(int scope, ReportHF header) {
        packee.setHeader(scope, header);
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        packee.setReportExportAttr(reportExportAttr);
    }

    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        packee.setReportPageAttr(reportPageAttr);
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        packee.setReportParameterAttr(reportParameterAttr);
    }

    public void setReportSettings(ReportSettings reportSettings) {
        packee.setReportSettings(reportSettings);
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        packee.setReportWebAttr(reportWebAttr);
    }

    /**
     * Only the packee is read and written. The wrapper adds no XML of its own, so subclass fields
     * are not persisted.
     */
    public void readXML(XMLableReader reader) {
        packee.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        packee.writeXML(writer);
    }
}
