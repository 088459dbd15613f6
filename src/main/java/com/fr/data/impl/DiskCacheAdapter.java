/*
 * Reads query rows on demand from the base adapter's ResultSet into an MBBTable and answers cell
 * and row-count requests from that table. hasRow fetches forward only as far as the requested row,
 * so rows are pulled in steps and never read twice. Once the ResultSet is used up or fails,
 * isCheckRowOver stops further reads and the connection is released.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.list.MBBTable;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * 文件存储的table data
 */
public final class DiskCacheAdapter extends TableDataAdapter{

	private transient MBBTable mbb_table = null;

	/**
	 * 构造
	 * @param conn 数据库连接对象
	 * @param query 查询字符串
	 */
	public DiskCacheAdapter(DatabaseConnection conn, String query) {
		super(conn, query);
	}

	/**
	 * 初始化行状态
	 */
	protected void initRowValueStatus() {
        try {
            // Sized from the column count and shortcutGetRowCount; if the column count fails, the
            // stack trace is printed and mbb_table stays null.
            mbb_table = new MBBTable(this.getColumnCount(), this.shortcutGetRowCount());
        } catch (TableDataException e) {
           e.printStackTrace();
        } 
	}
	
	/**
	 * 是否有值
	 * @param rowIndex 行号
	 * @return 布尔值
	 */
	protected synchronized boolean hasRow(int rowIndex) throws TableDataException {
		// Rows already stored are answered without touching the database.
		if (mbb_table != null && mbb_table.columnCount() > 0 && mbb_table.rowCount() > rowIndex){//已缓存直接返回true
			return true;
		}
		
		if (isCheckRowOver) { // 全检查完了
			return false;
        }
		
		this.initConnectionAndResult();
        
		// After initConnectionAndResult, a connection that is still null reports the row as
		// missing.
		if (connection == null) {
			return false;
		}
        
        int   colCount        = getColumnCount();
        String       encoding = this.database.getOriginalCharsetName();
		String targetEncoding = this.database.getNewCharsetName();
        // row counts the rows already stored, so reading resumes after them. E.g. with 3 stored
        // rows and rowIndex 4, two more rows are read and row reaches 5 before true is returned.
        int row = mbb_table.rowCount();
        
        try {
			while (resultSet.next()) {
				for (int si = 0; si < colCount; si++) {
					try {
						// JDBC columns start at 1, hence si + 1; a value that fails to read is
						// stored as null so the row keeps its full width.
						mbb_table.addValueAt(si, DataUtils.getResultSetObject(resultSet, columnTypeArray[si], si + 1, encoding, targetEncoding));												
					}catch (SQLException e) {//导致错误字段置空，不影响其他列
						mbb_table.addValueAt(si, null);
					}
				}
				row++;
				if (row > rowIndex) {
                    return true;
				}
			}
			// At the end of the ResultSet the data is marked complete and the connection freed;
			// the result says whether the requested row was among those read.
			isCheckRowOver = true;
			releaseConnection();
			return row>rowIndex;
		
        } catch (Exception e) {
			// On any other failure the connection is released, further reads are stopped, and the
			// error is rethrown with the query and row index added.
			try {
				releaseConnection();
			} catch (Exception ignore) {
				FRContext.getLogger().log(Level.WARNING, "Error happens while releaseConnection");
			}			
			isCheckRowOver = true;
			throw new TableDataException(new StringBuffer().append(e.getMessage()).append("\nQuery is:").append(sql).append("\nrowIndex to get is:").append(rowIndex).toString(), e);
		}
	}

	/**
	 * 获得(rowIndex,columnIndex)的值
	 * @param rowIndex 行号
	 * @param columnIndex 列号
	 * @return 值
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		// Fetches up to the row first, so a row past the end gives null rather than an exception.
		return this.hasRow(rowIndex) ? mbb_table.getValueAt(columnIndex, rowIndex) : null;
	}
	
	/**
	 * 获得表记录的行数
	 * @return 行数
	 */
	public int getRowCount() throws TableDataException {
		int rowCount = shortcutGetRowCount();
		// A negative shortcut count means the total is unknown, so asking for row
		// Integer.MAX_VALUE reads every remaining row before the stored count is returned.
		if(rowCount < 0) {
			this.hasRow(Integer.MAX_VALUE);
			return mbb_table.rowCount();
		}
		return rowCount;
	}

    /**
     * Clears the cached rows before the base class releases its own resources.
     */
    protected void release() throws SQLException {
        if(mbb_table != null){
            mbb_table.clear();
        }
        super.release();
    }
}
