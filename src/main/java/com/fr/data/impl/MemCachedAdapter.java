package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Adapter keeping the rows read so far in memory; rows are read forward on demand.
 */
public final class MemCachedAdapter extends TableDataAdapter {

	private transient List rowList = new ArrayList();

	public MemCachedAdapter(DatabaseConnection conn, String query) {
		super(conn, query);
	}

	protected void initRowValueStatus() {
		rowList = new ArrayList();
	}

	/**
	 * Synchronized because every read advances the shared result set and row cache.
	 */
	protected synchronized boolean hasRow(int rowIndex) throws TableDataException {
		if (rowIndex < 0) {
			return false;
		}
		if (rowList != null && rowList.size() > rowIndex) {
			return true;
		}
		// Once the end is reached or a read fails, no further rows are fetched.
		if (isCheckRowOver) {
			return false;
		}
		this.initConnectionAndResult();
		if (connection == null) {
			return false;
		}
		int colCount = getColumnCount();
		String encoding = this.database.getOriginalCharsetName();
		String targetEncoding = this.database.getNewCharsetName();
		try {
			// Reads only until rowIndex is covered and leaves the result set open for later calls.
			// Example: with 3 rows cached, hasRow(5) reads rows 3 to 5.
			while (resultSet.next()) {
				Object[] row = new Object[colCount];
				for (int i = 0; i < colCount; i++) {
					try {
						row[i] = DataUtils.getResultSetObject(resultSet, columnTypeArray[i], i + 1, encoding, targetEncoding);
					} catch (SQLException e) {
						// a value that cannot be read is left empty
						row[i] = null;
					}
				}
				rowList.add(row);
				if (rowList.size() > rowIndex) {
					return true;
				}
			}
			// End of results: the connection is released and later calls answer from the cache.
			isCheckRowOver = true;
			releaseConnection();
			return false;
		} catch (Exception e) {
			try {
				releaseConnection();
			} catch (Exception ignore) {
				FRContext.getLogger().log(Level.WARNING, "Error happens while releaseConnection");
			}
			// After a failure the rows already cached stay readable, but no more are fetched.
			isCheckRowOver = true;
			throw new TableDataException(e.getMessage() + "\nQuery is:" + sql + "\nrowIndex to get is:" + rowIndex, e);
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		if (!hasRow(rowIndex)) {
			return null;
		}
		Object[] row = (Object[]) rowList.get(rowIndex);
		return columnIndex >= 0 && columnIndex < row.length ? row[columnIndex] : null;
	}

	public int getRowCount() throws TableDataException {
		// Loads every remaining row into memory before counting.
		hasRow(Integer.MAX_VALUE - 1);
		return rowList == null ? 0 : rowList.size();
	}

	protected void release() throws SQLException {
		// Cached rows are dropped along with the connection.
		if (rowList != null) {
			rowList.clear();
		}
		super.release();
	}
}
