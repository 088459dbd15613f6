/*
 * Gives subclasses one lazily opened JDBC connection, statement and result set for a stored SQL
 * text, plus column names and types and a row count. Column metadata and the count each use a
 * separate short-lived connection, so neither disturbs an open cursor. initConnectionAndResult
 * opens the cursor once; releaseConnection clears it so the next call reruns the query. Several
 * DBTableData objects can register on one adapter, and tryDestroy releases it only after all have
 * unregistered. destroy runs release at most once per successful shutdown, guarded by status.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.cache.store.Status;
import com.fr.data.TableDataException;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.MSSQLDialect;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public abstract class TableDataAdapter implements Serializable {
	/**
	 * Users currently sharing this adapter. Being a HashSet, registering the same object twice
	 * keeps one entry, and one unRegister removes it.
	 */
	protected Set registedDBTableData = new HashSet();
	// 连接用的DB
	protected DatabaseConnection database;
	// sql语句
	protected String sql;
	//connection
	protected transient Connection connection;
	//statement
	protected transient Statement statement;
	//resultSet
	protected transient ResultSet resultSet;
	// 判断记录是否将要结束,true表示记录将要结束
	protected transient boolean isCheckRowOver = false;
	// 查询结果集中列名的数组
	protected transient String[] columnNameArray = null;
	// 保存结果集列对应的java.sql.Types常量
	protected transient int[] columnTypeArray = null;
	
	/**
	 * Both constructors end in the two-argument one, which sets ALIVE. destroy later sets
	 * SHUTDOWN.
	 */
	protected Status status = Status.STATUS_UNINITIALISED;
	
	/**
	 * With database left null, initConnectionAndResult throws a TableDataException instead of
	 * connecting.
	 */
	protected TableDataAdapter() {
		this(null, null);
	}
	
	protected TableDataAdapter(DatabaseConnection database, String sql) {
		this.database = database;
		this.sql = sql;
		this.status = Status.STATUS_ALIVE;
	}
	
	public final synchronized void register(DBTableData db){
		registedDBTableData.add(db);
	}
	
	public final synchronized void unRegister(DBTableData db){
		registedDBTableData.remove(db);
	}
	
	/**
	 * 获得查询结果集列的数量
	 */
	public int getColumnCount() throws TableDataException {
		checkInColumn();
		return columnNameArray.length;
	}

	/**
	 * 获得查询结果集列名
	 * 
	 * @param index
	 *            第index列
	 */
	public String getColumnName(int index) throws TableDataException {
		checkInColumn();
		// index is zero-based into the cached array. An index outside it throws
		// ArrayIndexOutOfBoundsException.
		return columnNameArray[index];
	}
	
	/**
	 * Called each time a fresh cursor is opened, before the query runs, so subclass row state
	 * restarts at the first row.
	 */
	protected abstract void initRowValueStatus();
	
	/**
	 * 初始化选用Statement或者PrepareStatement所得的Connection和Statement
	 * 获得ResultSet
	 */
	protected synchronized void initConnectionAndResult() throws TableDataException {
		// The early return keeps the open cursor. After releaseConnection sets connection to null,
		// the next call executes the query again from its first row.
		if (connection != null) {
			return;
		}
		
		initRowValueStatus();
		
		try {
			if (database == null) {
				throw new TableDataException("Database cannot be null!");
			}
			connection = database.createConnection();
			if (connection == null) {
				throw new TableDataException("Cannot connect to database: " + database.toString());
			}
			FRContext.getLogger().log(Level.INFO, "Query SQL: \n" + sql);
			// For procedure calls, DBUtils returns the statement at index 0 and the result set at
			// index 1. The dialect fetch size is not applied on this path.
			if (DBUtils.isProcedure(sql)) {
				Object[] result = DBUtils.remoteProcedureCall(connection, sql);
				statement = (Statement)result[0];
				resultSet = (ResultSet)result[1];
			} else {
				Dialect dialect = DialectFactory.generateDialect(connection);
				// SQLServer使用CallableStatement执行查询
				if (dialect instanceof MSSQLDialect) {
					statement = connection.prepareCall(sql);
					resultSet = ((CallableStatement) statement).executeQuery();
				} else { // 通常情况
					statement = connection.createStatement();
					resultSet = statement.executeQuery(sql);
				}
				// Applied only when the dialect reports a positive fetch size. It is set after
				// executeQuery has already run.
				if (dialect.getFetchSize() > 0) {
					statement.setFetchSize(dialect.getFetchSize());//游标取数
				}
			}
		} catch (Exception e) {
			// Closes whatever was opened so a later call starts clean. Any error while closing is
			// dropped, so the wrapped exception keeps the original cause.
			try {
				releaseConnection();
			} catch (Exception e1) {
			}
			throw new TableDataException("Query:" + sql + "\n" + e.getMessage(),
					e);
		}
	}
	
	/**
	 * 得到查询中结果集的列名和列数
	 */
	private synchronized void checkInColumn() throws TableDataException {
		// Cached after the first success. A failure leaves the array null, so the next call
		// queries the metadata again.
		if (columnNameArray != null) {
			return;
		}
		// Index 0 holds column names and index 1 holds java.sql.Types codes. The third slot is not
		// read here.
		Object[] columnArray = new Object[] {new String[0], new int[0], new String[0]};
		Connection connection = null;
		try {
			connection = database.createConnection();
			columnArray = DBUtils.checkInColumn(connection, sql);
		} catch (Exception e) {
			throw new TableDataException("Query: \"" + sql + "\"\n" + e.getMessage(), e);
		} finally {
			if (connection != null) {
				try{
					connection.close();
				} catch(SQLException ex) {
					FRContext.getLogger().log(Level.INFO, ex.getMessage(), ex);
				}
			}
		}
		columnNameArray = (String[])columnArray[0];
		columnTypeArray = (int[])columnArray[1];
	}

	
	/**
	 * -1 means not computed yet, and Integer.MIN_VALUE means counting failed. Once set, the value
	 * is returned without querying again.
	 */
	private transient int shortcutRowCount = -1;
	public int shortcutGetRowCount() {
		if(shortcutRowCount == -1) {
			Connection shortcutConnection = null;
			try {
				shortcutConnection = database.createConnection();
				java.sql.Statement shortcutStatement = shortcutConnection.createStatement();
				// The query is wrapped as a derived table. For example, "SELECT a FROM x" becomes
				// "SELECT COUNT(*) AS rowcount FROM (SELECT a FROM x) t". Any exception, including
				// the database rejecting this form, ends in the negative marker.
				ResultSet shortcutResultSet = shortcutStatement.executeQuery("SELECT COUNT(*) AS rowcount FROM ("+sql+") t");
				shortcutResultSet.next();
				shortcutRowCount = shortcutResultSet.getInt("rowcount");
				shortcutResultSet.close();
				shortcutStatement.close();
			} catch(Exception ce) {
				shortcutRowCount = Integer.MIN_VALUE;// 无法计算行数
			} finally {
				if(shortcutConnection!=null){
					try{
						shortcutConnection.close();
					} catch(SQLException sqle) {
						FRContext.getLogger().log(Level.WARNING, sqle.getMessage(), sqle);
					}
				}
			}
		}
		return shortcutRowCount;
	}

	/**
	 * 返回记录行数
	 */
	public abstract int getRowCount() throws TableDataException;
	
	public abstract Object getValueAt(int row, int col) throws TableDataException;
	
	protected abstract boolean hasRow(int rowIndex) throws TableDataException; 

	// 多个dataSet共用此Adapter时，仅在没有登记的dataSet时才销毁
	public final synchronized void tryDestroy() throws SQLException {
		// Does nothing while any DBTableData is still registered.
		if(registedDBTableData.isEmpty()){
			destroy();
		}
	}
	
	private final synchronized void destroy() throws SQLException{
		// If release throws, status stays unchanged, so a later tryDestroy or finalize tries
		// again.
		if(status != Status.STATUS_SHUTDOWN) {
			release();
			status = Status.STATUS_SHUTDOWN;
		}
	}
	
	protected void release() throws SQLException{
		releaseConnection();
	}
	
	/**
	 * Closes the statement before the connection, then clears all three references.
	 */
	protected synchronized void releaseConnection() throws SQLException{
		if (connection != null) {
			if(statement != null){
				statement.close();
			}
			connection.close();
			connection = null;
			statement = null;
			resultSet = null;
		}
	}
	
	

	/**
	 * Runs destroy whether or not any DBTableData is still registered.
	 */
	public synchronized void finalize() throws Throwable {
		super.finalize();
		destroy();
	}
}
