/*
 * Builds a single DELETE statement for the table, with a WHERE clause that matches every key
 * column.
 */
package com.fr.report.write.config;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Where;

import java.sql.Connection;

/**
 * 删除编辑器组件的配置信息
 */

public class DeleteConfig extends AbstractDMLConfig{

    /**
     * Returns null when there is no table or no key column. Otherwise it returns one Delete using
     * the dialect chosen for the connection. Non-key columns have no effect: key id=5 with name=a
     * deletes the rows where id is 5.
     */
    public DML[] generateDML(Connection conn) {
         Where where = generateWhere(conn);

         if (where != null && table != null) {
             Dialect dialect = DialectFactory.generateDialect(conn);
             Delete delete = new Delete(table, dialect);                          
             delete.setWhere(where);

             return new Delete[]{delete};
         }

         return null;
    }
    
    /**
     * 从xml中读取配置信息
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader){
    	
    }

    /**
     * 存入到xml文件中
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer){
    	
    }
}
