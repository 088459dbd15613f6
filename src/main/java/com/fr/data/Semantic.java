package com.fr.data;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Business names of the columns of a table data: column name -> name shown to users.
 */
public class Semantic implements XMLable {

	public static final String XML_TAG = "Semantic";

	/**
	 * The linked map keeps the order in which columns were first put, and writeXML writes Items in
	 * that order. Putting a column again keeps its place.
	 */
	private LinkedHashMap names = new LinkedHashMap();

	public void putSemanticName(String column, String name) {
		// A null column is ignored, and a null name removes the column's entry.
		if (column == null) {
			return;
		}
		if (name == null) {
			names.remove(column);
		} else {
			names.put(column, name);
		}
	}

	/**
	 * The business name of the column, or null when it has none. The calculator is for names
	 * given as formulas and may be null.
	 */
	public Object getSemanticName(String column, Calculator cal) {
		// The name is returned as stored, and cal is not used here.
		return column == null ? null : names.get(column);
	}

	public int size() {
		return names.size();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Item".equals(reader.getTagName())) {
			// An Item without a name attribute removes that column through putSemanticName.
			putSemanticName(reader.getAttr("column"), reader.getAttr("name"));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		for (Iterator it = names.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			writer.startTAG("Item").attr("column", (String) e.getKey()).attr("name", (String) e.getValue()).end();
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof Semantic && names.equals(((Semantic) obj).names);
	}

	public int hashCode() {
		return names.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		Semantic cloned = (Semantic) super.clone();
		// The clone gets a new map so its edits do not reach this one. The String keys and names
		// are shared.
		cloned.names = new LinkedHashMap(names);
		return cloned;
	}

	public String toString() {
		return "Semantic" + names;
	}
}
