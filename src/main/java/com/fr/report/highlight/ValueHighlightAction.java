/*
 * Highlight action that replaces a matching cell's value with a stored value. A Formula is
 * evaluated for each cell and its result stored. Any other object is set as it is. The value is
 * read from an O child and written through ReportXMLUtils.
 */
package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;

/**
 * This action will change the value of the cellElement.
 */
public class ValueHighlightAction extends AbstractHighlightAction {

	/** 值，可以是公式对象或其他对象 */
	private Object obj;

	public ValueHighlightAction() {
	}

	public ValueHighlightAction(Object obj) {
		this.obj = obj;
	}

	/**
	 * 获取值
	 * 
	 * @return 值
	 */
	public Object getValue() {
		return obj;
	}

	/**
	 * 设置值
	 * 
	 * @param obj
	 *            值
	 */
	public void setValue(Object obj) {
		this.obj = obj;
	}

	/**
	 * 进行高亮设置
	 * 
	 * @param cellElement
	 *            原始单元格
	 */
	public void action(CellElement cellElement, Calculator calculator) {
		if (cellElement == null) {
			return;
		}
		if (obj instanceof Formula) {
			// The cell's current value, taken as the result if the cell holds a formula, is pushed
			// on the calculator as a CurrentValueNameSpace while the stored formula runs. It is
			// removed afterwards so later evaluations on the same calculator do not see it.
			Object cellValue = cellElement.getValue();
			if (cellValue instanceof Formula) {
				cellValue = ((Formula) cellValue).getResult();
			}
			CurrentValueNameSpace ns = new CurrentValueNameSpace(cellValue);
			calculator.pushNameSpace(ns);
			cellElement.setValue(ScriptUtils.executeFormula(calculator,
					(Formula) obj));
			calculator.removeNameSpace(ns);

		} else {
			// Non-formula values, null included, are set directly, so every matched cell receives
			// the same object.
			cellElement.setValue(obj);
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
			if ("O".equals(tagName)) {
				setValue(ReportXMLUtils.readObject(reader));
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
		ReportXMLUtils.writeObject(writer, getValue());
	}
}
