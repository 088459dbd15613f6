/*
 * Builds one INSERT statement from the configured columns, writing SKIP values as their carried
 * value and leaving out empty ones.
 */
package com.fr.report.write.config;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Insert;
import com.fr.report.script.Primitive;

import java.sql.Connection;

/**
 * 数据库插入操作的配置信息类
 */

public class InsertConfig extends AbstractDMLConfig{


	public DML[] generateDML(Connection conn){
		int count = getColumnConfigCount();

		// No columns or no table gives null instead of a statement.
		if (count == 0 || table == null) {
			return null;
		}

		Dialect dialect = DialectFactory.generateDialect(conn);
		Insert insert = new Insert(table, dialect);

		for (int i = 0; i < count; i++) {
			ColumnConfig cc = getColumnConfig(i);
			Object value = cc.getColumnValue();

			// Unlike updates, an insert writes a skipped column's carried value.
			if (value instanceof ColumnConfig.SKIP) {
				value = ((ColumnConfig.SKIP) value).currentValue;
			}

			// 空字符串当做空
			if (value == null || 
					value == Primitive.NULL || 
						(value instanceof String && ((String) value).length() == 0)) {
				// Null, the script NULL and the empty string all omit the column, so the database
				// default applies. For example, id=1 with name="" inserts only id. If every value
				// is omitted, the Insert is still returned with no columns.
				continue;
			}

			String column = cc.getColumnName();
			insert.addColumn(column, getColumnType(column, conn), value);
		}

		return new Insert[] { insert };
	}
	
    /**
     * 从xml中读取配置信息
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader){
    	super.readXML(reader);
    }

    /**
     * 存入到xml文件中
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer){
    	// Wraps the shared table and column output in a DMLConfig element whose class attribute
    	// names the concrete type.
    	writer.startTAG(DMLConfig.XML_TAG).attr("class", getClass().getName());
    	
    	super.writeXML(writer);
    	writer.end();
    }
    
    /**
     * 获取信息
     * @return 信息
     */
    public String toString() {
    	return new StringBuffer().append("insert into ").append(
    			table.toString()).append(" ").append(super.toString()).toString();
    }
    
}
