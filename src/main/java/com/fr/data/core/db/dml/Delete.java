/*
 * Builds and prepares a DELETE statement for one table with an optional where fragment, binding
 * the where values from parameter index 1.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.util.TemplateUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * delete 语句: DELETE FROM ${table}, 加上 WHERE ${whereFragment}.
 */
public class Delete extends AbstractDML {

	private Where where;

	/**
	 * 构造函数
	 */
	public Delete(Table table) {
		this(table, DialectFactory.getDefaultDialect());
	}

	/**
	 * 构造函数
	 */
	public Delete(Table table, Dialect dialect) {
		super(table, dialect);
	}

	/**
	 * 设置where条件
	 */
	public void setWhere(Where where) {
		this.where = where;
	}

	/**
	 * 获取当前where子句
	 */
	public Where getWhere() {
		return this.where;
	}

	public PreparedStatement createPreparedStatement(Connection conn)
			throws SQLException {
		if (conn == null) {
			FRContext.getLogger().log(Level.WARNING,
					"Connection can not be null.");
			return null;
		}

		if (this.getTable() == null) {
			FRContext.getLogger().log(Level.WARNING,
					"Table can not be null");
			return null;
		}

		// A missing where is refused unless isEmptyWhereAllowed() permits deleting every row. Each
		// refusal in this method logs a warning and returns null.
		if (!isEmptyWhereAllowed() && this.where == null) {
			FRContext.getLogger().log(Level.WARNING,
					"Where can not be null");
			return null;
		}

		// A null where fills the template with an empty string, leaving "DELETE FROM <table> "
		// with a trailing space.
		String sql = TemplateUtils
				.render("DELETE FROM ${table} ${where}", new String[] {
						"table", "where" }, new String[] {
						this.getTable().toStatementSQLString(dialect),
						where == null ? ""
								: where.toStatementSQLString(dialect) });

		FRContext.getLogger().log(Level.INFO, sql.toString());
		PreparedStatement pstmt = conn.prepareStatement(sql);
		if (this.where != null) {

			where.applyColumnTypeValue(pstmt, 1);
		}

		return pstmt;
	}

}
