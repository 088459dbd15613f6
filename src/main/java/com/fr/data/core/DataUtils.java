package com.fr.data.core;

import com.fr.base.file.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.util.function.DataFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Helpers for table data: reading result set values, listing tables, dictionary values as text.
 */
public class DataUtils {

	/**
	 * Schemas that addTables leaves out unless includeSystem is set. They are matched ignoring
	 * case, so "sys" and "Sys" both count.
	 */
	private static final String[] SYSTEM_SCHEMAS = new String[] { "INFORMATION_SCHEMA", "SYS", "SYSTEM", "PG_CATALOG",
			"MYSQL", "PERFORMANCE_SCHEMA" };

	private DataUtils() {
	}

	/**
	 * "SELECT * FROM table", for looking up the table's columns.
	 */
	public static String createSelectSQL(Table table) {
		return "SELECT * FROM " + table.toStatementSQLString(DialectFactory.getDefaultDialect());
	}

	/**
	 * A clone of the named table data of the datasource settings, to be used and released apart
	 * from the shared one.
	 */
	public static TableData getClonedTableData(DatasourceManager dm, String name) throws Exception {
		TableData tableData = dm == null ? null : dm.getTableData(name);
		if (tableData == null) {
			throw new TableDataException("Cannot find the table data: " + name);
		}
		return (TableData) tableData.clone();
	}

	/**
	 * The value of the column (1-based) of the current row, read by its java.sql.Types type; text
	 * is recoded from the original to the new charset when both are given.
	 */
	public static Object getResultSetObject(ResultSet rs, int sqlType, int columnIndex, String originalCharset,
			String newCharset) throws SQLException {
		Object value;
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			value = recode(rs.getString(columnIndex), originalCharset, newCharset);
			break;
		case Types.CLOB:
		case Types.NCLOB:
			Clob clob = rs.getClob(columnIndex);
			value = clob == null ? null : recode(readClob(clob), originalCharset, newCharset);
			break;
		case Types.BLOB:
			// a Blob as the cell writers expect, kept in memory past the connection
			Blob blob = rs.getBlob(columnIndex);
			value = blob == null ? null : new javax.sql.rowset.serial.SerialBlob(blob.getBytes(1, (int) blob.length()));
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			value = readBytes(rs.getBinaryStream(columnIndex));
			break;
		case Types.DATE:
			value = rs.getDate(columnIndex);
			break;
		case Types.TIME:
			value = rs.getTime(columnIndex);
			break;
		case Types.TIMESTAMP:
			value = rs.getTimestamp(columnIndex);
			break;
		default:
			value = rs.getObject(columnIndex);
			if (value instanceof String) {
				value = recode((String) value, originalCharset, newCharset);
			} else if (value instanceof Clob) {
				value = recode(readClob((Clob) value), originalCharset, newCharset);
			} else if (value instanceof Blob) {
				// Here a Blob becomes its bytes, while a column typed BLOB keeps a Blob (see
				// above).
				value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
			}
		}
		// wasNull reports only on the last getter called on rs, so no other column may be read
		// between the getter above and this check.
		return rs.wasNull() ? null : value;
	}

	private static String recode(String text, String originalCharset, String newCharset) throws SQLException {
		// Text is recoded only when both charsets are non-empty and differ ignoring case. The
		// chars are encoded with the original charset and the bytes decoded with the new one. For
		// example, from ISO-8859-1 to GBK each char becomes one byte, and byte pairs are read back
		// as single GBK chars.
		if (text == null || originalCharset == null || newCharset == null || originalCharset.length() == 0
				|| newCharset.length() == 0 || originalCharset.equalsIgnoreCase(newCharset)) {
			return text;
		}
		try {
			return new String(text.getBytes(originalCharset), newCharset);
		} catch (UnsupportedEncodingException e) {
			// The charset error is rethrown as SQLException, so callers handle a single exception
			// type.
			throw new SQLException("Unsupported charset: " + e.getMessage());
		}
	}

	private static String readClob(Clob clob) throws SQLException {
		Reader reader = clob.getCharacterStream();
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[4096];
		try {
			try {
				int n;
				// Closing sits in the inner finally so the reader is closed even when reading
				// fails; a failed close also ends as SQLException.
				while ((n = reader.read(buf)) > 0) {
					sb.append(buf, 0, n);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		return sb.toString();
	}

	private static byte[] readBytes(InputStream in) throws SQLException {
		// A null stream is a SQL NULL binary value.
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		return out.toByteArray();
	}

	/**
	 * The tables and views of the database (of the schema, or of every schema when it is null).
	 */
	public static TableProcedure[] getDatabaseSQLTables(DatabaseConnection database, String schema) throws Exception {
		List list = new ArrayList();
		// Tables come first and views after, in driver order and unsorted; system schemas are
		// skipped.
		addTables(list, database, new String[] { DBConstants.TYPE_TABLE, DBConstants.TYPE_VIEW }, schema, false);
		return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
	}

	/**
	 * The tables, views or procedures (type {@link DBConstants#TYPE_TABLE}, TYPE_VIEW or
	 * TYPE_PROCEDURE) of the schema (every schema when null), sorted by name; system schemas only
	 * when includeSystem.
	 */
	public static TableProcedure[] getTables(DatabaseConnection database, String type, String schema, boolean includeSystem)
			throws Exception {
		List list = new ArrayList();
		// A null type means tables. The type is trimmed and upper-cased, so " view " matches
		// TYPE_VIEW.
		String t = type == null ? DBConstants.TYPE_TABLE : type.trim().toUpperCase();
		addTables(list, database, new String[] { t }, schema, includeSystem);
		// Sorts by TableProcedure.compareTo: name ignoring case, with schema not considered.
		Collections.sort(list);
		return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
	}

	private static void addTables(List list, DatabaseConnection database, String[] types, String schema,
			boolean includeSystem) throws Exception {
		// One connection per call, closed in finally. Each type's result set is closed before the
		// next type is queried.
		Connection conn = database.createConnection();
		try {
			DatabaseMetaData md = conn.getMetaData();
			for (int i = 0; i < types.length; i++) {
				boolean procedure = DBConstants.TYPE_PROCEDURE.equals(types[i]);
				// A null schema means no schema filter and "%" matches every name. Procedures and
				// tables report their schema and name under different column labels.
				ResultSet rs = procedure ? md.getProcedures(null, schema, "%")
						: md.getTables(null, schema, "%", new String[] { types[i] });
				try {
					while (rs.next()) {
						String s = rs.getString(procedure ? "PROCEDURE_SCHEM" : "TABLE_SCHEM");
						// A null schema never counts as a system schema.
						if (!includeSystem && isSystemSchema(s)) {
							continue;
						}
						list.add(new TableProcedure(s, rs.getString(procedure ? "PROCEDURE_NAME" : "TABLE_NAME"), types[i]));
					}
				} finally {
					DBUtils.closeResultSet(rs);
				}
			}
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	private static boolean isSystemSchema(String schema) {
		if (schema == null) {
			return false;
		}
		for (int i = 0; i < SYSTEM_SCHEMAS.length; i++) {
			if (SYSTEM_SCHEMAS[i].equalsIgnoreCase(schema)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name shown for a summary function: its class name without "Function", e.g. "Sum".
	 */
	public static String getFunctionDisplayName(DataFunction function) {
		if (function == null) {
			return "";
		}
		String name = function.getClass().getName();
		// Drops the package, then any enclosing class: "a.b.Outer$SumFunction" gives
		// "SumFunction", then "Sum". A class named just "Function" keeps its name.
		name = name.substring(name.lastIndexOf('.') + 1);
		name = name.substring(name.lastIndexOf('$') + 1);
		if (name.endsWith("Function") && name.length() > "Function".length()) {
			name = name.substring(0, name.length() - "Function".length());
		}
		return name;
	}

	/**
	 * A dictionary key or value as attribute text: strings as they are, other values as
	 * "[type]text" (see {@link #readDictObject}).
	 */
	public static String writeDictObject(Object obj) {
		if (obj == null) {
			return "[N]";
		}
		if (obj instanceof String) {
			String s = (String) obj;
			// Strings starting with "[" get "[S]" so reading does not take them for a type tag:
			// "[x]" is written "[S][x]" and read back as "[x]". Other strings are unchanged, so
			// "12" stays a string.
			return s.startsWith("[") ? "[S]" + s : s;
		}
		String type;
		String text = obj.toString();
		if (obj instanceof Integer) {
			type = "I";
		} else if (obj instanceof Long) {
			type = "L";
		} else if (obj instanceof Double) {
			type = "D";
		} else if (obj instanceof Float) {
			type = "F";
		} else if (obj instanceof BigDecimal) {
			type = "BD";
		} else if (obj instanceof BigInteger) {
			type = "BI";
		} else if (obj instanceof Boolean) {
			type = "B";
		} else if (obj instanceof Date) {
			type = "DT";
			// Dates are stored as epoch milliseconds, so reading does not depend on format or
			// locale. They are read back as java.util.Date, whatever subclass was written.
			text = String.valueOf(((Date) obj).getTime());
		} else {
			// other values are kept as their text
			return text.startsWith("[") ? "[S]" + text : text;
		}
		return "[" + type + "]" + text;
	}

	/**
	 * Reverses {@link #writeDictObject}: "[I]12" is an Integer, "[N]" null, text without a known
	 * "[type]" prefix a string.
	 */
	public static Object readDictObject(String text) {
		if (text == null || !text.startsWith("[")) {
			return text;
		}
		// The first ']' ends the tag: "[S][x]" has type "S" and value "[x]".
		int end = text.indexOf(']');
		if (end < 0) {
			return text;
		}
		String type = text.substring(1, end);
		String value = text.substring(end + 1);
		try {
			if ("N".equals(type)) {
				return null;
			} else if ("S".equals(type)) {
				return value;
			} else if ("I".equals(type)) {
				return Integer.valueOf(value);
			} else if ("L".equals(type)) {
				return Long.valueOf(value);
			} else if ("D".equals(type)) {
				return Double.valueOf(value);
			} else if ("F".equals(type)) {
				return Float.valueOf(value);
			} else if ("BD".equals(type)) {
				return new BigDecimal(value);
			} else if ("BI".equals(type)) {
				return new BigInteger(value);
			} else if ("B".equals(type)) {
				return Boolean.valueOf(value);
			} else if ("DT".equals(type)) {
				return new Date(Long.parseLong(value));
			}
		} catch (NumberFormatException e) {
			// A bad number after a known tag yields the whole text as a string, e.g. "[I]abc". An
			// unknown tag such as "[Q]1" also comes back unchanged.
			return text;
		}
		return text;
	}
}
