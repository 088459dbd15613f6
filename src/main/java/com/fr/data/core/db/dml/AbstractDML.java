package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

/**
 * A statement on one table, in a dialect.
 */
public abstract class AbstractDML implements DML {

	protected Table table;

	protected Dialect dialect;

	protected AbstractDML(Table table, Dialect dialect) {
		this.table = table;
		// Only the constructor turns a null dialect into the default one. setDialect stores null
		// as given, so Update checks again before it builds SQL.
		this.dialect = dialect == null ? DialectFactory.getDefaultDialect() : dialect;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Dialect getDialect() {
		return dialect;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	/**
	 * Whether the statement may run without a where clause, on every row; false by default.
	 */
	protected boolean isEmptyWhereAllowed() {
		return false;
	}
}
