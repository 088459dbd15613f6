package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Where clause of conditions joined by AND: column, java.sql.Types type, comparison type
 * ({@link SQLUtils}) and value. Values are bound as parameters; a null value compared for
 * (in)equality is written as IS (NOT) NULL and binds nothing.
 */
public class Where implements Fragment, Serializable {

	private List items = new ArrayList();

	/**
	 * Equality with the value, bound as the value's own type.
	 */
	public void addColumn(String column, Object value) {
		addColumn(column, 0, SQLUtils.EQUAL, value);
	}

	public void addColumn(String column, int type, int compareType, Object value) {
		if (column != null) {
			items.add(new Item(column, type, compareType, value));
		}
	}

	public int getColumnCount() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	private static boolean isNullTest(Item item) {
		// Only = and <> with a null value become IS (NULL) tests. Other comparisons with a null
		// value still get a "?" and bind it.
		return DBUtils.isNullValue(item.value)
				&& (item.compareType == SQLUtils.EQUAL || item.compareType == SQLUtils.NOT_EQUAL);
	}

	public String toStatementSQLString(Dialect dialect) {
		return toSQL(dialect, true);
	}

	/**
	 * Readable text with the values inline (quoted strings), not for execution.
	 */
	public String toNormalSQLString(Dialect dialect) {
		return toSQL(dialect, false);
	}

	private String toSQL(Dialect dialect, boolean statement) {
		if (items.isEmpty()) {
			return "";
		}
		if (dialect == null) {
			dialect = DialectFactory.getDefaultDialect();
		}
		StringBuffer sb = new StringBuffer(" WHERE ");
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(dialect.column2SQL(item.column));
			// Null tests write no "?". applyColumnTypeValue skips the same items, so marks and
			// bound values stay in step.
			if (isNullTest(item)) {
				sb.append(item.compareType == SQLUtils.EQUAL ? " IS NULL" : " IS NOT NULL");
				continue;
			}
			String value;
			if (statement) {
				value = "?";
			} else {
				Object v = SQLUtils.likeValue(item.compareType, item.value);
				// Numbers and booleans stay bare and everything else goes in single quotes. For
				// example, CONTAINS with "ab" gives like '%ab%'.
				value = v instanceof Number || v instanceof Boolean ? v.toString() : "'" + v + "'";
			}
			String[] opValue = SQLUtils.refreshOPAndValueString(item.compareType, "=", value);
			// The operator is trimmed and then spaced again, so both "=" and " like " come out as
			// "a = ?" and "a like ?".
			sb.append(' ').append(opValue[0].trim()).append(' ');
			// In readable text the pattern is already in value. Taking opValue[1] would wrap it a
			// second time, giving %'%ab%'%.
			sb.append(statement ? opValue[1] : value);
		}
		return sb.toString();
	}

	/**
	 * Binds the values from index start on; returns the next free index.
	 */
	public int applyColumnTypeValue(PreparedStatement pstmt, int start) throws SQLException {
		int index = start;
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			if (isNullTest(item)) {
				continue;
			}
			// The like pattern goes on the bound value, matching the bare "?" in the statement
			// text.
			DBUtils.applyColumnTypeValue(pstmt, index++, item.type, SQLUtils.likeValue(item.compareType, item.value));
		}
		// For example, start 3 with three items, one of them a null test, binds indexes 3 and 4
		// and returns 5.
		return index;
	}

	public String toString() {
		return toNormalSQLString(null);
	}

	private static class Item implements Serializable {
		private String column;
		private int type;
		private int compareType;
		private Object value;

		private Item(String column, int type, int compareType, Object value) {
			this.column = column;
			this.type = type;
			this.compareType = compareType;
			this.value = value;
		}
	}
}
