package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/**
 * Highlight acts as a hightlight rule.
 * <p>
 * This will select a set of data cells which fit the condition and set them
 * with definite style.</p>
 */
public interface Highlight extends XMLable {
	/**
	 * Tag name under which highlights are stored in XML.
	 */
	public static final String XML_TAG = "Highlight";

	/**
	 * 判断高亮是否满足
	 * 
	 * @param cellElement
	 *            原始单元格
	 * @param calculator
	 *            计算器
	 * @return 是否满足
	 */
	boolean eval(CellElement cellElement, Calculator calculator);

	/**
	 * 进行高亮设置
	 * 
	 * @param cellElement
	 *            原始单元格
	 * @param calculator
	 *            计算器
	 */
	void action(CellElement cellElement, Calculator calculator);
}
