/*
 * Highlight action that attaches a NameJavaScriptGroup to a matching cell. The group comes from
 * the constructor, from setHyperlink or from a NameJavaScriptGroup XML child, and it writes itself
 * back out.
 */
package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.script.Calculator;

/**
 * This action will add hyperlink to the cellElement.
 */
public class HyperlinkHighlightAction extends AbstractHighlightAction {
	private NameJavaScriptGroup jsGroup;

	public HyperlinkHighlightAction() {
	}

	public HyperlinkHighlightAction(NameJavaScriptGroup jsGroup) {
		this.jsGroup = jsGroup;
	}

	/**
	 * 设置超链接
	 * 
	 * @param jsGroup
	 *            超链接
	 */
	public void setHyperlink(NameJavaScriptGroup jsGroup) {
		this.jsGroup = jsGroup;
	}

	/**
	 * 获取超链接
	 * 
	 * @return 超链接
	 */
	public NameJavaScriptGroup getHperlink() {
		return jsGroup;
	}

	/**
	 * 进行高亮设置
	 * 
	 * @param cellElement
	 *            原始单元格
	 */
	public void action(CellElement cellElement, Calculator calculator) {
		// Null cells are skipped and the calculator is not used. The same group reference is
		// passed to every cell this action runs on.
		if (cellElement == null) {
			return;
		}
		cellElement.setNameHyperlinkGroup(jsGroup);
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
			if ("NameJavaScriptGroup".equals(tagName)) {
				NameJavaScriptGroup nameJavaScriptGroup = new NameJavaScriptGroup();
				reader.readXMLObject(nameJavaScriptGroup);
				setHyperlink(nameJavaScriptGroup);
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
		// With no group nothing is written, so reading the XML back leaves the group null.
		if (jsGroup != null) {
			jsGroup.writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof HyperlinkHighlightAction)){
			return false;
		}

		HyperlinkHighlightAction highlightAction = (HyperlinkHighlightAction) obj;

		// Two actions are equal when both groups are null or when the groups are equal by their
		// own equals. Exactly one null gives false.
		if (this.jsGroup != null && highlightAction.jsGroup != null) {
			return this.jsGroup.equals(highlightAction.jsGroup);
		} else if (highlightAction.jsGroup != null || this.jsGroup != null) {
			return false;
		}

		return true;
	}
}
