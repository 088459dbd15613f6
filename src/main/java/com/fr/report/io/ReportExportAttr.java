/*
 * Holds the export settings for a report, which consist of one Excel attribute object, and moves
 * them to and from XML. Reading replaces the Excel attributes only when an ExcelExportAttr child
 * node is found. Writing wraps them in a ReportExportAttr tag and skips a null value. Cloning
 * copies the Excel attributes as well, so a clone and its source do not share them.
 */
package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * 记录报表导出的各种属性.
 */
public class ReportExportAttr implements XMLReadable, Cloneable, Serializable {

    private ExcelExportAttr excelExportAttr = new ExcelExportAttr(); //导出Excel的相关属性

    public ReportExportAttr() {
    }

    /**
     * 获得导出Excel的属性
     *
     * @return 导出Excel的属性
     */
    public ExcelExportAttr getExcelExportAttr() {
        return this.excelExportAttr;
    }

    /**
     * 设置导出Excel的属性
     *
     * @param excelExportAttr 导出Excel的属性
     */
    public void setExcelExportAttr(ExcelExportAttr excelExportAttr) {
        // Null is accepted; writeXML and clone both check for it.
        this.excelExportAttr = excelExportAttr;
    }

    /**
     * 读取xml.
     *
     * @param reader xml读取
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ExcelExportAttr".equals(reader.getTagName())) {
            ExcelExportAttr excelExportAttr = new ExcelExportAttr();
            reader.readXMLObject(excelExportAttr);
            this.setExcelExportAttr(excelExportAttr);
        }
    }

    /**
     * 输出xml.
     *
     * @param writer xml输出
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportExportAttr");
        if (getExcelExportAttr() != null) {
            getExcelExportAttr().writeXML(writer);
        }
        writer.end();
    }

    /**
     * 克隆.
     *
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {
        ReportExportAttr cloned = (ReportExportAttr)super.clone();

        if (getExcelExportAttr() != null) {
            cloned.setExcelExportAttr((ExcelExportAttr)getExcelExportAttr().clone());
        }

        return cloned;
    }
}
