package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.util.logging.Level;

/**
 * Picks the dialect of a connection from its database product name.
 */
public class DialectFactory {

	/**
	 * Shared instance, returned for every connection that has no dialect of its own.
	 */
	private static final Dialect DEFAULT = new DefaultDialect();

	private static final Dialect MSSQL = new MSSQLDialect();

	private DialectFactory() {
	}

	public static Dialect getDefaultDialect() {
		return DEFAULT;
	}

	/**
	 * The dialect of the connection's database; the default dialect for a null connection or an
	 * unknown database.
	 */
	public static Dialect generateDialect(Connection conn) {
		if (conn == null) {
			return DEFAULT;
		}
		String product = null;
		try {
			product = conn.getMetaData().getDatabaseProductName();
		} catch (Exception e) {
			// A failed metadata read is only logged; the product name stays null and the default
			// dialect is used.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return generateDialect(product);
	}

	public static Dialect generateDialect(String productName) {
		if (productName != null) {
			String p = productName.toLowerCase();
			// The match is case-insensitive and on any part of the name, so every product name
			// containing "sql server" gets the SQL Server dialect.
			if (p.indexOf("microsoft sql server") >= 0 || p.indexOf("sql server") >= 0) {
				return MSSQL;
			}
		}
		return DEFAULT;
	}
}
