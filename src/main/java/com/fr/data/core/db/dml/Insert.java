/*
 * Builds and prepares an INSERT for one table from two kinds of column. Columns added with
 * addColumn are written as "?" and filled through DBUtils by their type; fragments put with
 * putColumnValue have their key and SQL text copied into the statement unchanged. Fragment columns
 * come first, then bound columns in insertion order, so the markers are numbered 1..n in addColumn
 * order however many fragments there are. A statement is only prepared when at least one bound
 * value is neither null nor a blank string.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * INSERT INTO ${table} (${placeholders}) VALUES (${valuePlaceholders})
 */
public class Insert extends AbstractDML {

	/**
	 * Parallel lists for the bound columns: a name, a JDBC type code and a value share each index.
	 */
	private List columnNameList = new ArrayList();

	private IntList columnTypeList = new IntList();

	private List columnValueList = new ArrayList();

	/**
	 * Maps a column key to raw SQL text. HashMap order decides the order of the fragments among
	 * themselves, and putting a key again replaces its earlier text.
	 */
	private Map columnValueMap = new HashMap();

	/**
	 * 构造函数
	 */
	public Insert(Table table) {
		this(table, DialectFactory.getDefaultDialect());
	}

	/**
	 * 构造函数
	 */
	public Insert(Table table, Dialect dialect) {
		super(table, dialect);
	}

	/**
	 * 添加直接值的字段
	 */
	public void addColumn(String column, int type, Object value) {
		// A null name is ignored, and its type and value are not stored.
		if (column == null) {
			return;
		}

		this.columnNameList.add(column);
		this.columnTypeList.add(type);
		this.columnValueList.add(value);
	}

	/**
	 * 添加值为SQL片段的字段, 原样拼入语句
	 */
	public void putColumnValue(String key, String valueSql) {
		this.columnValueMap.put(key, valueSql);
	}

	/**
	 * Clears only the bound columns; fragments in columnValueMap stay and are written by the next
	 * build.
	 */
	public void clearAllColumn(){
		this.columnNameList.clear();
		this.columnTypeList.clear();
		this.columnValueList.clear();
	}

	public PreparedStatement createPreparedStatement(Connection conn)
			throws SQLException {
		if (conn == null || this.getTable() == null) {
			return null;
		}

		if (columnNameList.isEmpty()) {
			return null;
		}

		// 值列表为全空
		int size = columnValueList.size();
		boolean empty = true;

		// Blank strings count as empty, so values [null, "  "] return null without preparing
		// anything, even when fragments are present.
		for (int i = 0; i < size; i++) {
			Object obj = columnValueList.get(i);
			if (obj != null) {
				if (obj instanceof String && StringUtils.isBlank((String) obj))
					continue;
				empty = false;
				break;
			}
		}

		// 值列表为全空
		if (empty)
			return null;

		// A missing dialect is replaced with the default one on this instance and is kept for
		// later calls.
		if (this.dialect == null)
			this.dialect = DialectFactory.getDefaultDialect();

		int checkSize = this.columnValueMap.size();
		int fullSize = this.columnNameList.size() + checkSize;
		String[] placeholders2 = new String[fullSize];


		String[] valuePlaceholders = new String[fullSize];
		int i = 0;

		// 填充map中的字段
		for (Iterator it = this.columnValueMap.entrySet().iterator(); it
				.hasNext(); ) {
			Map.Entry e = (Map.Entry) it.next();

			placeholders2[i] = (String) e.getKey();

			valuePlaceholders[i] = (String) e.getValue();
			i++;
		}

		// Bound columns fill the slots after the i fragments, so slot j takes list entry j - i.
		// Their names go through the dialect, while fragment keys do not.
		for (int j = i; j < fullSize; j++) {
			// 插入一个字段
			placeholders2[j] = this.dialect
					.column2SQL((String) this.columnNameList.get(j - i));

			valuePlaceholders[j] = "?";
		}

		String tableName = this.getTable().toStatementSQLString(this.dialect);

		String pre = "";
		String end = "";

		StringBuffer placeholdersBUffer = new StringBuffer();
		StringBuffer valuePlaceholdersBuffer = new StringBuffer();

		placeholdersBUffer.append(pre);
		placeholdersBUffer.append(" (");
		for (int k = 0, n = placeholders2.length; k < n; k++) {
			placeholdersBUffer.append(placeholders2[k]);
			if (k < n - 1) {
				placeholdersBUffer.append(",");
			}
		}
		placeholdersBUffer.append(") ");
		placeholdersBUffer.append(end);

		String actualPlaceholder = placeholdersBUffer.toString();

		valuePlaceholdersBuffer.append(pre);
		valuePlaceholdersBuffer.append(" (");
		for (int k = 0, n = valuePlaceholders.length; k < n; k++) {
			valuePlaceholdersBuffer.append(valuePlaceholders[k]);
			if (k < n - 1) {
				valuePlaceholdersBuffer.append(",");
			}
		}
		valuePlaceholdersBuffer.append(") ");
		valuePlaceholdersBuffer.append(end);

		String actualValuePlaceholders = valuePlaceholdersBuffer.toString();


		StringBuffer buffer = new StringBuffer();
		// Fragment {"C": "now()"} plus bound columns A and B give "INSERT INTO T (C,A,B) VALUES
		// (now(),?,?) ", with A and B as the dialect renders them.
		buffer.append("INSERT INTO ").append(tableName)
				.append(actualPlaceholder).append("VALUES")
				.append(actualValuePlaceholders);

		FRContext.getLogger().log(Level.INFO, buffer.toString());
		PreparedStatement pstmt = conn.prepareStatement(buffer.toString());
		// Index s + 1 matches the s-th "?" because fragments add no markers, as long as their SQL
		// text contains no "?" of its own.
		for (int s = 0; s < this.columnNameList.size(); s++) {
			DBUtils.applyColumnTypeValue(pstmt, s + 1, this.columnTypeList
							.get(s), this.columnValueList.get(s));
		}
		return pstmt;
	}

	/**
	 * Prints the INSERT text built for four fixed column names with the default dialect and no
	 * fragments, without a connection or any bound values.
	 */
	public static void main(String[] args) {
		List columnNames = new ArrayList() {
			{
				this.add("A");
				this.add("B");
				this.add("C");
				this.add("D");
			}
		};

		
		Dialect dialect = DialectFactory.getDefaultDialect();
		Table  table = new Table("James", "TableXXX");
		
		int fullSize = columnNames.size();
		String[] placeholders2 = null;

		
		placeholders2= new String[fullSize];


		String[] valuePlaceholders = new String[fullSize];
		int i = 0;

		for (int j = i; j < fullSize; j++) {
			// 插入一个字段
			placeholders2[j] = dialect
					.column2SQL((String) columnNames.get(j));

			valuePlaceholders[j] = "?";
		}

		String tableName = table.toStatementSQLString(dialect);

		String pre = "";
		String end = "";

		StringBuffer placeholdersBUffer = new StringBuffer();
		StringBuffer valuePlaceholdersBuffer = new StringBuffer();

		placeholdersBUffer.append(pre);
		placeholdersBUffer.append(" (");
		for (int k = 0, n = placeholders2.length; k < n; k++) {
			placeholdersBUffer.append(placeholders2[k]);
			if (k < n - 1) {
				placeholdersBUffer.append(",");
			}
		}
		placeholdersBUffer.append(") ");
		placeholdersBUffer.append(end);

		String actualPlaceholder = placeholdersBUffer.toString();

		valuePlaceholdersBuffer.append(pre);
		valuePlaceholdersBuffer.append(" (");
		for (int k = 0, n = valuePlaceholders.length; k < n; k++) {
			valuePlaceholdersBuffer.append(valuePlaceholders[k]);
			if (k < n - 1) {
				valuePlaceholdersBuffer.append(",");
			}
		}
		valuePlaceholdersBuffer.append(") ");
		valuePlaceholdersBuffer.append(end);

		String actualValuePlaceholders = valuePlaceholdersBuffer.toString();


		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO ").append(tableName)
				.append(actualPlaceholder).append("VALUES")
				.append(actualValuePlaceholders);

		System.out.println(buffer.toString());
	}

}
