/*
 * Holds the target table and an ordered list of column settings that the insert, update, delete
 * and combined configurations build on, and turns the key columns into a WHERE clause. Subclasses
 * call generateWhere and getColumnType while building their statements. On first use,
 * getColumnType reads the table's column names and SQL types through the given connection and
 * caches them in this object. readXML is called once per child node, so the table and each column
 * setting arrive in separate calls.
 */
package com.fr.report.write.config;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.Mapper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDMLConfig implements DMLConfig {
    
    /**
     * 操作的表
     */
    protected Table table = null;
    private List columnConfigList = new ArrayList();
    
	/**
     * 添加要操作的字段与值
     * @param cc 字段配置信息
     */
    public void addColumnConfig(ColumnConfig cc) {
        columnConfigList.add(cc);
    }

    /**
     * 清空
     */
    public void clearColumnConfig() {
        columnConfigList.clear();
    }

    /**
     * 返回第i个字段配置信息
     * @param i 位置
     * @return 字段配置信息
     */
    public ColumnConfig getColumnConfig(int i) {
        if (i < 0 || i >= getColumnConfigCount()) {
            return null;
        }

        return (ColumnConfig) columnConfigList.get(i);
    }

    /**
     * 返回字段个数
     * @return 个数
     */
    public int getColumnConfigCount() {
        return columnConfigList.size();
    }
    
    /**
     * 获取表
     * @return 表
     */
    public Table getTable(){
    	return table;
    }

    /**
     * 设置表
     * @param table 表
     */
    public void setTable(Table table){
    	this.table = table;
    }
    
    /**
     * 从xml中读取配置信息
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader){
        if (!reader.isChildNode()) {
            return;
        }

        String tag = reader.getTagName();

        if ("Table".equals(tag)) {
            // 数据库名
            String schema = null;

            // Both attributes are optional, and a missing schema stays null. For example, name="T"
            // alone gives new Table(null, "T").
            if ((tag = reader.getAttr("schema")) != null) {
                schema = tag;
            }

            // 表名
            String name = null;

            if ((tag = reader.getAttr("name")) != null) {
                name = tag;
            }

            // 构造表对象
            if (name != null) {
                // Without a name attribute the tag is ignored and any table already set is kept.
                setTable(new Table(schema, name));
            }
        } else if ("ColumnConfig".equals(tag)) {
        	// Each ColumnConfig tag appends one more entry, and reading never clears the list, so
        	// reading into a filled object adds to it.
        	ColumnConfig cc = new ColumnConfig();
        	reader.readXMLObject(cc);
        	addColumnConfig(cc);
        }
    }

    /**
     * 存入到xml文件中
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {

        // 表名 
        if (table != null) {
        	writer.startTAG("Table");
        	
        	if (table.getSchema() != null) {
        		writer.attr("schema", table.getSchema());
        	}
        	if (table.getName() != null) {
        		writer.attr("name", table.getName());
        	}
        	
        	writer.end();
        }
        
        for (int i = 0; i < getColumnConfigCount(); i++) {
        	getColumnConfig(i).writeXML(writer);
        }
        
    }

    /**
     * Returns null when no column is marked as key. That makes Delete and Update return null and
     * the combined config insert only. A key holding a SKIP is matched on its carried value, so
     * key id holding SKIP(7) gives a condition on id with value 7.
     */
    protected Where generateWhere(Connection conn) {
        Where where = null;

        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cc = getColumnConfig(i);

            if (cc.isKey()) {
                if (where == null) {
                    where = new Where();
                }

                String column = cc.getColumnName();
                int type = getColumnType(column, conn);
                Object value = cc.getColumnValue();

                if (value instanceof ColumnConfig.SKIP) {
                    value = ((ColumnConfig.SKIP) value).currentValue;
                }

                where.addColumn(column, type, 0, value);
            }
        }

        return where;
    }

    /**
     * Looks the column up by exact name in the cached metadata and returns 0 when it is absent or
     * the metadata could not be read.
     */
    protected int getColumnType(String column, Connection conn) {
        checkColumnTypes(conn);

        for (int j = 0; j < colNames.length; j++) {
            if (ComparatorUtils.equals(colNames[j], column)) {
                return colTypes[j];
            }
        }

        return 0;
    }

    private void checkColumnTypes(Connection conn) {
        // The arrays are filled once per object and setTable does not refresh them. On failure
        // they become empty, so every later lookup returns 0 without querying again.
        if (colNames == null || colTypes == null) {
            String sql = DataUtils.createSelectSQL(table);

            try {
                Object[] nameOrType = DBUtils.checkInColumn(conn, sql);

                colNames = (String[]) nameOrType[0];
                colTypes = (int[]) nameOrType[1];
            } catch (Exception x) {
                FRContext.getLogger().warning(x.getMessage());
                colNames = new String[0];
                colTypes = new int[0];
            }
        }
    }
    
    public String toString(){
        StringBuffer sb = new StringBuffer();

        // Gives an empty string when there are no columns. Otherwise, for columns id=1 and name=a,
        // it yields "(id, name) values(1, a)".
        if (getColumnConfigCount() > 0) {
            sb.append("(").append(BaseCoreUtils.join(BaseCoreUtils.map(columnConfigList, toName), ", ")).append(
                ")");
            sb.append(" values").append("(").append(BaseCoreUtils.join(BaseCoreUtils.map(columnConfigList, toValue), ", "))
              .append(")");
        }

        return sb.toString();
    }
    
    private String[] colNames = null;
    private int[] colTypes = null;
    private static Mapper toName = new Mapper() {
        public Object map(int idx, Object ele, List source) {
            return ((ColumnConfig) ele).getColumnName();
        }
    };

    private static Mapper toValue = new Mapper() {
        public Object map(int idx, Object ele, List source) {
            return ((ColumnConfig) ele).getColumnValue();
        }
    };
    
    /**
     * The copy's table and column list can be changed on their own, because the table is rebuilt
     * from schema and name and each ColumnConfig is cloned. The cached column names and types are
     * carried over by the shallow super.clone.
     */
    public Object clone()throws  CloneNotSupportedException{
    	AbstractDMLConfig abstractDMLConfig = (AbstractDMLConfig)super.clone();
    	 if (table != null) {
    		 abstractDMLConfig.table = new Table(table.getSchema(), table.getName());
    	 }
    	 abstractDMLConfig.columnConfigList = new ArrayList();
    	 if (getColumnConfigCount() > 0) {
    		 for (int i = 0; i < getColumnConfigCount(); i++) {
    			 abstractDMLConfig.addColumnConfig((ColumnConfig)getColumnConfig(i).clone());
    		 }
    	 }
    	 return abstractDMLConfig;
    }
}
