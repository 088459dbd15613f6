package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Primitive;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

/**
 * JDBC helpers: column kinds, binding values by column type, column lookup, procedures, closing
 * quietly.
 */
public class DBUtils {

	/**
	 * Parsing is non-lenient and the whole text must match, so text with a time part only matches
	 * a pattern that includes the time.
	 */
	private static final String[] DATE_PATTERNS = new String[] { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "HH:mm:ss" };

	private DBUtils() {
	}

	/**
	 * The kind ({@link DBConstants} FR_*) of a java.sql.Types type.
	 */
	public static int getColumnFRType(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return DBConstants.FR_STRING;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return DBConstants.FR_NUMBER;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return DBConstants.FR_DATE;
		case Types.BIT:
		case Types.BOOLEAN:
			return DBConstants.FR_BOOLEAN;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return DBConstants.FR_STREAM;
		default:
			return DBConstants.FR_OTHER;
		}
	}

	/**
	 * Whether the value stands for SQL NULL (null or the formula null).
	 */
	public static boolean isNullValue(Object value) {
		// Primitive.NULL is compared by identity.
		return value == null || value == Primitive.NULL;
	}

	/**
	 * Binds the value at the index, converted to the column's java.sql.Types type; type 0 binds the
	 * value as it is. A blank string for a number or date column binds NULL.
	 */
	public static void applyColumnTypeValue(PreparedStatement pstmt, int index, int sqlType, Object value) throws SQLException {
		// A blank string binds NULL only for typed non-string columns; string columns and type 0
		// keep the blank text.
		if (isNullValue(value) || (value instanceof String && ((String) value).trim().length() == 0
				&& getColumnFRType(sqlType) != DBConstants.FR_STRING && sqlType != 0)) {
			// setNull always receives a concrete type: 0, OTHER and NULL are sent as VARCHAR.
			pstmt.setNull(index, sqlType == 0 || sqlType == Types.OTHER || sqlType == Types.NULL ? Types.VARCHAR : sqlType);
			return;
		}
		if (sqlType == 0) {
			// A plain java.util.Date is bound as a Timestamp, since setObject has no standard
			// mapping for it. The java.sql date classes pass through as they are.
			pstmt.setObject(index, value instanceof Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
					|| value instanceof java.sql.Timestamp) ? new java.sql.Timestamp(((Date) value).getTime()) : value);
			return;
		}
		switch (getColumnFRType(sqlType)) {
		case DBConstants.FR_STRING:
			// Numbers go through numberText, so 3.0 is written as "3", not "3.0".
			pstmt.setString(index, value instanceof Number ? numberText((Number) value) : value.toString());
			return;
		case DBConstants.FR_NUMBER:
			applyNumber(pstmt, index, sqlType, value);
			return;
		case DBConstants.FR_DATE:
			Date date = toDate(value);
			if (date == null) {
				// Text that is not a date is passed on for the database to convert or refuse.
				pstmt.setString(index, value.toString());
			} else if (sqlType == Types.DATE) {
				pstmt.setDate(index, new java.sql.Date(date.getTime()));
			} else if (sqlType == Types.TIME) {
				pstmt.setTime(index, new java.sql.Time(date.getTime()));
			} else {
				pstmt.setTimestamp(index, new java.sql.Timestamp(date.getTime()));
			}
			return;
		case DBConstants.FR_BOOLEAN:
			pstmt.setBoolean(index, toBoolean(value));
			return;
		case DBConstants.FR_STREAM:
			if (value instanceof byte[]) {
				pstmt.setBytes(index, (byte[]) value);
			} else if (value instanceof InputStream) {
				pstmt.setBinaryStream(index, (InputStream) value);
			} else if (value instanceof String) {
				try {
					// Strings bound to binary columns are written as their UTF-8 bytes.
					pstmt.setBytes(index, ((String) value).getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new SQLException(e.getMessage());
				}
			} else {
				pstmt.setObject(index, value);
			}
			return;
		default:
			// Types of kind FR_OTHER are bound with setObject and the type.
			pstmt.setObject(index, value, sqlType);
		}
	}

	private static String numberText(Number n) {
		if (n instanceof Double || n instanceof Float) {
			double d = n.doubleValue();
			// Whole doubles below 1e15 in magnitude drop the fraction: 3.0 gives "3", while 2.5
			// stays "2.5" and 1e16 stays "1.0E16".
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		}
		return n.toString();
	}

	private static void applyNumber(PreparedStatement pstmt, int index, int sqlType, Object value) throws SQLException {
		BigDecimal n;
		if (value instanceof BigDecimal) {
			n = (BigDecimal) value;
		} else if (value instanceof BigInteger) {
			n = new BigDecimal((BigInteger) value);
		} else if (value instanceof Number) {
			// Going through text instead of BigDecimal(double) keeps 0.1 as exactly 0.1 rather
			// than its binary expansion.
			n = new BigDecimal(numberText((Number) value));
		} else if (value instanceof Boolean) {
			// Booleans bind as 1 or 0.
			n = ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		} else {
			try {
				n = new BigDecimal(value.toString().trim());
			} catch (NumberFormatException e) {
				// let the database convert or refuse the text
				pstmt.setString(index, value.toString());
				return;
			}
		}
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			// intValue and longValue drop the fraction (2.7 binds 2), and out-of-range values
			// wrap.
			pstmt.setInt(index, n.intValue());
			break;
		case Types.BIGINT:
			pstmt.setLong(index, n.longValue());
			break;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			pstmt.setDouble(index, n.doubleValue());
			break;
		default:
			pstmt.setBigDecimal(index, n);
		}
	}

	private static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			// Any non-zero number is true, including 0.5.
			return ((Number) value).doubleValue() != 0;
		}
		String s = value.toString().trim();
		// Any other text, such as "no" or "2", is false.
		return "true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s);
	}

	/**
	 * The value as a date: dates, calendars, milliseconds and date texts; null when it is none.
	 */
	public static Date toDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Calendar) {
			return ((Calendar) value).getTime();
		}
		if (value instanceof Number) {
			// A number is taken as epoch milliseconds.
			return new Date(((Number) value).longValue());
		}
		// The instanceof checks above are false for null, so this null check can come after them.
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		for (int i = 0; i < DATE_PATTERNS.length; i++) {
			// A new format is created per attempt because SimpleDateFormat is not thread-safe. A
			// fresh ParsePosition lets the whole-text check below work.
			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERNS[i]);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Names, java.sql.Types types and type names of the columns the query returns:
	 * {String[], int[], String[]}.
	 */
	public static Object[] checkInColumn(Connection conn, String sql) throws SQLException {
		if (conn == null) {
			throw new SQLException("Connection can not be null.");
		}
		Statement stmt = null;
		ResultSet rs = null;
		try {
			ResultSetMetaData md = null;
			// A procedure has to be executed before its columns are known. Its statement is kept
			// so the finally block closes it.
			if (isProcedure(sql)) {
				Object[] call = remoteProcedureCall(conn, sql);
				stmt = (Statement) call[0];
				rs = (ResultSet) call[1];
				md = rs.getMetaData();
			} else {
				PreparedStatement ps = conn.prepareStatement(sql);
				stmt = ps;
				try {
					// getMetaData may return null or throw before execution. The fallback then
					// runs the query, limited to one row.
					md = ps.getMetaData();
				} catch (SQLException e) {
					md = null;
				}
				if (md == null) {
					ps.setMaxRows(1);
					rs = ps.executeQuery();
					md = rs.getMetaData();
				}
			}
			int count = md.getColumnCount();
			String[] names = new String[count];
			int[] types = new int[count];
			String[] typeNames = new String[count];
			for (int i = 0; i < count; i++) {
				String label = md.getColumnLabel(i + 1);
				// The column label (alias) is preferred, and the column name is used when the
				// label is empty.
				names[i] = label == null || label.length() == 0 ? md.getColumnName(i + 1) : label;
				types[i] = md.getColumnType(i + 1);
				typeNames[i] = md.getColumnTypeName(i + 1);
			}
			return new Object[] { names, types, typeNames };
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
		}
	}

	/**
	 * Whether the SQL calls a stored procedure ("{call ...}", "call ...", "exec ...").
	 */
	public static boolean isProcedure(String sql) {
		if (sql == null) {
			return false;
		}
		String s = sql.trim().toLowerCase();
		// "{?" covers the "{? = call ...}" form. The plain keywords need a trailing space, so a
		// name like "callback" does not match.
		return s.startsWith("{call") || s.startsWith("{ call") || s.startsWith("{?") || s.startsWith("call ")
				|| s.startsWith("exec ") || s.startsWith("execute ");
	}

	/**
	 * Runs the procedure call and returns {statement, first result set}; the caller closes the
	 * statement.
	 */
	public static Object[] remoteProcedureCall(Connection conn, String sql) throws SQLException {
		String call = sql.trim();
		if (!call.startsWith("{")) {
			String lower = call.toLowerCase();
			if (lower.startsWith("exec ") || lower.startsWith("execute ")) {
				// "exec p 1" becomes "{call p 1}" and "call p(?)" becomes "{call p(?)}". Braced
				// text is left unchanged.
				call = call.substring(call.indexOf(' ') + 1).trim();
				call = "{call " + call + "}";
			} else {
				call = "{" + call + "}";
			}
		}
		CallableStatement cs = conn.prepareCall(call);
		try {
			boolean isResultSet = cs.execute();
			// Update counts are skipped until the first result set. An update count of -1 with no
			// result set means no results are left. On success the statement stays open for the
			// caller.
			while (true) {
				if (isResultSet) {
					return new Object[] { cs, cs.getResultSet() };
				}
				if (cs.getUpdateCount() == -1) {
					break;
				}
				isResultSet = cs.getMoreResults();
			}
		} catch (SQLException e) {
			closeStatement(cs);
			throw e;
		}
		closeStatement(cs);
		throw new SQLException("The procedure returns no result set: " + sql);
	}

	/**
	 * Whether the database has the table (name matched as given, upper or lower case).
	 */
	public static boolean isExsitedTable(DatabaseConnection database, String tableName) throws Exception {
		Connection conn = database.createConnection();
		try {
			DatabaseMetaData md = conn.getMetaData();
			// The name is tried as given, then upper case, then lower case, because metadata
			// matching is case-sensitive. Null types means any table type counts.
			String[] names = new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() };
			for (int i = 0; i < names.length; i++) {
				ResultSet rs = md.getTables(null, null, names[i], null);
				try {
					if (rs.next()) {
						return true;
					}
				} finally {
					closeResultSet(rs);
				}
			}
			return false;
		} finally {
			closeConnection(conn);
		}
	}

	/**
	 * These close helpers accept null and log failures instead of throwing, so a finally block
	 * using them does not replace the original exception.
	 */
	public static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public static void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
