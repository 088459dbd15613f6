/*
 * Holds JDBC driver, URL, credentials and pool settings, and hands out connections through a c3p0
 * pooled DataSource that is built lazily. createConnection and testConnection both go through
 * getDataSource. getDataSource builds a ComboPooledDataSource on its first call and caches it in
 * ds, so settings changed after that call do not reach the pool already built. readXML and
 * writeXML move the connection attributes to and from a C3P0DatabaseAttr element, passing the
 * password through ReportXMLUtils.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.sql.DataSource;

public class C3P0Database extends AbstractDatabaseConnection {
	/**
	 * Both constructors overwrite these initialisers, so a new instance starts with empty driver,
	 * url, user and password strings.
	 */
	private String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
	private String url = "";
	private String user = "";
	private String password = "";
	private boolean encryptPassword = true;
	/**
	 * Pool settings use -1 for "not set" and writeXML emits only values above zero, so the
	 * maxPoolSize default of 1 is written while the -1 defaults are not.
	 */
	private int minPoolSize = -1;
	private int maxPoolSize = 1;
	private int maxIdleTime = -1;
	private int maxStatements = -1;
	private int acquireIncrement = -1;
	private int initialPoolSize = -1;
	private int idleConnectionTestPeriod = -1;
	/**
	 * Null until getDataSource first runs; after that the same pool serves every connection.
	 */
	private DataSource ds;

	public C3P0Database() {
		this("", "", "", "");
	}

	public C3P0Database(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Each call borrows a connection from the pool; the caller must close it, which hands it back
	 * to c3p0.
	 */
	public java.sql.Connection createConnection() throws SQLException {
		return this.getDataSource().getConnection();
	}

	public void testConnection() throws SQLException {
		// Succeeds only if a connection can be opened, and builds the pool as a side effect; the
		// connection is closed at once, and driver or pool errors reach the caller as
		// SQLException.
		createConnection().close();
	}

	private void init() {
		if (driver == null) {
			FRContext.getLogger().warning("No JDBC Driver class was specified by property driver_class");
		} else {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException cne) {
				try {
					FRCoreContext.classForName(driver);
				} catch (ClassNotFoundException e) {
					String message = new StringBuffer().append("JDBC Driver class not found: ").append(driver).toString();
					FRContext.getLogger().log(Level.SEVERE, message, e);
					throw new RuntimeException(message, e);
				}
			}
		}

		try {
			Properties properties = new Properties();

			if (minPoolSize > 0) {
				properties.put("minPoolSize", new Integer(minPoolSize));
			}

			if (maxPoolSize > 0) {
				properties.put("maxPoolSize", new Integer(maxPoolSize));
			}

			if (maxIdleTime > 0) {
				properties.put("maxIdleTime", new Integer(maxIdleTime));
			}

			if (maxStatements > 0) {
				properties.put("maxStatements", new Integer(maxStatements));
			}

			if (acquireIncrement > 0) {
				properties.put("acquireIncrement", new Integer(acquireIncrement));
			}

			if (initialPoolSize > 0) {
				properties.put("initialPoolSize", new Integer(initialPoolSize));
			}

			if (idleConnectionTestPeriod > 0) {
				properties.put("idleConnectionTestPeriod", new Integer(idleConnectionTestPeriod));
			}

			ds = DataSources.pooledDataSource(DataSources.unpooledDataSource(url, user, password), properties);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.SEVERE, "could not instantiate C3P0 connection pool", e);
		}
	}

	/**
	 * Driver, URL, user and password come from the fields. The pool size is fixed at 2 minimum and
	 * 2 maximum with up to 100 cached statements, whatever the pool fields hold.
	 */
	public DataSource getDataSource() {
		if (ds == null) {
			ComboPooledDataSource newds = new ComboPooledDataSource();
			try {
				newds.setDriverClass(driver);
			} catch (PropertyVetoException e) {
				System.out.println("DataSource Load Driver Exception!!");
				e.printStackTrace();
			}
			newds.setJdbcUrl(url);
			newds.setUser(user);
			newds.setPassword(password);
			newds.setMaxPoolSize(2);
			newds.setMinPoolSize(2);
			newds.setMaxStatements(100);
			ds = newds;
		}
		return ds;
	}

	/**
	 * Both JDBCDatabaseAttr and C3P0DatabaseAttr load into this class, and each attribute is
	 * applied only when present, so absent ones keep their current value.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			if ("JDBCDatabaseAttr".equals(reader.getTagName()) || "C3P0DatabaseAttr".equals(reader.getTagName())) {
				String lp = null;

				if ((lp = reader.getAttr("driver")) != null) {
					setDriver(lp);
				}

				if ((lp = reader.getAttr("url")) != null) {
					setUrl(lp);
				}

				if ((lp = reader.getAttr("user")) != null) {
					setUser(lp);
				}

				// The stored attribute is decoded with unPasswordString before it is kept in
				// memory.
				if ((lp = reader.getAttr("password")) != null) {
					setPassword(ReportXMLUtils.unPasswordString(lp));
				}

				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// turns encryption off.
				if ((lp = reader.getAttr("encryptPassword")) != null) {
					setEncryptPassword(Boolean.valueOf(lp).booleanValue());
				}
			}
		}
	}

	/**
	 * url, driver, user, password and encryptPassword are always written. The password goes
	 * through passwordString only when encryptPassword is true.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("C3P0DatabaseAttr").attr("url", getUrl()).attr("driver", getDriver()).attr("user", getUser()).attr("password", isEncryptPassword() ? ReportXMLUtils.passwordString(getPassword()) : getPassword())
				.attr("encryptPassword", isEncryptPassword());

		if (getMinPoolSize() > 0) {
			writer.attr("minPoolSize", getMinPoolSize());
		}

		if (getMaxPoolSize() > 0) {
			writer.attr("maxPoolSize", getMaxPoolSize());
		}

		if (getMaxIdleTime() > 0) {
			writer.attr("maxIdleTime", getMaxIdleTime());
		}

		if (getMaxStatements() > 0) {
			writer.attr("maxStatements", getMaxStatements());
		}

		if (getAcquireIncrement() > 0) {
			writer.attr("acquireIncrement", getAcquireIncrement());
		}

		if (getInitialPoolSize() > 0) {
			writer.attr("initialPoolSize", getInitialPoolSize());
		}

		if (getIdleConnectionTestPeriod() > 0) {
			writer.attr("idleConnectionTestPeriod", getIdleConnectionTestPeriod());
		}

		// Closes the C3P0DatabaseAttr element, so every pool attribute has to be added before this
		// call.
		writer.end();
	}

	private String getDriver() {
		return this.driver;
	}

	private String getUrl() {
		return this.url;
	}

	private String getUser() {
		return this.user;
	}

	private boolean isEncryptPassword() {
		return this.encryptPassword;
	}

	private int getMinPoolSize() {
		return this.minPoolSize;
	}

	private int getMaxPoolSize() {
		return this.maxPoolSize;
	}

	private int getMaxIdleTime() {
		return this.maxIdleTime;
	}

	private int getMaxStatements() {
		return this.maxStatements;
	}

	private int getAcquireIncrement() {
		return this.acquireIncrement;
	}

	private int getInitialPoolSize() {
		return this.initialPoolSize;
	}

	private int getIdleConnectionTestPeriod() {
		return this.idleConnectionTestPeriod;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEncryptPassword(boolean encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setMaxIdleTime(int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public void setMaxStatements(int maxStatements) {
		this.maxStatements = maxStatements;
	}

	public void setAcquireIncrement(int acquireIncrement) {
		this.acquireIncrement = acquireIncrement;
	}

	public void setInitialPoolSize(int initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
		this.idleConnectionTestPeriod = idleConnectionTestPeriod;
	}

	private String getPassword() {
		return this.password;
	}
}
