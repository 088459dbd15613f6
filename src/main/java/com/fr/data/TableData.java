package com.fr.data;

import com.fr.base.XMLable;
import com.fr.report.parameter.Parameter;

/**
 * Data of a table: columns with names and rows of values, read by index from 0.
 */
public interface TableData extends XMLable {

	/**
	 * Table data without columns and rows, used where a named table data cannot be found.
	 */
	public static final TableData EMPTY_TABLEDATA = new Empty();

	/**
	 * Column indexes run from 0 to getColumnCount() - 1.
	 */
	public int getColumnCount() throws TableDataException;

	public String getColumnName(int columnIndex) throws TableDataException;

	public int getRowCount() throws TableDataException;

	/**
	 * Whether the row exists; lets callers read forward without counting all rows first.
	 */
	public boolean hasRow(int rowIndex) throws TableDataException;

	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

	/**
	 * The parameters the data depends on, or null when it has none.
	 */
	public Parameter[] getParameters();

	/**
	 * Frees the connections and caches the data holds.
	 */
	public void release() throws Exception;

	/**
	 * The empty table data.
	 */
	public static final class Empty extends AbstractTableData {

		public int getColumnCount() {
			return 0;
		}

		public String getColumnName(int columnIndex) throws TableDataException {
			// There are no columns, so every index is out of range.
			throw new TableDataException("No column " + columnIndex + " in empty table data");
		}

		public int getRowCount() {
			return 0;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Returns null for any index instead of throwing.
			return null;
		}

		public String toString() {
			return "EmptyTableData";
		}
	}
}
