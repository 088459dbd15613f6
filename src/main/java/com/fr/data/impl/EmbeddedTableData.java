package com.fr.data.impl;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Table data whose columns and rows are held in memory and saved in the template's XML.
 */
public class EmbeddedTableData extends AbstractTableData {

	/**
	 * columnNames and columnClasses stay the same length and index-aligned. addColumn and addRow
	 * keep every row at least that long.
	 */
	private List columnNames = new ArrayList();

	// Class of each column's values, null when unknown
	private List columnClasses = new ArrayList();

	// rows, each a List of values
	private List rows = new ArrayList();

	public EmbeddedTableData() {
	}

	/**
	 * The table data's columns and rows copied into an embedded table data.
	 */
	public static EmbeddedTableData embedify(TableData tableData) throws TableDataException {
		return embedify(tableData, -1);
	}

	/**
	 * The columns and at most rowLimit rows (all rows when rowLimit is negative) copied into an
	 * embedded table data.
	 */
	public static EmbeddedTableData embedify(TableData tableData, int rowLimit) throws TableDataException {
		EmbeddedTableData embedded = new EmbeddedTableData();
		if (tableData == null) {
			return embedded;
		}
		int columnCount = tableData.getColumnCount();
		// Each column's class is the class of its first non-null copied value. A column holding
		// only nulls gets class null.
		Class[] classes = new Class[columnCount];
		// Example: rowLimit 2 copies rows 0 and 1. rowLimit 0 copies no rows but still all
		// columns.
		for (int r = 0; (rowLimit < 0 || r < rowLimit) && tableData.hasRow(r); r++) {
			List row = new ArrayList(columnCount);
			for (int c = 0; c < columnCount; c++) {
				Object value = tableData.getValueAt(r, c);
				if (classes[c] == null && value != null) {
					classes[c] = value.getClass();
				}
				row.add(value);
			}
			embedded.rows.add(row);
		}
		// Columns are added after the rows, which already hold columnCount values, so addColumn
		// pads nothing.
		for (int c = 0; c < columnCount; c++) {
			embedded.addColumn(tableData.getColumnName(c), classes[c]);
		}
		return embedded;
	}

	public void addColumn(String name, Class columnClass) {
		columnNames.add(name);
		columnClasses.add(columnClass);
		for (int r = 0; r < rows.size(); r++) {
			List row = (List) rows.get(r);
			// Every row shorter than the new column count is padded with null.
			while (row.size() < columnNames.size()) {
				row.add(null);
			}
		}
	}

	public void removeColumn(int columnIndex) {
		columnNames.remove(columnIndex);
		columnClasses.remove(columnIndex);
		for (int r = 0; r < rows.size(); r++) {
			List row = (List) rows.get(r);
			// A row shorter than the index is left unchanged.
			if (row.size() > columnIndex) {
				row.remove(columnIndex);
			}
		}
	}

	public Class getColumnClass(int columnIndex) {
		// An index out of range throws IndexOutOfBoundsException, while getValueAt returns null
		// for one.
		return (Class) columnClasses.get(columnIndex);
	}

	/**
	 * Appends a row; missing values are null, extra values are dropped.
	 */
	public void addRow(List values) {
		List row = new ArrayList(columnNames.size());
		for (int c = 0; c < columnNames.size(); c++) {
			row.add(values != null && c < values.size() ? values.get(c) : null);
		}
		rows.add(row);
	}

	public void removeRow(int rowIndex) {
		rows.remove(rowIndex);
	}

	public void clear() {
		rows.clear();
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		((List) rows.get(rowIndex)).set(columnIndex, value);
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		if (columnIndex < 0 || columnIndex >= columnNames.size()) {
			throw new TableDataException("Column index out of range: " + columnIndex);
		}
		return (String) columnNames.get(columnIndex);
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * A row or column out of range gives null rather than an exception.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= rows.size()) {
			return null;
		}
		List row = (List) rows.get(rowIndex);
		return columnIndex >= 0 && columnIndex < row.size() ? row.get(columnIndex) : null;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("ColumnNames".equals(tagName)) {
			// A ColumnNames node resets columns and rows alike, so RowData has to come after it,
			// which is the order writeXML writes them in.
			columnNames.clear();
			columnClasses.clear();
			rows.clear();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
						addColumn(reader.getAttr("name"), loadClass(reader.getAttr("class")));
					}
				}
			});
		} else if ("RowData".equals(tagName)) {
			// addRow fits each R to the columns read so far: extra values are dropped and missing
			// ones become null.
			rows.clear();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "R".equals(reader.getTagName())) {
						final List values = new ArrayList();
						reader.readXMLObject(new XMLReadable() {
							public void readXML(XMLableReader reader) {
								if (reader.isChildNode()) {
									// An N child stands for null. Every other child is one value,
									// in column order.
									values.add("N".equals(reader.getTagName()) ? null : ReportXMLUtils.readObject(reader));
								}
							}
						});
						addRow(values);
					}
				}
			});
		}
	}

	/**
	 * A class that cannot be found gives null, the same as having no class attribute.
	 */
	private static Class loadClass(String name) {
		if (name == null) {
			return null;
		}
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("ColumnNames");
		for (int c = 0; c < columnNames.size(); c++) {
			writer.startTAG("Column").attr("name", (String) columnNames.get(c));
			Class cls = (Class) columnClasses.get(c);
			if (cls != null) {
				writer.attr("class", cls.getName());
			}
			writer.end();
		}
		writer.end();
		writer.startTAG("RowData");
		for (int r = 0; r < rows.size(); r++) {
			List row = (List) rows.get(r);
			writer.startTAG("R");
			for (int c = 0; c < row.size(); c++) {
				Object value = row.get(c);
				if (value == null) {
					// A null is written as an empty N tag so later values keep their column
					// positions.
					writer.startTAG("N").end();
				} else {
					ReportXMLUtils.writeObject(writer, value);
				}
			}
			writer.end();
		}
		writer.end();
	}

	/**
	 * Column classes are not part of equality.
	 */
	public boolean equals(Object obj) {
		return obj instanceof EmbeddedTableData && super.equals(obj)
				&& columnNames.equals(((EmbeddedTableData) obj).columnNames)
				&& rows.equals(((EmbeddedTableData) obj).rows);
	}

	public Object clone() throws CloneNotSupportedException {
		EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
		// The lists and every row are copied, so rows and columns of the clone can change
		// independently. The values themselves are shared.
		cloned.columnNames = new ArrayList(columnNames);
		cloned.columnClasses = new ArrayList(columnClasses);
		cloned.rows = new ArrayList();
		for (int r = 0; r < rows.size(); r++) {
			cloned.rows.add(new ArrayList((List) rows.get(r)));
		}
		return cloned;
	}

	public String toString() {
		return "EmbeddedTableData[columns:" + columnNames + ", rows:" + rows.size() + "]";
	}
}
