package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.io.Serializable;

/**
 * A database table: optional schema and name.
 */
public class Table implements Fragment, Serializable {

	private String schema;

	private String name;

	public Table(String name) {
		this(null, name);
	}

	public Table(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String toStatementSQLString(Dialect dialect) {
		// A null dialect falls back to the default dialect, so quoting always comes from some
		// table2SQL.
		return (dialect == null ? DialectFactory.getDefaultDialect() : dialect).table2SQL(this);
	}

	public String toNormalSQLString(Dialect dialect) {
		// A table holds no bound value, so the statement text and the readable text are the same.
		return toStatementSQLString(dialect);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Table)) {
			return false;
		}
		Table other = (Table) obj;
		return (schema == null ? other.schema == null : schema.equals(other.schema))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	public int hashCode() {
		// The hash uses only the name. Tables that differ only in schema share a hash but are
		// still unequal.
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		// This text is unquoted and meant for messages. An empty schema is left out, giving just
		// "orders".
		return schema == null || schema.length() == 0 ? String.valueOf(name) : schema + "." + name;
	}
}
