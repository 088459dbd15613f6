package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;

/**
 * What differs between databases when SQL is built: quoting names, column types, sequences.
 */
public interface Dialect {

	/**
	 * The column name as written in SQL (quoted when it needs quotes).
	 */
	public String column2SQL(String columnName);

	/**
	 * The table name as written in SQL.
	 */
	public String table2SQL(Table table);

	/**
	 * The SQL type of a column of the java.sql.Types type; size is the length or "precision,scale",
	 * may be null.
	 */
	public String columnType2SQL(int sqlType, String size);

	/**
	 * Type text of an auto-increment column (columnType is the SQL type of the column).
	 */
	public String createSequence(Connection conn, String tableName, String columnName, String columnType);

	/**
	 * Rows fetched per round trip when reading a query, 0 or less for the driver's default.
	 */
	public int getFetchSize();
}
