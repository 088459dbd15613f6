package com.fr.data.core.db;

/**
 * Kinds of column values (grouping java.sql.Types) and table kinds.
 */
public class DBConstants {

	/**
	 * Values returned by DBUtils.getColumnFRType; FR_OTHER covers every type not listed there.
	 */
	public static final int FR_STRING = 0;
	public static final int FR_NUMBER = 1;
	public static final int FR_DATE = 2;
	public static final int FR_BOOLEAN = 3;
	public static final int FR_STREAM = 4;
	public static final int FR_OTHER = 5;

	public static final String TYPE_TABLE = "TABLE";
	public static final String TYPE_VIEW = "VIEW";
	public static final String TYPE_PROCEDURE = "PROCEDURE";

	private DBConstants() {
	}
}
