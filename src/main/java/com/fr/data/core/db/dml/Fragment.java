package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * A piece of SQL: the text for a statement (values as "?") and a readable text (values inline).
 */
public interface Fragment {

	/**
	 * The "?" marks appear in the same order in which the values are bound.
	 */
	public String toStatementSQLString(Dialect dialect);

	public String toNormalSQLString(Dialect dialect);
}
