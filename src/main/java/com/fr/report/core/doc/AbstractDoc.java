/*
 * Base for docs built from one ReportPage: convert passes the doc to the page's prepareDoc, and
 * setWidthHeight supplies the column width and row height lists that the layout methods measure
 * with. It also substitutes page-number placeholders in cell text.
 */
package com.fr.report.core.doc;

import com.fr.report.ReportPage;
import com.fr.report.core.DynamicValueList;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDoc implements Doc {
	protected ReportPage reportPage;
	protected DynamicValueList columnWidthList;
	protected DynamicValueList rowHeightList;
	/**
	 * Repeated cells already drawn as merged; the list lives as long as the doc, so each such cell
	 * is drawn once per doc.
	 */
	protected List mergedCellList = new ArrayList();
	
	public AbstractDoc(ReportPage page){
		this.reportPage = page;
	}
	
	public void setWidthHeight(DynamicValueList columnWidthList, DynamicValueList rowHeightList){
		this.columnWidthList = columnWidthList;
		this.rowHeightList = rowHeightList;
	}
	
	public void convert() {
		reportPage.prepareDoc(this);
	}
	
	/**
	 * Replaces the page number placeholders with the current and total page numbers.
	 */
	protected Object applyPageNumber2String(String content){
		// Example: "Page $$page_number of $$totalPage_number" on page 2 of 5 becomes "Page 2 of
		// 5"; text with neither token comes back as the same string.
		if(content.indexOf("$$totalPage_number") > -1 || content.indexOf("$$page_number") > -1){
			content = Utils.replaceAllString(content, "$$totalPage_number", String.valueOf(reportPage.getTotalPages()));
			content = Utils.replaceAllString(content, "$$page_number", String.valueOf(reportPage.getCurrentPageNumber()));
		}
		return content;
		
	}
}
