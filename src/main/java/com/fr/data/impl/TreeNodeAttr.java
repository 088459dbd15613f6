/*
 * Holds a tree node's Dictionary. readXML reads it from a child element named Dictionary or
 * MVList, and writeXML writes it back under the Dictionary tag, writing nothing while it is unset.
 */
package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * 树节点属性，包含字典。
 * 
 */
public class TreeNodeAttr implements XMLable, Serializable {
	public static final String XML_TAG = "TreeNodeAttr";
	/**
	 * 字典
	 */
	private Dictionary dict;

	/**
	 * 设置字典
	 * 
	 * @param dict
	 *            字典
	 */
	public void setDictionary(Dictionary dict) {
		this.dict = dict;
	}

	/**
	 * 返回字典
	 * 
	 * @return 字典
	 */
	public Dictionary getDictionary() {
		return dict;
	}

	public String[] dependence() {
		// Passes the call straight to the dictionary, which must already be set.
		return dict.getDependence();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Dictionary")
					|| tagName.equals("MVList")) {
				dict = DataXMLUtils.readXMLDictionary(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (dict != null) {
			// Always written under "Dictionary", so a dictionary read from MVList comes back under
			// that tag.
			ReportXMLUtils.writeXMLable(writer, dict, "Dictionary");
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof TreeNodeAttr
				&& ComparatorUtils.equals(dict, ((TreeNodeAttr) obj).dict);
	}

	public Object clone() throws CloneNotSupportedException {
		// The copy shares the same Dictionary object.
		TreeNodeAttr instance = (TreeNodeAttr) super.clone();
		if (this.dict != null) {
			instance.dict = this.dict;
		}
		return instance;
	}
}
