/*
 * Builds an update-then-insert pair for the table: an Update keyed by the key columns that sets
 * the non-key columns, followed by an Insert of all columns. Both statements leave out columns
 * holding SKIP values. The update is dropped when there is no key or nothing is left to set,
 * leaving the insert alone.
 */
package com.fr.report.write.config;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;

import java.sql.Connection;

/**
 * 智能更新插入, 生成更新与插入两个操作
 */

public class IntelliDMLConfig extends AbstractDMLConfig{

	
    public DML[] generateDML(Connection conn){
    	// Returns null before touching the connection when there are no columns or no table.
    	if (getColumnConfigCount() == 0 || table == null) {
            return null;
        }

        Dialect dialect = DialectFactory.generateDialect(conn);

        Insert insert = new Insert(table, dialect); // 插入
        addColumn2DML(insert, conn);

        Where where = generateWhere(conn);

        if (where != null) {
            Update update = new Update(table, where, dialect); // 更新
            addColumn2DML(update, conn);

            // 非键都是skip时，没必要update
            if (!update.isEmptySet()) {
                // The update comes first in the array. For example, id(key)=1 with name=a gives an
                // UPDATE setting name where id is 1, then an INSERT of id and name.
                return new DML[] { update, insert };
            }
        }

        return new DML[] { insert };
    }
    
    /**
     * Key columns go only to the insert, and SKIP columns go to neither. With id(key)=1 and
     * name=SKIP(b), the insert gets only id and the update sets nothing.
     */
    private void addColumn2DML(DML dml, Connection conn) {
        Update update = null;
        Insert insert = null;

        if (dml instanceof Update) {
            update = (Update) dml;
        } else {
            insert = (Insert) dml;
        }

        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cc = getColumnConfig(i);

            if (update != null && cc.isKey()) {
                continue;
            }

            String column = cc.getColumnName();
            Object value = cc.getColumnValue();

            if (value instanceof ColumnConfig.SKIP) {
                continue;
            }

            int type = getColumnType(column, conn);

            if (insert != null) {
                insert.addColumn(column, type, value);
            } else {
                update.addColumn(column, type, value);
            }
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
        return new StringBuffer().append("update/insert into ")
                                 .append((table == null) ? "null" : table.
                                         toString())
                                 .append(" ")
                                 .append(super.toString())
                                 .toString();
    }
}
