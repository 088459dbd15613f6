/*
 * Holds the extra settings for Excel export: whether hidden rows and hidden columns are exported,
 * and an optional password. The settings round-trip through XML. writeXML emits an ExcelExportAttr
 * tag whose attributes appear only when they differ from the defaults. readXML accepts those
 * attributes and also the older child tags.
 */
package com.fr.report.io;

import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * 导出EXCEL的附加信息，是否要导出隐藏行/列和密码支持
 */
public class ExcelExportAttr implements XMLReadable, Cloneable, Serializable {
	/**
	 * Both flags default to true, and writeXML writes an attribute only when a flag is false.
	 */
	private boolean isExportHidedRow = true;//是否导出隐藏行
	private boolean isExportHidedColumn = true;//是否导出隐藏列
	/**
	 * Null or blank means no password, and then no pwd attribute is written.
	 */
	private String password = null;//excel导出密码
	
	public ExcelExportAttr() {
		
	}
	
	/**
	 * 导出时是否保存隐藏行
	 * @return 是的话返回true
	 */
	public boolean isExportHidedRow() {
		return this.isExportHidedRow;
	}
	
	/**
	 * 设置导出时是否保存隐藏行
	 * @param isExportHidedRow 是的话为true
	 */
	public void setExportHidedRow(boolean isExportHidedRow) {
		this.isExportHidedRow =  isExportHidedRow;
	}
	
	/**
	 * 导出时是否保存隐藏列
	 * @return 是的话返回true
	 */
	public boolean isExportHidedColumn() {
		return this.isExportHidedColumn;
	}
	
	/**
	 * 设置导出时是否保存隐藏列
	 * @param isExportHidedColumn 是的话为true
	 */
	public void setExportHidedColumn(boolean isExportHidedColumn) {
		this.isExportHidedColumn =  isExportHidedColumn;
	}

	/**
	 * 返回导出密码
	 * @return 导出密码
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置导出密码
	 * @param password 密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ExcelExportAttr"); 
		if (!isExportHidedRow()) {
			// The hideRow attribute carries the export flag itself, so a written value is always
			// false.
			writer.attr("hideRow", this.isExportHidedRow);
		}
		if (!isExportHidedColumn()) {
			writer.attr("hideColumn", this.isExportHidedColumn);
		}
		if (StringUtils.isNotBlank(getPassword())) {
			writer.attr("pwd", ReportXMLUtils.passwordString(password));			
		}
		writer.end(); 		
	}
	
	/**
	 * Boolean.valueOf yields true only for "true" in any case, so any other text sets a flag to
	 * false.
	 */
	public void readXML(XMLableReader reader) {
		String value = null;
		if (reader.isAttr()) {
			if ((value = reader.getAttr("hideRow")) != null) {
				setExportHidedRow(Boolean.valueOf(value).booleanValue());
			}
			if ((value = reader.getAttr("hideColumn")) != null) {
				setExportHidedColumn(Boolean.valueOf(value).booleanValue());
			}
			if ((value = reader.getAttr("pwd")) != null) {
				setPassword(ReportXMLUtils.unPasswordString(value));
			}
		}
		
		// The older child tags hold the flag as element text instead of as an attribute.
		if(reader.isChildNode()) {
			String tagName =  reader.getTagName();
			//兼容旧模板，以前的标签1是ExportHidedRow，标签2是ExportHidedColumn，判断之
			if ("ExportHidedRow".equals(tagName)) {
				if ((value = reader.getElementValue()) != null) {
					setExportHidedRow(Boolean.valueOf(value).booleanValue());
				}
			} else if ("ExportHidedColumn".equals(tagName)) {
				if ((value = reader.getElementValue()) != null) {
					setExportHidedColumn(Boolean.valueOf(value).booleanValue());
				}				
			}			
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone already copies all three fields, including the password reference.
		ExcelExportAttr crs = (ExcelExportAttr) super.clone();
		crs.setExportHidedColumn(this.isExportHidedColumn());
		crs.setExportHidedRow(this.isExportHidedRow());
		return crs;
	}

}
