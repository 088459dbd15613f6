package com.fr.data.impl;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Base of database connections: the charsets for recoding text read from the database.
 */
public abstract class AbstractDatabaseConnection implements DatabaseConnection {

	/**
	 * Both null means text is read without recoding.
	 */
	private String originalCharsetName = null;
	private String newCharsetName = null;

	public String getOriginalCharsetName() {
		return originalCharsetName;
	}

	public void setOriginalCharsetName(String originalCharsetName) {
		this.originalCharsetName = originalCharsetName;
	}

	public String getNewCharsetName() {
		return newCharsetName;
	}

	public void setNewCharsetName(String newCharsetName) {
		this.newCharsetName = newCharsetName;
	}

	/**
	 * Only checks that a connection opens, and closes it at once. A null connection counts as a
	 * failure.
	 */
	public void testConnection() throws Exception {
		java.sql.Connection conn = createConnection();
		if (conn == null) {
			throw new java.sql.SQLException("Cannot connect to database: " + this);
		}
		conn.close();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "DBCharset".equals(reader.getTagName())) {
			String v;
			// Attributes missing from the tag keep the current values.
			if ((v = reader.getAttr("originalCharsetName")) != null) {
				setOriginalCharsetName(v);
			}
			if ((v = reader.getAttr("newCharsetName")) != null) {
				setNewCharsetName(v);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// With both charsets null no DBCharset tag is written, and reading then keeps the
		// defaults.
		if (originalCharsetName != null || newCharsetName != null) {
			writer.startTAG("DBCharset");
			if (originalCharsetName != null) {
				writer.attr("originalCharsetName", originalCharsetName);
			}
			if (newCharsetName != null) {
				writer.attr("newCharsetName", newCharsetName);
			}
			writer.end();
		}
	}

	/**
	 * Whether the other connection recodes text the same way; subclasses compare their own
	 * settings in equals (this class keeps identity, so connections of unknown settings never
	 * match).
	 */
	protected boolean charsetEquals(AbstractDatabaseConnection other) {
		return eq(originalCharsetName, other.originalCharsetName) && eq(newCharsetName, other.newCharsetName);
	}

	/**
	 * Two nulls are equal; null and a non-null value are not.
	 */
	protected static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
