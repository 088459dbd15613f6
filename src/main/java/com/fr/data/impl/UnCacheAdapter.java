/*
 * Reads query rows on demand through a forward-only result set and keeps only the current row and
 * the one before it. getValueAt moves the cursor forward through hasRow and answers the previous
 * row from lastRowValue. For any earlier row, it releases the connection and reruns the query from
 * the start. The row count comes from the base-class count query, with a scan to the end as the
 * fallback.
 */
package com.fr.data.impl;

import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;

import java.sql.SQLException;

public final class UnCacheAdapter extends TableDataAdapter {

    // 当前所在行的序号
	private transient int currentRowIndex = -1;
    private transient int _rowCount = 0;
    // 当前行的值
    private transient Object[] currentRowValue = null;
    /**
     * Row before the current one. It is null when that row was skipped rather than read.
     */
    private transient Object[] lastRowValue = null;

    public UnCacheAdapter(DatabaseConnection database, String sql) {
    	super(database, sql);
    }
    
    protected void initRowValueStatus() {
    	currentRowIndex = -1;
        currentRowValue = new Object[0] ;
        _rowCount = 0;
    }

    protected boolean hasRow(int rowIndex) throws TableDataException {
        // A row the cursor has already passed counts as present.
        if (currentRowIndex >= rowIndex) {
            return true;
        }
        initConnectionAndResult();
        if (connection == null) {
            return false;
        }
        
        // This call also fills columnTypeArray, which the loop below reads, so it has to come
        // first.
        int columnCount = getColumnCount();
        
        try {
            String oldCharset = database.getOriginalCharsetName();
            String newCharset = database.getNewCharsetName();
            while (resultSet.next()) {
            	currentRowIndex++;
                if (currentRowIndex < rowIndex) { // 不到rowIndex,就把该记录丢掉.
                    currentRowValue = null; // a skipped row is no previous row to keep
                    continue;
                }
                lastRowValue = currentRowValue;
                currentRowValue = new Object[columnCount];
                for (int ii = 0; ii < columnCount; ii++) {
                    try {
                    	currentRowValue[ii] = DataUtils.getResultSetObject(resultSet, columnTypeArray[ii], ii + 1, oldCharset, newCharset);
                    } catch (SQLException e) { // 取值出错时置为null
                    	currentRowValue[ii] = null;
                    }
                }
                return true;
            }
            // Example: with 10 rows, the index reaches 9, so the count is 10. The cursor then
            // resets and the connection is released.
            _rowCount = currentRowIndex + 1;
            currentRowIndex = -1;
            isCheckRowOver = true;
            releaseConnection();
            return false;
        } catch (Exception e) {
            try {
                releaseConnection();
            } catch (Exception ce) {
            }
            isCheckRowOver = true;
            throw new TableDataException(e.getMessage() + "\nQuery is:" + sql
                    + "\nrowIndex to get is:" + rowIndex, e);
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
    	if (currentRowIndex < rowIndex) { //如果当前行停留的记录比rowIndex小的话，就继续往前查询.
    		hasRow(rowIndex);
    	} else if (currentRowIndex - 1> rowIndex || currentRowIndex - 1 == rowIndex && lastRowValue == null){
     		//结果集的游标是只能向下的,并且没有上一行的概念.我们这里只好
     		//释放未使用完的ResultSet重建ResultSet来处理这种情况.
			try {
				// Example: with the cursor on row 5, a request for row 4 is served from
				// lastRowValue. A request for row 3 comes here, reruns the query and skips rows 0
				// to 2.
				releaseConnection();
			} catch (Exception e) {
				throw new TableDataException(e.getMessage(), e);
			}
			currentRowIndex = -1;
			hasRow(rowIndex);
		}
        if (currentRowIndex - 1 == rowIndex && lastRowValue != null && currentRowValue.length > columnIndex
        && columnIndex >= 0) {
            return lastRowValue[columnIndex];
        }
        if (currentRowIndex == rowIndex && currentRowValue.length > columnIndex && columnIndex >= 0) {
            return currentRowValue[columnIndex];
        }
        return null;
    }

    public int getRowCount() throws TableDataException {
    	int shortcutRowCount = shortcutGetRowCount();
    	if(shortcutRowCount<0) {
	        // No row index reaches Integer.MAX_VALUE, so the scan runs to the end and sets
	        // _rowCount.
	        hasRow(Integer.MAX_VALUE);
	        return _rowCount;
    	} else {
    		return shortcutRowCount;
    	}
    }
}
