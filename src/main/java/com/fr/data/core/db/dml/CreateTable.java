/*
 * Builds and prepares a CREATE TABLE statement from columns added one at a time. Each addColumn
 * call appends one entry to seven parallel lists, so index i describes the same column in every
 * list. toStatementSQLString walks them in insertion order and lets the dialect render names,
 * types and auto-increment definitions. createPreparedStatement returns the prepared statement
 * without executing it.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * create table 语句
 */
public class CreateTable extends AbstractDML {

	/**
	 * 列名
	 */
	private List columnName = new ArrayList();

	/**
	 * sqlType
	 */
	private IntList columnType = new IntList();

	/**
	 * 默认值
	 */
	private List columnDefault = new ArrayList();

	/**
	 * 可否非空
	 */
	private List columnNotNull = new ArrayList();

	/**
	 * 长度
	 */
	private List columnSize = new ArrayList();

	/**
	 * 主键列表
	 */
	private List primaryKey = new ArrayList();

	/**
	 * 是否自增
	 */
	private List columnAutoInc = new ArrayList();

	/**
	 * 构造函数
	 */
	public CreateTable(Table table) {
		this(table, DialectFactory.getDefaultDialect());
	}

	/**
	 * 构造函数
	 */
	public CreateTable(Table table, Dialect dialect) {
		super(table, dialect);
	}

	/**
	 * 添加表的列.
	 */
	public void addColumn(String columnName, int type, String size) {
		// Defaults are: nullable, no default value, not auto-increment and not a primary key.
		this.addColumn(columnName, type, size, Boolean.valueOf(false), null, Boolean.valueOf(false), Boolean.valueOf(false));
	}

	/**
	 * 添加表的列.
	 */
	public void addColumn(String columnName, int type, String size, Boolean notnull, String defaultValue, Boolean autoInc) {
		this.addColumn(columnName, type, size, notnull, defaultValue, autoInc, Boolean.valueOf(false));
	}

	/**
	 * 添加表的列.
	 */
	public void addColumn(String columnName, int type, String size, Boolean notnull, String defaultValue, Boolean autoInc, Boolean primaryKey) {
		this.columnName.add(columnName);
		this.columnType.add(type);
		this.columnSize.add(size);
		this.columnNotNull.add(notnull);
		this.columnDefault.add(defaultValue);
		this.columnAutoInc.add(autoInc);
		this.primaryKey.add(primaryKey);
	}

	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		// Returns null when the connection, table or dialect is missing. Otherwise it passes this
		// instance's dialect on to toStatementSQLString.
		if (conn == null || this.getTable() == null || this.dialect == null) {
			return null;
		}

		String sql = this.toStatementSQLString(dialect, conn);
		FRContext.getLogger().log(Level.INFO, sql.toString());
		return conn.prepareStatement(sql);
	}

	public String toStatementSQLString(Dialect dialect, Connection conn) {
		if (this.getTable() == null) {
			return null;
		}

		// No columns gives null instead of an empty column list.
		if (this.columnName.isEmpty()) {
			return null;
		}

		String[] sqlColumnType = new String[this.columnType.size()];
		for (int i = 0; i < this.columnType.size(); i++) {
			// The type text comes from the dialect, using the size string such as "50" for a
			// VARCHAR; the exact output depends on the dialect.
			sqlColumnType[i] = dialect.columnType2SQL(this.columnType.get(i), (String) this.columnSize.get(i));
		}

		String[] sqlColumnName = new String[this.columnName.size()];
		for (int i = 0; i < this.columnName.size(); i++) {
			sqlColumnName[i] = dialect.column2SQL((String) this.columnName.get(i));
		}

		String tableName = this.getTable().toStatementSQLString(dialect);
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append(tableName);
		buffer.append("(");
		for (int i = 0; i < this.columnName.size(); i++) {
			buffer.append(sqlColumnName[i]);
			buffer.append(" ");

			// For an auto-increment column the dialect's sequence text replaces the plain type. It
			// receives the connection, the table name and the rendered column name and type.
			if (Boolean.TRUE.equals(this.columnAutoInc.get(i))) {
				buffer.append(dialect.createSequence(conn, this.getTable().getName(), sqlColumnName[i], sqlColumnType[i]));
			} else {
				buffer.append(sqlColumnType[i]);
			}
			// An empty or null default adds nothing. VARCHAR and LONGVARCHAR defaults are
			// single-quoted, and any other type's default is written as given, so 0 on an INTEGER
			// column gives " default 0".
			if (!StringUtils.isEmpty((String) this.columnDefault.get(i))) {
				buffer.append(" default ");
				// 处理字符串类型的默认值
				if (this.columnType.get(i) == Types.VARCHAR || this.columnType.get(i) == Types.LONGVARCHAR) {
					buffer.append(new StringBuffer().append("'").append(this.columnDefault.get(i)).append("'")
							.toString());
				} else {
					buffer.append(this.columnDefault.get(i));
				}
			}

			// Flags are checked with Boolean.TRUE.equals, so a null flag counts as false.
			if (Boolean.TRUE.equals(this.columnNotNull.get(i))) {
				buffer.append(" not null");
			}
			if (Boolean.TRUE.equals(this.primaryKey.get(i))) {
				buffer.append(" primary key");
			}
			// Commas go only between columns. An id column marked not null and primary key,
			// followed by a name column, gives "create table T(<id> <type> not null primary
			// key,<name> <type>)".
			if (i != this.columnName.size() - 1) {
				buffer.append(",");
			}
		}
		buffer.append(")");
		return buffer.toString();
	}

}
