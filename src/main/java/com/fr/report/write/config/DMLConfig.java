package com.fr.report.write.config;

import com.fr.base.XMLable;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;

/**
 * 数据操作配置信息 整合更新，插入，删除为一体
 */
public interface DMLConfig extends XMLable {
    /**
     * Tag of the wrapping element that the update, insert and smart configs write, with the
     * concrete class name in a "class" attribute.
     */
    public static final String XML_TAG = "DMLConfig";
    
    /**
     * 获取表
     * @return 表
     */
    public Table getTable();
    
    /**
     * 设置表
     * @param table 表
     */
    public void setTable(Table table);
    
    /**
     * 返回字段个数
     * @return 字段个数
     */
    public int getColumnConfigCount();
    
    /**
     * 加入字段配置
     * @param cc 字段配置
     */
    public void addColumnConfig(ColumnConfig cc);
    
    /**
     * 返回第i个字段配置
     * @param i 位置
     * @return 字段配置
     */
    public ColumnConfig getColumnConfig(int i);
    
    /**
     * 清空字段配置
     */
    public void clearColumnConfig();
    
    /**
     * 获取模版数据操作
     * @param conn 数据库链接
     * @return 模版数据操作
     */
    public DML[] generateDML(Connection conn);
}
