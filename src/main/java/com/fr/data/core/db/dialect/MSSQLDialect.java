package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.Types;

/**
 * Microsoft SQL Server: [names], schema.table, identity columns and its own type names.
 */
public class MSSQLDialect extends AbstractDialect {

	protected String openQuote() {
		return "[";
	}

	protected String closeQuote() {
		return "]";
	}

	/**
	 * Schema and table are both bracketed through column2SQL, e.g. [dbo].[orders]. A null, empty
	 * or all-space schema gives only [orders].
	 */
	public String table2SQL(Table table) {
		String name = column2SQL(table.getName());
		String schema = table.getSchema();
		if (schema == null || schema.trim().length() == 0) {
			return name;
		}
		return column2SQL(schema) + "." + name;
	}

	/**
	 * Types not listed here keep the names of the parent dialect.
	 */
	protected String typeName(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "bit";
		case Types.DOUBLE:
			return "float";
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return "text";
		case Types.LONGNVARCHAR:
		case Types.NCLOB:
			return "ntext";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return "datetime";
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "image";
		default:
			return super.typeName(sqlType);
		}
	}

	public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
		// The column keeps its type and becomes an identity column that starts at 1 and steps by
		// 1. The connection, table and column name are not used.
		return columnType + " identity(1,1)";
	}
}
