/*
 * Builds a SELECT statement from parts a caller adds and prepares it on a JDBC connection. The
 * parts are tables with the join text that precedes each one, optional output columns, and where,
 * group by, having and order by fragments. Each nested fragment class renders its own piece of
 * SQL, and createPreparedStatement appends the pieces in SQL clause order. Where and having values
 * are written as "?" and bound afterwards in the same left-to-right order: the where values take
 * the lowest indices and the having value follows them. A column reference prints its table's
 * alias if the table has one, else its name, which matches the name that Table.fromString
 * introduces in the from clause.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ComplexSelect implements DML {

	private boolean distinct = false;

	/**
	 * tableList and joinList are parallel: the join at index j is written just before table j. The
	 * join stored with the first table is never printed.
	 */
	private List tableList = new ArrayList();

	private List joinList = new ArrayList();

	/**
	 * When this is empty, the select list becomes table.* for every added table instead.
	 */
	private List columnList = new ArrayList();

	private ComplexWhere complexWhere;

	private Group group;

	private Order order;

	private Having having;

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public void addTable(Table table) {
		// The inner join only matters when this table is not the first one added.
		this.addTable(table, new Join("inner join"));
	}

	public void addTable(Table table, Join join) {
		this.tableList.add(table);
		this.joinList.add(join);
	}

	public void addColumn(Column column) {
		this.columnList.add(column);
	}

	public void setComplexWhere(ComplexWhere complexWhere) {
		this.complexWhere = complexWhere;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setHaving(Having having) {
		this.having = having;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public PreparedStatement createPreparedStatement(Connection conn)
			throws SQLException {
		// Returns null rather than throwing when there is no connection or no table, so callers
		// must check the result before using it.
		if (conn == null) {
			return null;
		}
		// 没有表
		int size = this.tableList.size();
		if (size <= 0) {
			return null;
		}
		// 开始拼SQL语句
		StringBuffer buffer = new StringBuffer("select ");
		if (this.distinct) buffer.append(" distinct ");
		// 查询字段
		int columnSize = this.columnList.size();
		if (columnSize <= 0) {
			for (int j = 0; j < size; j++) {
				Table table = (Table) this.tableList.get(j);
				if (j != 0) {
					buffer.append(", ");
				}
				buffer.append(table.toStatementSQLString(null)).append(".*");
			}
		} else {
			for (int j = 0; j < columnSize; j++) {
				Column one = (Column) this.columnList.get(j);
				if (j != 0) {
					buffer.append(", ");
				}
				buffer.append(one.toStatementSQLString(null));
			}
		}

		// from 表
		buffer.append(" from ");
		// Example: tables t1 and t2 with alias b, no columns and no clauses give "select t1.*, b.*
		// from t1 inner join t2 as b". Only the join text is written between two tables.
		for (int j = 0; j < size; j++) {
			Table table = (Table) this.tableList.get(j);
			if (j != 0) {
				Join join = (Join) this.joinList.get(j);
				buffer.append(join.toStatementSQLString(null));
			}
			buffer.append(table.fromString());
		}

		// where 条件
		if (this.complexWhere != null) {
			buffer.append(this.complexWhere.toStatementSQLString(null));
		}

		// Each fragment supplies its own leading space and keyword, and an empty group or order
		// renders as "". Appending them in this fixed order therefore keeps the SQL clause order.
		if (this.group != null) {
			buffer.append(this.group.toStatementSQLString(null));
		}

		if (this.having != null) {
			buffer.append(this.having.toStatementSQLString(null));
		}

		if (this.order != null) {
			buffer.append(this.order.toStatementSQLString(null));
		}
		// The full SQL is logged at INFO before it is prepared; the bound values are not part of
		// the logged text.
		FRContext.getLogger().log(Level.INFO, buffer.toString());
		PreparedStatement pstmt = conn.prepareStatement(buffer.toString());
		// JDBC parameter indices start at 1. Each fragment returns the next free index, so the
		// having value lands after all where values.
		int start = 1;
		if (this.complexWhere != null) {
			// Every where entry binds a value in turn, except entries whose value is a Column and
			// so print no "?".
			start = this.complexWhere.applyColumnTypeValue(pstmt, start);
		}
		if (this.having != null) {
			start = this.having.applyColumnTypeValue(pstmt, start);
		}
		return pstmt;
	}

	/**
	 * A table-qualified column reference; the table part is the table's alias if it is set, else
	 * its name.
	 */
	public static class Column implements Fragment {

		private Table table;

		private String columnName;

		private String columnAlias;

		public Column(Table table, String column) {
			this(table, column, null);
		}

		public Column(Table table, String column, String alias) {
			this.table = table;
			this.columnName = column;
			this.columnAlias = alias;
		}

		public String toStatementSQLString(Dialect dialect) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(this.table.toStatementSQLString(null));
			buffer.append(".");
			// A null dialect falls back to the default dialect for rendering the column name;
			// every call in this file passes null. The table part never goes through a dialect.
			buffer.append((dialect == null ? com.fr.data.core.db.dialect.DialectFactory.getDefaultDialect() : dialect).column2SQL(this.columnName));
			// A non-blank alias is appended directly after the rendered column name.
			if (this.columnAlias != null && this.columnAlias.trim().length() > 0) {
				buffer.append(this.columnAlias);
			}
			return buffer.toString();
		}

		public String toNormalSQLString(Dialect dialect) {
			return this.toStatementSQLString(null);
		}

		public String toString() {
			return this.toStatementSQLString(null);
		}

	}

	/**
	 * A table or subquery source. toStatementSQLString gives the name used to qualify columns, and
	 * fromString gives the text for the from clause.
	 */
	public static class Table implements Fragment {

		private String table;

		private String tableAlias;

		public Table(String table) {
			this(table, null);
		}

		public Table(String table, String tableAlias) {
			this.table = table;
			this.tableAlias = tableAlias;
		}

		public String toStatementSQLString(Dialect dialect) {
			if (this.tableAlias == null) {
				return this.table;
			} else {
				return this.tableAlias;
			}
		}

		public String toNormalSQLString(Dialect dialect) {
			return this.toStatementSQLString(null);
		}

		public String fromString() {
			if (tableAlias != null) {
                // Only a table with an alias whose trimmed text begins with lower-case "select "
                // is wrapped as a subquery. ("select * from t", "x") gives "(select * from t) as
                // x" and ("t", "x") gives "t as x"; without an alias the text is used as is.
                if (this.table.trim().startsWith("select ")) {
                    return new StringBuffer().append("(").append(this.table).append(")").append(" as ").append(tableAlias).toString();
                } else {
                    return new StringBuffer().append(table).append(" as ").append(tableAlias).toString();
                }
            }
            return table;
        }

		public String toString() {
			return this.toStatementSQLString(null);
		}

	}

	/**
	 * Holds raw join text such as "left join" and prints it with a space on each side, unchecked.
	 */
	public static class Join implements Fragment {

		private String type = "inner join";

		public Join(String type) {
			this.type = type;
		}

		public String toStatementSQLString(Dialect dialect) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(" ").append(this.type).append(" ");
			return buffer.toString();
		}

		public String toNormalSQLString(Dialect dialect) {
			return this.toStatementSQLString(null);
		}

		public String toString() {
			return this.toStatementSQLString(null);
		}

	}

	/**
	 * Five parallel lists, one entry per condition. They stay the same length because addColumn
	 * adds to all of them or to none.
	 */
	public static class ComplexWhere implements Fragment {

		private List columnList = new ArrayList();

		/**
		 * JDBC type code per condition; the short addColumn uses Types.VARCHAR. It picks how the
		 * value is bound, and in the normal string it decides quoting and skipping.
		 */
		private IntList columnTypeList = new IntList();

		private List columnValueList = new ArrayList();

		private IntList compareTypeList = new IntList();
		
		// 连接符的类型，0 为 and，其他为 or
		private IntList relationTypeList = new IntList();

		public void addColumn(Column column, Object value) {
			// Uses Types.VARCHAR, compare type 0 and relation 0, which means AND.
			addColumn(column, Types.VARCHAR, 0, value, 0);
		}

		public void addColumn(Column column, int type, int compareType, Object value) {
			this.addColumn(column, type, compareType, value, 0);
		}

		public void addColumn(Column column, int type, int compareType, Object value, int relationType) {
			// A null column is dropped silently, and its value is ignored with it.
			if (column != null) {
				this.columnList.add(column);
				this.columnTypeList.add(type);
				this.compareTypeList.add(compareType);
				this.columnValueList.add(value);
				this.relationTypeList.add(relationType);
			}
		}

		public String toStatementSQLString(Dialect dialect) {
			int size = this.columnList.size();
			StringBuffer buffer = new StringBuffer();
			if (size > 0) {
				buffer.append(" where ");
				String opStr = "=";
				// 绑定变量
				String valueStr = "?";
				int op;
				for (int j = 0; j < size; j++) {
					Column one = (Column) this.columnList.get(j);
					// Relation j joins entry j to the entry before it, so the first entry's
					// relation is never printed. Relations [0, 1, 0] give "a<op>? OR b<op>? AND
					// c<op>?", and since no parentheses are added SQL evaluates AND before OR.
					op = relationTypeList.get(j);
					if (j != 0) {
						buffer.append(op == 0 ? " AND " : " OR ");
					}
					// The operator comes from the compare type; valueStr stays "?" and a like
					// pattern goes into the bound value.
					String[] opValue = SQLUtils.refreshOPAndValueString(this.compareTypeList.get(j), opStr, valueStr);
					buffer.append(one.toStatementSQLString(null));
					buffer.append(opValue[0]);
					Object obj = this.columnValueList.get(j);
					// A Column value compares two columns and is inlined into the text.
					if (obj instanceof Column) {
						buffer.append(((Column) obj).toNormalSQLString(null));
					} else {
						buffer.append(valueStr);
					}
				}
			}
			return buffer.toString();
		}

		/**
		 * Renders the where clause with values inlined instead of "?". toString uses this form;
		 * createPreparedStatement uses toStatementSQLString.
		 */
		public String toNormalSQLString(Dialect dialect) {
			int size = this.columnList.size();
			StringBuffer buffer = new StringBuffer();
			if (size > 0) {
				buffer.append(" where ");
				String opStr = "=";
				boolean hasData = false;
                for (int i = 0; i < size; i++) {
                    // 简单剔除BLOB之类的不要
                    int type = DBUtils.getColumnFRType(this.columnTypeList.get(i));
                    // Stream-typed conditions are left out here, but they still appear in the
                    // statement form and still bind a value.
                    if (type == DBConstants.FR_STREAM) {
                        continue;
                    }
					Object columnValue = this.columnValueList.get(i);
					Column columnRight = null;
					String valueStr;
					if (columnValue instanceof Column) {
						columnRight = (Column) columnValue;
						// columnRight始终放在右边
						valueStr = "";
					} else {
						// A value that is not a Column must be a String here, otherwise the cast
						// throws.
						valueStr = (String) this.columnValueList.get(i);
					}
					Column one = (Column) this.columnList.get(i);
					int op = relationTypeList.get(i);
					// hasData, not the loop index, decides whether a connector is written, so
					// skipped leading stream entries leave no dangling AND/OR.
					if (hasData) {
						buffer.append(op == 0 ? " AND " : " OR ");
					}
					hasData = true;
					String[] opValue = SQLUtils.refreshOPAndValueString(this.compareTypeList.get(i), opStr, valueStr);
					valueStr = opValue[1];
					buffer.append(one.toStatementSQLString(null));
					buffer.append(opValue[0]);
					if (columnRight != null) {
						buffer.append(columnRight.toNormalSQLString(null));
					} else {
                        // String-typed values are wrapped in double quotes; values of other types
                        // are written bare.
                        if (type == DBConstants.FR_STRING ) {
                            buffer.append("\"");
                            buffer.append(valueStr);
                            buffer.append("\"");
                        } else {
                            buffer.append(valueStr);
                        }
					}
				}
			}
			return buffer.toString();
		}

		public String toString() {
			return this.toNormalSQLString(null);
		}

		/**
		 * Binds each non-Column value at consecutive indices from start and returns the next free
		 * index. Start 1 with entries [value, Column, value] binds 1 and 2 and returns 3. A null
		 * statement or a start of 0 or less binds nothing and returns start unchanged.
		 */
		public int applyColumnTypeValue(PreparedStatement pstmt, int start) throws SQLException {
			if (pstmt == null || start <= 0) {
                return start;
            }
            int size = this.columnList.size();
			int index = start;
			for (int i = 0; i < size; i++) {
				// a Column value is written inline and has no "?" to bind
				if (!(this.columnValueList.get(i) instanceof Column)) {
					DBUtils.applyColumnTypeValue(pstmt, index++, this.columnTypeList.get(i), SQLUtils.likeValue(this.compareTypeList.get(i), this.columnValueList.get(i)));
				}
			}
			return index;
		}

	}

	/**
	 * Renders " group by " and the comma-separated qualified columns, or "" when it is empty; null
	 * columns are ignored.
	 */
	public static class Group implements Fragment {

		private List columnList = new ArrayList();

		public void addColumn(Column column) {
			if (column != null) {
				this.columnList.add(column);
			}
		}

		public String toStatementSQLString(Dialect dialect) {
			StringBuffer buffer = new StringBuffer();
			int size = this.columnList.size();
			if (size > 0) {
				buffer.append(" group by ");
				for (int i = 0; i < size; i++) {
					Column one = (Column) this.columnList.get(i);
					if (i != 0) {
						buffer.append(", ");
					}
					buffer.append(one.toStatementSQLString(null));
				}
			}
			return buffer.toString();
		}

		public String toNormalSQLString(Dialect dialect) {
			return this.toStatementSQLString(null);
		}

		public String toString() {
			return this.toStatementSQLString(null);
		}

	}

	/**
	 * One having condition whose value is bound as a single parameter after the where values.
	 */
	public static class Having implements Fragment {
		private Column column;
		// 列类型
		private int columnType;
		// 被比较的值
		private Object value;
		// 比较的类型
		private int compareType;

		public Having(Column column, int columnType, Object value, int compareType) {
			this.column = column;
			this.columnType = columnType;
			this.value = value;
			this.compareType = compareType;
		}

		public String toStatementSQLString(Dialect dialect) {
			// Without a column the clause renders as empty.
			if (this.column == null) {
                return "";
            }
            String opStr = "=";
			String valueStr = "?";
			// Only the operator is taken from the helper; the value text stays "?".
			opStr = SQLUtils.refreshOPAndValueString(this.compareType, opStr, valueStr)[0];
			StringBuffer buffer = new StringBuffer();
			buffer.append(" having ");

			buffer.append(this.column.toStatementSQLString(null));
			buffer.append(opStr);
			buffer.append(valueStr);

			return buffer.toString();
		}

		public String toNormalSQLString(Dialect dialect) {
			if (this.column == null) {
                return "";
            }
            String opStr = "=";
			int type = DBUtils.getColumnFRType(this.columnType);
			// 简单剔除BLOB之类的不要
			if (type == DBConstants.FR_STREAM) {
                return "";
            }
            String valueStr = this.column.toString();
			String[] opValue = SQLUtils.refreshOPAndValueString(this.compareType, opStr, valueStr);
			opStr = opValue[0];
			valueStr = opValue[1];

			StringBuffer buffer = new StringBuffer();
			buffer.append(" having ");
			buffer.append(this.column.toStatementSQLString(null));
			buffer.append(opStr);

			if (type == DBConstants.FR_STRING) {
				buffer.append("\"");
				buffer.append(valueStr);
				buffer.append("\"");
			} else {
				buffer.append(valueStr);
			}
			return buffer.toString();
		}

		public int applyColumnTypeValue(PreparedStatement pstmt, int start) throws SQLException {
			if (pstmt == null || start <= 0) {
                return start;
            }
            // Always binds exactly one value at start and returns start + 1.
            DBUtils.applyColumnTypeValue(pstmt, start, this.columnType, SQLUtils.likeValue(this.compareType, this.value));
			return start + 1;
		}

		public String toString() {
			return this.toNormalSQLString(null);
		}

	}

	/**
	 * Each column is followed by its direction text, so ("asc") gives text like " order by t.a
	 * asc", with the column part as the dialect renders it.
	 */
	public static class Order implements Fragment {

		private List columnList = new ArrayList();

		private List typeList = new ArrayList();

		public void addColumn(Column column, String type) {
			// A column and its direction are only added together, which keeps the two lists
			// aligned.
			if (column != null && type != null) {
				this.columnList.add(column);
				this.typeList.add(type);
			}
		}

		public String toStatementSQLString(Dialect dialect) {
			StringBuffer buffer = new StringBuffer();
			int size = this.columnList.size();
			if (size > 0) {
				buffer.append(" order by ");
				for (int i = 0; i < size; i++) {
					Column one = (Column) this.columnList.get(i);
					if (i != 0) {
						buffer.append(", ");
					}
					buffer.append(one.toStatementSQLString(null));
					buffer.append(" ");
					buffer.append(this.typeList.get(i));
				}
			}
			return buffer.toString();
		}

		public String toNormalSQLString(Dialect dialect) {
			return this.toStatementSQLString(null);
		}

		public String toString() {
			return this.toStatementSQLString(null);
		}

	}

}
