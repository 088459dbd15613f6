package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * 链接模板。
 * <p>这是模板包装类，它只包含了一个字段，模板链接。模板数据从链接读取，调的方法都是直接调用到读出的模板。
 */
public class LinkReportTemplate implements ReportTemplate {

	/**
	 * Path of the linked template; writeXML omits it when blank.
	 */
	private String tplPath;
	/**
	 * Transient cache of the loaded template; it is reloaded lazily after deserialization or
	 * cloning leaves it unset.
	 */
	private transient ReportTemplate realTemplate;
	
	public LinkReportTemplate() {
	}
	
	public String getTemplatePath() {
		return tplPath;
	}

	public void setTemplatePath(String tplPath) {
		this.tplPath = tplPath;
	}
	
    /**
     * 创建模板，读取失败时使用空的WorkSheet
     */
    private ReportTemplate createReportTemplate() {
        // Loads on first use only and then reuses the same instance. The check is not
        // synchronized, so concurrent first calls may each load the template.
        if (realTemplate == null) {
            try {
            	realTemplate = FRContext.getCurrentEnv().readTemplate(tplPath);
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING,e.getMessage(), e);
                // A failed read is logged and replaced by an empty WorkSheet, so callers never get
                // null; the failure is cached and not retried.
                realTemplate = new WorkSheet();
            }
        }
        
        return realTemplate;
    }    	

	/**
	 * 执行模板
	 * 
	 * @param parameterMap
	 *            参数集
	 * @return 执行后的模板
	 */
	public ReportTemplate execute(Map parameterMap) {
		// All read and execute operations delegate to the lazily loaded template.
		return createReportTemplate().execute(parameterMap);
	}

	/**
	 * 写模板用的execute(Map)
	 * 
	 * @param parameterMap
	 *            参数集
	 * @return 执行后的模板
	 */
	public ReportTemplate execute4Write(Map parameterMap) {
		return createReportTemplate().execute4Write(parameterMap);
	}
    
    /**
     * 生成报表PageIterator
     */
	public PageIterator generateReportPageIterator() {
		return createReportTemplate().generateReportPageIterator();
	}

	public Calculator prepare4Recalculate(Map parameterMap) {
		return createReportTemplate().prepare4Recalculate(parameterMap);
	}
	
	public void recalculate(Calculator calculator) {
		createReportTemplate().recalculate(calculator);
	}
	
    /**
     * 返回参数数组
     */
	public Parameter[] getParameters(){
		return createReportTemplate().getParameters();
	}
    
	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
        	// Only the Path child is read; other children are ignored.
        	if ("Path".equals(reader.getTagName())) {
        		this.setTemplatePath(reader.getElementValue());
        	}
        }
	}
	
    /**
     * 写入数据
     * @param writer 数据
     */
	public void writeXML(XMLPrintWriter writer) {
		// A blank path writes nothing, so reading it back leaves the path null.
		if(StringUtils.isNotBlank(this.tplPath))
			writer.startTAG("Path").textNode(this.tplPath).end();
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Shallow clone: the copy shares the path and the cached template reference.
		return super.clone();
	}

	/////////////////////////////////////////////////////////////////以下修改方法不能调用，读取方法转给链接的模板//////////////////////////////////////////////////////////////////
    /**
     * clearAllDataList
     */
	public void clearAllDataList() {
		// Mutating operations are rejected because the data belongs to the linked template file.
		throw new UnsupportedOperationException();
	}
    /**
     * clearAllDictionary
     */
	public void clearAllDictionary() {
		throw new UnsupportedOperationException();
	}
    /**
     * clearAllTableData
     */
	public void clearAllTableData() {
		throw new UnsupportedOperationException();
	}
    /**
     * getFooter
     * @param index 序号
     * @return 页脚
     */
	public ReportHF getFooter(int index) {
		return createReportTemplate().getFooter(index);
	}
    /**
     * getHeader
     * @param index 序号
     * @return 页眉
     */
	public ReportHF getHeader(int index) {
		return createReportTemplate().getHeader(index);
	}
    /**
     * getReportExportAttr
     * @return 输出设置
     */
	public ReportExportAttr getReportExportAttr() {
		return createReportTemplate().getReportExportAttr();
	}
    /**
     * getReportPageAttr
     * @return 打印设置
     */
	public ReportPageAttr getReportPageAttr() {
		return createReportTemplate().getReportPageAttr();
	}
    /**
     * getReportParameterAttr
     * @return 参数设置
     */
	public ReportParameterAttr getReportParameterAttr() {
		return createReportTemplate().getReportParameterAttr();
	}
    /**
     * getReportSettings
     * @return 格式化设置
     */
	public ReportSettings getReportSettings() {
		return createReportTemplate().getReportSettings();
	}
    /**
     * getReportWebAttr
     * @return web设置
     */
	public ReportWebAttr getReportWebAttr() {
		return createReportTemplate().getReportWebAttr();
	}
    /**
     * getTableData
     * @param name 名字
     * @return 数据
     */
	public TableData getTableData(String name) {
		return createReportTemplate().getTableData(name);
	}
    /**
     * getTableDataNameIterator
     * @return 数据名迭代器
     */
	public Iterator getTableDataNameIterator() {
		return createReportTemplate().getTableDataNameIterator();
	}
    /**
     * putTableData
     * @param name 名字
     * @param data 数据
     */
	public void putTableData(String name, TableData data) {
		throw new UnsupportedOperationException();
	}
    /**
     * removeDataList
     * @param name 名字
     */
	public void removeDataList(String name) {
		throw new UnsupportedOperationException();
	}
    /**
     * removeDictionary
     * @param id ID
     */
	public void removeDictionary(String id) {
		throw new UnsupportedOperationException();
	}
    /**
     * removeTableData
     * @param name 名字
     */
	public void removeTableData(String name) {
		throw new UnsupportedOperationException();
	}
    /**
     * renameDataList
     * @param oldName 旧名称
     * @param newName 新名称
     */
	public boolean renameDataList(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}
    /**
     * renameDictionary
     * @param oldName 旧名称
     * @param newName 新名称
     */
	public boolean renameDictionary(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}
    /**
     * renameTableData
     * @param oldName 旧名称
     * @param newName 新名称
     */
	public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}
    /**
     * setFooter
     * @param index 序号
     * @param footer 页脚
     */
	public void setFooter(int index, ReportHF footer) {
		throw new UnsupportedOperationException();
	}
    /**
     * setHeader
     * @param index 序号
     * @param header 页眉
     */
	public void setHeader(int index, ReportHF header) {
		throw new UnsupportedOperationException();
	}
    /**
     * setReportExportAttr
     * @param reportExportAttr 输出设置
     */
	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		throw new UnsupportedOperationException();
	}
    /**
     * setReportPageAttr
     * @param reportPageAttr 打印设置
     */
	public void setReportPageAttr(ReportPageAttr reportPageAttr) {
		throw new UnsupportedOperationException();
	}
    /**
     * setReportParameterAttr
     * @param reportParameterAttr 参数设置
     */
	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
		throw new UnsupportedOperationException();
	}
    /**
     * setReportSettings
     * @param reportSettings 格式化设置
     */
	public void setReportSettings(ReportSettings reportSettings) {
		throw new UnsupportedOperationException();
	}
    /**
     * setReportWebAttr
     * @param reportWebAttr web设置
     */
	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		throw new UnsupportedOperationException();
	}
}
