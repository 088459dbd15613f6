package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * A column of a named table data (a parameter value taking the column's values row by row).
 */
public class TableColumn implements XMLable, Serializable {

	private String tableDataName;
	private int columnIndex;

	public TableColumn() {
		this(null, 0);
	}

	public TableColumn(String tableDataName, int columnIndex) {
		this.tableDataName = tableDataName;
		this.columnIndex = columnIndex;
	}

	public String getTableDataName() {
		return tableDataName;
	}

	public void setTableDataName(String tableDataName) {
		this.tableDataName = tableDataName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "TableColumnAttr".equals(reader.getTagName())) {
			String v;
			if ((v = reader.getAttr("tableDataName")) != null) {
				tableDataName = v;
			}
			if ((v = reader.getAttr("columnIndex")) != null) {
				columnIndex = Integer.parseInt(v.trim());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TableColumnAttr");
		if (tableDataName != null) {
			writer.attr("tableDataName", tableDataName);
		}
		writer.attr("columnIndex", columnIndex).end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TableColumn)) {
			return false;
		}
		TableColumn other = (TableColumn) obj;
		return columnIndex == other.columnIndex
				&& (tableDataName == null ? other.tableDataName == null : tableDataName.equals(other.tableDataName));
	}

	public int hashCode() {
		return (tableDataName == null ? 0 : tableDataName.hashCode()) * 31 + columnIndex;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return tableDataName + "[" + columnIndex + "]";
	}
}
