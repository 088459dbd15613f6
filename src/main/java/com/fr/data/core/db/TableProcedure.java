package com.fr.data.core.db;

import java.io.Serializable;

/**
 * A table, view or stored procedure of a database: schema, name and type
 * ({@link DBConstants#TYPE_TABLE}, {@link DBConstants#TYPE_VIEW}, {@link DBConstants#TYPE_PROCEDURE}).
 */
public class TableProcedure implements Serializable, Comparable {

	private String schema;
	private String name;
	private String type;

	public TableProcedure(String schema, String name, String type) {
		this.schema = schema;
		this.name = name;
		this.type = type;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * Orders by name only, ignoring case, with a null name compared as "null". Unequal objects can
	 * therefore compare as 0.
	 */
	public int compareTo(Object o) {
		TableProcedure other = (TableProcedure) o;
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TableProcedure)) {
			return false;
		}
		TableProcedure other = (TableProcedure) obj;
		return eq(schema, other.schema) && eq(name, other.name) && eq(type, other.type);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Hashes the name only, which stays consistent with equals because equal objects share a name.
	 */
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		// Gives "schema.name", or just the name when the schema is null or empty.
		return schema == null || schema.length() == 0 ? name : schema + "." + name;
	}
}
