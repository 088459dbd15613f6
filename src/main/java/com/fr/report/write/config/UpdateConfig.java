/*
 * Builds one UPDATE statement that sets every non-key, non-SKIP column for the rows matching the
 * key columns.
 */
package com.fr.report.write.config;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;

import java.sql.Connection;

/**
 * 数据库更新操作的配置信息类
 */

public class UpdateConfig extends AbstractDMLConfig {


    public DML[] generateDML(Connection conn) {
        Where where = generateWhere(conn);

        // Without a key column or a table there is nothing to target, so null is returned.
        if (where == null || table == null) {
            return null;
        }

        int count = getColumnConfigCount();

        if (count == 0) {
            return null;
        }

        Dialect dialect = DialectFactory.generateDialect(conn);
        Update update = new Update(table, where, dialect);

        for (int i = 0; i < count; i++) {
            ColumnConfig cc = getColumnConfig(i);

            // Key columns belong only in the WHERE clause and are never set.
            if (cc.isKey()) {
                continue;
            }

            String column = cc.getColumnName();
            Object value = cc.getColumnValue();

            // Skipped columns are left out entirely rather than written with their carried value.
            if (value instanceof ColumnConfig.SKIP) {
                continue;
            }

            update.addColumn(column, getColumnType(column, conn), value);
        }

        // When every non-key column is a SKIP, as with id(key)=1 and name=SKIP(a), the update has
        // nothing to set and null is returned.
        if (update.isEmptySet()) {
            return null;
        } else {
            return new Update[] { update };
        }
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
    	writer.startTAG(DMLConfig.XML_TAG).attr("class", getClass().getName());
    	
    	super.writeXML(writer);
    	writer.end();
    }
    
    /**
     * 获取信息
     * @return 信息
     */
    public String toString() {
    	return new StringBuffer().append("update ").append(table.toString()).append(" ").append(super.toString()).toString();
    }
}
