/*
 * Highlight action that turns on page breaks before or after a matching cell's row or column by
 * setting flags on the cell's CellPageAttr. The page field holds one of the five constants below.
 * It is read from and written to the i attribute of a P element.
 */
package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.script.Calculator;

/**
 * This action will make the cellElement to do a page action.
 * 
 */
public class PageHighlightAction extends AbstractHighlightAction {

	/**
	 * Clears all four break flags on the cell.
	 */
	public final static int NO_PAGE = 0;

	public final static int AFTER_ROW = 1;

	public final static int BEFORE_ROW = 2;

	public final static int AFTER_COL = 3;

	public final static int BEFORE_COL = 4;

	private int page = NO_PAGE;

	public PageHighlightAction() {
	}

	public PageHighlightAction(int page) {
		this.page = page;
	}

	/**
	 * 获取分页的选择
	 * 
	 * @return 分页的选择
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 设置分页的选择
	 * 
	 * @param page
	 *            分页的选择
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 进行高亮设置
	 * 
	 * @param cellElement
	 *            原始单元格
	 */
	public void action(CellElement cellElement, Calculator calculator) {
		CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
		// A cell without page attributes gets a new CellPageAttr, so the flags have somewhere to
		// be set.
		if (cellPageAttr == null) {
			cellPageAttr = new CellPageAttr();
			cellElement.setCellPageAttr(cellPageAttr);
		}
		switch (page) {
		case NO_PAGE:
			cellPageAttr.setPageAfterRow(false);
			cellPageAttr.setPageBeforeRow(false);
			cellPageAttr.setPageAfterColumn(false);
			cellPageAttr.setPageBeforeColumn(false);
			break;
		// Each break case sets only its own flag and leaves the others as they were. Running
		// AFTER_ROW and then BEFORE_COL on one cell leaves both set, and only NO_PAGE clears them.
		// A page value outside 0 to 4 changes no flag.
		case AFTER_ROW:
			cellPageAttr.setPageAfterRow(true);
			break;
		case BEFORE_ROW:
			cellPageAttr.setPageBeforeRow(true);
			break;
		case AFTER_COL:
			cellPageAttr.setPageAfterColumn(true);
			break;
		case BEFORE_COL:
			cellPageAttr.setPageBeforeColumn(true);
			break;
		}
	}

	/**
	 * 从xml文件读取该对象的相关属性
	 * 
	 * @param reader
	 *            xml读取流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("P".equals(tagName)) {
				String pageValue = reader.getAttr("i");
				if (pageValue != null) {
					setPage(Integer.parseInt(pageValue));
				}
			}
		}
	}

	/**
	 * 向xml文件输出对象的相关属性信息
	 * 
	 * @param writer
	 *            xml输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Values outside NO_PAGE to BEFORE_COL are not written. For example, page 7 leaves no P
		// element, and a fresh reader then keeps NO_PAGE.
		if (page >= NO_PAGE && page <= BEFORE_COL) {
			writer.startTAG("P").attr("i", page).end();
		}
	}
}
