/*
 * Base highlight rule that holds one Condition and tests a cell against it. action does nothing
 * here, so any effect comes from an override. eval records the cell's position on the calculator
 * and then tests the cell's value against the condition. The condition is deep-copied on clone. In
 * XML it is read either whole from a Condition tag or built up from JoinCondition elements into a
 * ListCondition.
 */
package com.fr.report.highlight;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;

public class AbstractHighlight implements Highlight {
	private static final long serialVersionUID = -2453532958147936705L;
	
	private Condition condition;

	/**
	 * 获取触发条件
	 * 
	 * @return 触发条件
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置触发条件
	 * 
	 * @param condition
	 *            触发条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 判断高亮是否满足
	 * 
	 * @param cellElement
	 *            原始单元格
	 * @param calculator
	 *            计算器
	 * @return 是否满足
	 */
	public boolean eval(CellElement cellElement, Calculator calculator) {
		// A null cell counts as a match and leaves the calculator untouched.
		if (cellElement == null) {
			return true;
		}
		calculator.setCurrentColumnRow(ColumnRow.valueOf(
				cellElement.getColumn(), cellElement.getRow()));
		// condition must be set before eval is called; a null condition throws here.
		// a formula cell is judged by its result
		Object value = cellElement.getValue();
		return condition.eval(value instanceof Formula ? ((Formula) value).getResult() : value, calculator);
	}

	/**
	 * 进行高亮设置
	 * 
	 * @param cellElement
	 *            原始单元格
	 * @param calculator
	 *            计算器
	 */	
	public void action(CellElement cellElement, Calculator calculator) {		
	}
	

	public Object clone() throws CloneNotSupportedException {
		// The copy gets its own clone of the condition instead of sharing this one.
		AbstractHighlight cloned = (AbstractHighlight) super.clone();
		if (this.condition != null) {
			cloned.condition = (Condition) this.condition.clone();
		}
		return cloned;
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
			if (tagName.equals("JoinCondition")) {
				// The join defaults to 0 when the attribute is absent, and parseInt throws on a
				// non-integer value.
				int join = 0;
				String jo = reader.getAttr("join");
				if (jo != null) {
					join = Integer.parseInt(jo);
				}
				// 连接方式保存在XMLObject的obj中
				reader.readXMLObject(new XMLObject(new Integer(join)) {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("Compare".equals(tagName)
									|| tagName.equals("Condition")) {
								Compare compare = new Compare(0, "");
								reader.readXMLObject(compare);
								// A condition that is not a ListCondition, including one read
								// earlier from a plain Condition tag, is replaced by an empty
								// list. For example, JoinCondition elements with joins 0 and then
								// 1 yield one list with two entries in document order.
								if (!(condition instanceof ListCondition)) {
									condition = new ListCondition();
								}
								((ListCondition) condition)
										.addJoinCondition(
												((Integer) obj).intValue(),
												new ObjectCondition(compare));
							}
						}
					}
				});
			} else if ("Condition".equals(tagName)) {
				// A plain Condition tag replaces the whole condition, including any list built
				// from earlier JoinCondition elements.
				this.condition = DataXMLUtils.readXMLCondition(reader);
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
		DataXMLUtils.writeXMLCondition(writer, this.condition);
	}
}
