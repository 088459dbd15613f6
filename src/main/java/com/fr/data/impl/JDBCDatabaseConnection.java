package com.fr.data.impl;

import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.report.io.xml.ReportXMLUtils;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database reached through a JDBC driver, URL, user and password.
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {

	private String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
	private String url = "";
	private String user = "";
	private String password = "";
	private boolean encryptPassword = true;

	public JDBCDatabaseConnection() {
		this("sun.jdbc.odbc.JdbcOdbcDriver", "", "", "");
	}

	public JDBCDatabaseConnection(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(boolean encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	/**
	 * Loads the driver and connects; the connection is recorded by the ConnectionPoolManager
	 * until it is closed.
	 */
	public java.sql.Connection createConnection() throws Exception {
		java.sql.Connection conn = null;
		Properties info = new Properties();
		// A null user or password is left out of the properties rather than put in.
		if (user != null) {
			info.put("user", user);
		}
		if (password != null) {
			info.put("password", password);
		}
		// A blank driver name skips straight to DriverManager.
		if (driver != null && driver.trim().length() > 0) {
			Class cls;
			try {
				// The class is looked up first with Class.forName, then through FRCoreContext. If
				// neither finds it, the result is an SQLException naming the driver.
				cls = Class.forName(driver.trim());
			} catch (ClassNotFoundException e) {
				try {
					cls = FRCoreContext.classForName(driver.trim());
				} catch (ClassNotFoundException e2) {
					throw new SQLException("JDBC Driver class not found: " + driver);
				}
			}
			// The driver is instantiated directly, so it need not be registered with
			// DriverManager.
			conn = ((Driver) cls.newInstance()).connect(url, info);
		}
		if (conn == null) {
			// the driver does not take the URL: ask the drivers registered with DriverManager
			conn = DriverManager.getConnection(url, info);
		}
		return ConnectionPoolManager.getConnectionPoolManager().track(url + " [" + user + "]", conn);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "JDBCDatabaseAttr".equals(reader.getTagName())) {
			String v;
			if ((v = reader.getAttr("driver")) != null) {
				setDriver(v);
			}
			if ((v = reader.getAttr("url")) != null) {
				setURL(v);
			}
			if ((v = reader.getAttr("user")) != null) {
				setUser(v);
			}
			// encryptPassword must be read before password, because it decides whether the stored
			// password is decoded.
			if ((v = reader.getAttr("encryptPassword")) != null) {
				setEncryptPassword(Boolean.valueOf(v).booleanValue());
			}
			if ((v = reader.getAttr("password")) != null) {
				setPassword(isEncryptPassword() ? ReportXMLUtils.unPasswordString(v) : v);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// With encryptPassword set, the password is written through passwordString, which readXML
		// reverses with unPasswordString.
		writer.startTAG("JDBCDatabaseAttr").attr("url", url).attr("driver", driver).attr("user", user)
				.attr("password", encryptPassword ? ReportXMLUtils.passwordString(password) : password)
				.attr("encryptPassword", encryptPassword).end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof JDBCDatabaseConnection)) {
			return false;
		}
		JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
		// encryptPassword is not part of equality.
		return charsetEquals(other) && eq(driver, other.driver) && eq(url, other.url) && eq(user, other.user)
				&& eq(password, other.password);
	}

	public int hashCode() {
		// Only url and user are hashed. Both are compared in equals, so equal connections hash
		// alike.
		return (url == null ? 0 : url.hashCode()) * 31 + (user == null ? 0 : user.hashCode());
	}

	public String toString() {
		return "JDBCDatabase[" + url + "]";
	}
}
