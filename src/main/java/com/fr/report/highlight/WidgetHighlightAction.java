/*
 * Highlight action that puts a stored Widget on a matching cell. The widget is read from and
 * written to a Widget XML element through ReportXMLUtils.
 */
package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;

/**
 * This action will add widget to the cellElement.
 */
public class WidgetHighlightAction extends AbstractHighlightAction {

	private Widget widget;

	public WidgetHighlightAction() {
	}

	public WidgetHighlightAction(Widget widget) {
		this.widget = widget;
	}

	/**
	 * 进行高亮设置
	 * 
	 * @param cellElement
	 *            原始单元格
	 */
	public void action(CellElement cellElement, Calculator calculator) {
		// Null cells are skipped and the calculator is unused. Every matched cell gets the same
		// widget reference.
		if (cellElement == null) {
			return;
		}
		cellElement.setWidget(widget);
	}

	/**
	 * 获取界面元素对象
	 * 
	 * @return 界面元素对象
	 */
	public Widget getWidget() {
		return widget;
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
			// Only a Widget child replaces the widget; other tags leave it unchanged.
			if ("Widget".equals(tagName)) {
				this.widget = ReportXMLUtils.readFieldEditor(reader);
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
		ReportXMLUtils.writeXMLable(writer, widget, "Widget");
	}
}
