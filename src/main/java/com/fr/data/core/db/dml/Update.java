package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * UPDATE ${table} SET a = ?, b = ? WHERE ${where}
 */
public class Update extends AbstractDML {

	private List columnNameList = new ArrayList();

	private List columnTypeList = new ArrayList();

	private List columnValueList = new ArrayList();

	private Where where;

	public Update(Table table) {
		this(table, null, DialectFactory.getDefaultDialect());
	}

	public Update(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	public void addColumn(String column, int type, Object value) {
		if (column == null) {
			return;
		}
		// The three lists stay in step by index. A null column adds nothing to any of them.
		columnNameList.add(column);
		columnTypeList.add(new Integer(type));
		columnValueList.add(value);
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	public Where getWhere() {
		return where;
	}

	/**
	 * Whether no column is set, so that there is nothing to update.
	 */
	public boolean isEmptySet() {
		return columnNameList.isEmpty();
	}

	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		// These cases return null instead of throwing, as DML allows for "nothing to run".
		if (conn == null || table == null || isEmptySet()) {
			FRContext.getLogger().log(Level.WARNING, "Update needs a connection, a table and a column to set.");
			return null;
		}
		// Without conditions the update would change every row. It is refused unless a subclass
		// allows an empty where clause.
		if ((where == null || where.isEmpty()) && !isEmptyWhereAllowed()) {
			FRContext.getLogger().log(Level.WARNING, "Where can not be null");
			return null;
		}
		// setDialect may have stored null after construction.
		if (dialect == null) {
			dialect = DialectFactory.getDefaultDialect();
		}
		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append(table.toStatementSQLString(dialect)).append(" SET ");
		for (int i = 0; i < columnNameList.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(dialect.column2SQL((String) columnNameList.get(i))).append(" = ?");
		}
		if (where != null) {
			// The where text starts with " WHERE " itself and is empty when there are no
			// conditions.
			sb.append(where.toStatementSQLString(dialect));
		}
		String sql = sb.toString();
		// The logged SQL shows only "?" marks, never the values.
		FRContext.getLogger().log(Level.INFO, sql);
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			int size = columnNameList.size();
			// Bind order must match the text. SET values take indexes 1 to n and where values
			// start at n+1. For example, two SET columns put the first where value at 3.
			for (int i = 0; i < size; i++) {
				DBUtils.applyColumnTypeValue(pstmt, i + 1, ((Integer) columnTypeList.get(i)).intValue(), columnValueList.get(i));
			}
			if (where != null) {
				where.applyColumnTypeValue(pstmt, size + 1);
			}
		} catch (SQLException e) {
			// The statement is closed here only when binding fails. On success the caller owns it.
			DBUtils.closeStatement(pstmt);
			throw e;
		}
		return pstmt;
	}

	public String toString() {
		return "UPDATE " + table + " SET " + columnNameList + (where == null ? "" : where.toString());
	}
}
