package com.fr.data.core.db.dml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement that prepares itself, values bound as parameters; null when there is nothing to run.
 */
public interface DML {

	/**
	 * The caller closes the returned statement. A null return means nothing was prepared.
	 */
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException;
}
