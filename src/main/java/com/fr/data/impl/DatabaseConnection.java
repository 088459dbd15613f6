package com.fr.data.impl;

/**
 * A connection to a database that opens JDBC connections.
 */
public interface DatabaseConnection extends Connection {

	/**
	 * Opens a JDBC connection; the caller closes it.
	 */
	public java.sql.Connection createConnection() throws Exception;

	/**
	 * Opens and closes a connection; throws the reason when it cannot connect.
	 */
	public void testConnection() throws Exception;

	/**
	 * Charset the database stores text in, or null when text needs no recoding.
	 */
	public String getOriginalCharsetName();

	/**
	 * null means the stored text is not recoded.
	 */
	public void setOriginalCharsetName(String originalCharsetName);

	/**
	 * Charset the text is recoded to, or null.
	 */
	public String getNewCharsetName();

	/**
	 * null leaves the text as read.
	 */
	public void setNewCharsetName(String newCharsetName);
}
