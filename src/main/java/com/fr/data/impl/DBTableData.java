/*
 * Supplies table data by running an SQL query over a DatabaseConnection and reading rows through a
 * TableDataAdapter. Every data accessor goes through createAdapter. On first use it fills
 * parameters into the query and chooses a shared cached, a memory or disk cached, or an uncached
 * adapter, based on the current thread's sheet executer and the share flag. The adapter is kept
 * until release. readXML and writeXML persist the share flag, row limit, connection and query.
 * release, also called from finalize, unregisters the adapter and calls tryDestroy on it.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import org.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.Semantic;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.SheetExecuter;
import com.fr.report.core.cal.SynchronizedSEList;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * 依靠sql取数据的类.DBTableData fills out data from Jdbc.
 */
public class DBTableData extends AbstractTableData implements XMLable {
	/**
	 * Starts true and only the static block below can clear it; once false, no instance uses the
	 * shared cache, whatever its share flag says.
	 */
	private static boolean shareAvailable = true;
  static {
    // The bytes from FRCoreContext are decoded and parsed as UTF-8 JSON, and any failure leaves
    // shareAvailable true. It becomes false only when all four keys exist, macaddress matches,
    // version equals Consts.getVersion(), the deadline in milliseconds lies in the future, and
    // edition is above 1.
    byte[] bytes = FRCoreContext.getBytes();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      RSADecode.decode(bytes, out);
    } catch (Exception ex) {
    }
    try {
      JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
      if (jo.has("macaddress") && jo.has("version") && jo.has("deadline") && jo.has("edition")) {
        String macaddress = jo.getString("macaddress");
        if (BaseCoreUtils.matchMacAddress(macaddress)) {
          String version = jo.getString("version");
          if (ComparatorUtils.equals(Consts.getVersion(), version)) {
            long deadline = jo.getLong("deadline");
            if (deadline > Calendar.getInstance().getTimeInMillis()) {
              int edition = jo.getInt("edition");
              if (edition > 1) {
                shareAvailable = false;
              }
            }
          }
        }
      }
    } catch (Exception ex) {
    }
  }

	/**
	 * Asks for the cache manager's shared adapter; it only has effect while shareAvailable is
	 * true.
	 */
	private boolean share = false;

	private DatabaseConnection database;
	private String query;
	/**
	 * Built lazily by createAdapter and cleared by release; being transient, a deserialized
	 * instance starts with none and builds a new one.
	 */
	private transient TableDataAdapter adapter;
	/**
	 * The row limit that chooses memory or disk caching; any negative value, the default included,
	 * always selects memory caching.
	 */
	private int maxMemRowCount = -1;
	
	/**
	 * 构造函数
	 */
	public DBTableData() {
		// Creates a JDBCDatabaseConnection with the ODBC bridge driver name, and empty url, user,
		// password and query.
		this("sun.jdbc.odbc.JdbcOdbcDriver", "", "", "", "");
	}
	/**
	 * 获得最大缓存数据行数
	 * @return 最大缓存数据行数
	 */
	public int getMaxMemRowCount() {
		return maxMemRowCount;
	}
	/**
	 * 设置最大缓存数据行数
	 * @param maxRowCount 最大缓存数据行数
	 */
	public void setMaxMemRowCount(int maxRowCount) {
		this.maxMemRowCount = maxRowCount;
	}	
	/**
	 * 构造函数
	 * @param driver JDBC驱动名称
	 * @param url JDBC地址
	 * @param user JDBC用户名
	 * @param password JDBC密码
	 * @param query SQL语句
	 */
	public DBTableData(String driver, String url, String user, String password, String query) {
		this(new JDBCDatabaseConnection(driver, url, user, password), query);
	}

	/**
	 * 构造函数
	 * @param conn 数据连接
	 * @param query sql查询语句
	 */
	public DBTableData(DatabaseConnection conn, String query) {
		this.setDatabase(conn);
		this.setQuery(query);
	}

	/**
	 * 获得数据库连接对象
	 * @return 数据库连接对象
	 */
	public DatabaseConnection getDatabase() {
		return database;
	}

	/**
	 * 设置数据库对象
	 * @param database 数据库对象
	 */
	public void setDatabase(DatabaseConnection database) {
		this.database = database;
	}

	/**
	 * 获得查询
	 * @return 查询字符串
	 */
	public String getQuery() {
		return query;
	}

	public boolean isShare() {
		return share;
	}
	/**
	 * 设置-共享数据集
	 * @param share 是否
	 */
	public void setShare(boolean share) {
		this.share = share;
	}
	
	/**
	 * 设置数据库查询
	 * @param query 数据库查询字符串
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * 创建数据库操作类.
	 */
	private TableDataAdapter createAdapter() {
		// Built once and reused, so later query or parameter changes reach the data only after
		// release has cleared the adapter.
		if(adapter == null){
            String newQuery = getNewQuery();
			SheetExecuter se = SynchronizedSEList.getSheetExecuter(Thread.currentThread());
			// A null executer or an SE gets a cached adapter; any other SheetExecuter type gets an
			// UnCacheAdapter.
			if(se == null || se instanceof SE){
				if (shareAvailable && share){
					// The cache manager can give one adapter to several DBTableData objects, so
					// each registers itself here and release unregisters it before calling
					// tryDestroy.
					adapter = FRContext.getCacheManager().get(database, newQuery, maxMemRowCount);
					adapter.register(this);
				} else {
					adapter = createCacheableAdapter(database, newQuery, maxMemRowCount);
				}
			}else{
	            adapter = new UnCacheAdapter(database, newQuery);			
			}
		}
		return adapter;

	}
	
	/**
	 * 创建数据适配器
	 * @param conn 数据库连接对象
	 * @param query 查询字符串
	 * @return 数据适配器对象
	 * @param rowCount 最大缓存行数
	 */
	public static TableDataAdapter createCacheableAdapter(DatabaseConnection conn, String query, long rowCount){
        // The disk adapter is first made only to ask shortcutGetRowCount. E.g. with rowCount 1000,
        // a query of 200 rows switches to memory and one of 5000 rows stays on disk.
        TableDataAdapter ret = new DiskCacheAdapter(conn, query);//默认使用硬盘模式
        if(rowCount < 0 || ret.shortcutGetRowCount() < rowCount){//rowCount小于0,或cache的数据行数小于最大缓存数,则不使用硬盘缓存
            ret = new MemCachedAdapter(conn, query);//使用内存模式
        }
        return ret;		
	}
	
	/**
	 * 获取新查询字符串
	 * @return 查询字符串
	 */
	private String getNewQuery() {
		// Fills the query template from this.parameters; it runs once for each adapter built.
		return ParameterHelper.analyze4Templatee(getQuery(), this.parameters);
	}

	/**
	 * 返回table列数
	 * @return 列数
	 */
	public int getColumnCount() throws TableDataException {
		return createAdapter().getColumnCount();
	}

	/**
	 * When a Semantic is set and maps the driver's column name to a non-null value, that value's
	 * string replaces the name. A new Calculator is made on every call.
	 */
	public String getColumnName(int columnIndex) throws TableDataException {
		String columnName = createAdapter().getColumnName(columnIndex);
		if (getSemantic() != null) {
			Object btName = this.getSemantic().getSemanticName(columnName, Calculator.createCalculator());
			if (btName != null) {
				return btName.toString();
			}
		}
		return columnName;
	}

	/**
	 * 是否还有值,如果从来没有做过完全查询,所以这点不知道
	 * @param rowIndex 行号
	 * @return 是否还有值
	 */
	public boolean hasRow(int rowIndex) throws TableDataException {
		return createAdapter().hasRow(rowIndex);
	}

	/**
	 * 返回table行数<br>
	 * @return 行数
	 */
	public int getRowCount() throws TableDataException {
		return createAdapter().getRowCount();
	}

	/**
	 * 获得(rowIndex, columnIndex)处的值
	 * @param rowIndex 行号
	 * @param columnIndex 列号
	 * @return 值
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		return createAdapter().getValueAt(rowIndex, columnIndex);
	}
	/**
	 * 设置data关联的参数
	 * @param ps 参数
	 * 
	 */
	public void setParameters(Parameter[] ps) {
		this.parameters = ps;
	}

	/**
	 * 读取xml
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		// Called once per child element; each branch handles one tag and leaves the other fields
		// as they are.
		super.readXML(reader);
		if (!reader.isChildNode())
			return;

		String tagName = reader.getTagName();

		if ("Attributes".equals(tagName)) {
			String lp = null;
			if ((lp = reader.getAttr("share")) != null) {
				setShare(Boolean.valueOf(lp).booleanValue());
			}
			if((lp=reader.getAttr("maxMemRowCount"))!=null){				
				// A non-numeric maxMemRowCount makes Integer.parseInt throw NumberFormatException
				// out of readXML.
				setMaxMemRowCount(Integer.parseInt(lp));
			}
		} else if ("Connection".equals(tagName) || "Database".equals(tagName)) { // (兼容) connection loader/writer
			// With a class attribute the connection is read generically and kept only if it is a
			// DatabaseConnection. Without one, the attributes are read as a plain JDBC connection
			// and the password is decoded.
			if (reader.getAttr("class") != null) {
				Connection conn = DataXMLUtils.readXMLConnection(reader);
				if (conn instanceof DatabaseConnection) {
					this.setDatabase((DatabaseConnection) conn);
				}
			} else {
				JDBCDatabaseConnection jdbcDatabase = new JDBCDatabaseConnection();
				this.setDatabase(jdbcDatabase);
				String lp = null;

				if ((lp = reader.getAttr("driver")) != null) {
					jdbcDatabase.setDriver(lp);
				}

				if ((lp = reader.getAttr("url")) != null) {
					jdbcDatabase.setURL(lp);
				}

				if ((lp = reader.getAttr("user")) != null) {
					jdbcDatabase.setUser(lp);
				}

				if ((lp = reader.getAttr("password")) != null) {
					jdbcDatabase.setPassword(ReportXMLUtils.unPasswordString(lp));
				}
			}
		} else if ("Query".equals(tagName)) {
			String queryText = reader.getElementValue();

			if (queryText != null) {
				this.setQuery(queryText);
			}
			
			//判断参数是否为空
			Parameter[] ps = getParameters();
			if (ps != null && ps.length > 0){
				for (int i = 0; i < ps.length; i++) {
					Parameter p = ps[i];
					query = Utils.replaceAllString(query, new StringBuffer().append("[?").append(p.getName()).append("?]").toString(), new StringBuffer().append("[?").append(p.getName()).append("|").append(p.getValue()).append("?]").toString());
				}
			}
		} else if ("JDBCDatabase".equals(tagName)) {
			// A JDBCDatabase child is read entirely by the JDBCDatabaseConnection's own readXML.
			JDBCDatabaseConnection jdbcDatabase = new JDBCDatabaseConnection();

			reader.readXMLObject(jdbcDatabase);
			this.setDatabase(jdbcDatabase);
		}
	}

	/**
	 * 写到输出流中
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("Attributes");

		// share is written only when true, while maxMemRowCount is always written, even -1.
		if (share) {
			writer.attr("share", share);
		}
		writer.attr("maxMemRowCount", getMaxMemRowCount());
		writer.end();

		if (database != null) {
			DataXMLUtils.writeXMLConnection(writer, database);
		}

		writer.startTAG("Query").textNode(this.getQuery()).end();
	}

	/**
	 * 释放资源
	 * @throws Exception 错误
	 */
	public void release() throws Exception {
		// After the first call adapter is null, so a repeated call does nothing.
		if (adapter != null) {
			adapter.unRegister(this);
			adapter.tryDestroy();
			adapter = null;
		}
	}

	/**
	 * 转换成字符串
	 * @return 字符串
	 */
	public String toString() {
		return new StringBuffer().append(database).append("[Query:").append(this.getQuery()).append("]").toString();
	}

	/**
	 * 复制
	 * @return 复制的对象
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// Builds a fresh instance. The connection object is shared, while parameters and semantic
		// are cloned. share and the adapter are not carried over, so the copy starts unshared and
		// with no adapter.
		DBTableData dbTD = new DBTableData();

		dbTD.setDatabase(getDatabase());
		dbTD.parameters = ParameterHelper.cloneParameters(getParameters());
		if (this.getSemantic() != null) {
			dbTD.setSemantic((Semantic) this.getSemantic().clone());
		}
		dbTD.setQuery(getQuery());
		dbTD.setMaxMemRowCount(getMaxMemRowCount());
		return dbTD;
	}
	/**
	 * 释放资源
	 * @throws Throwable
	 */
	public void finalize() throws Throwable {
		super.finalize();
		release();
	}

	/**
	 * 是否相等
	 * @param anObj 另一个对象的引用
	 * @return 是否相等
	 */
	public boolean equals(Object anObj) {
		// share is not compared, so two instances that differ only in that flag are equal here.
		return (
			anObj instanceof DBTableData
				&& super.equals(anObj)
				&& ComparatorUtils.equals(query, ((DBTableData)anObj).query)
				&& ComparatorUtils.equals(database, ((DBTableData)anObj).database)
				&& maxMemRowCount == ((DBTableData)anObj).maxMemRowCount
		);
	}
}
