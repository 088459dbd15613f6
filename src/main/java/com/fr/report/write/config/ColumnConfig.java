/*
 * Describes one column in a write operation: its name, the value to write, whether it is part of
 * the key, and a skip-unmodified flag. It reads and writes itself as a ColumnConfig XML element.
 * The value may be a plain object, a ColumnRow, a Parameter or a SKIP wrapper. The DML
 * configurations use the key flag to build WHERE clauses and handle SKIP values specially.
 */
package com.fr.report.write.config;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.Serializable;

/**
 * 字段配置信息
 */

public class ColumnConfig implements XMLable {
	public static final String XML_TAG = "ColumnConfig";
	
    /**
     * Marks a value as unchanged while still carrying it. Key conditions and plain inserts unwrap
     * currentValue, while updates and the combined insert/update config leave such columns out.
     */
    public static class SKIP implements Serializable, Cloneable{
        /**
         * 当前值
         */
        public Object currentValue;
        
        public SKIP(Object currentValue) {
            this.currentValue = currentValue;
        }
    }
    
    private String name;
    private Object value; 
    private boolean isKey;
    private boolean skipUnmodified;
    
    /**
     * 构造函数
     */
    public ColumnConfig() {
    	
    }
    
    /**
     * 构造函数
     * @param name 列名
     * @param value 值
     * @param isKey 是否为键
     * @param skipUnmodified 是否跳过未修改的值
     */
    public ColumnConfig(String name, Object value, boolean isKey, boolean skipUnmodified) {
        this.name = name;
        this.value = value;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    /**
     * 返回字段名
     * @return 列名
     */
    public String getColumnName() {
        return name;
    }
 
    /**
     * 设置列名
     * @param name
     */
    public void setColumnName(String name){
    	this.name = name;
    }
    
    /**
     * 返回列值
     * @return 列值
     */
    public Object getColumnValue() {
        return value;
    }
    
   /**
    * 设置列值
    * @param value 列值
    */
    public void setColumnValue(Object value){
    	this.value = value;
    }

    /**
     * 判断是否为键
     * @return 是否
     */
    public boolean isKey() {
        return isKey;
    }
    
    /**
     * 设置键
     * @param isKey 是键值
     */
    public void setKey(boolean isKey){
    	this.isKey = isKey;
    }

    /**
    * 判断是否跳过未修改的值
    * @return 是否跳过
    */
    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }
    
    public void setSkipUnmodified(boolean skipUnmodified){
    	this.skipUnmodified = skipUnmodified;
    }

    /**
     * 信息
     * @return 字符串信息
     */
    public String toString() {
        return new StringBuffer().append(isKey ? "* " : "")
                                 .append(name)
                                 .append(":")
                                 .append(value)
                                 .toString();
    }
    
    /**
     * 读取xml
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader){
    	// Attributes that are not present keep their current field values.
    	if (reader.isAttr()) {
    		String tag = null;
    		
    		if ((tag = reader.getAttr("name")) != null) {
                name = tag;
            }
    		
    		if ((tag = reader.getAttr("isKey")) != null) {
    			// Boolean.valueOf yields true only for "true", ignoring case, so any other text
    			// sets false.
    			isKey = Boolean.valueOf(tag).booleanValue();
            }
    		
    		if ((tag = reader.getAttr("skipUnmodified")) != null) {
    			skipUnmodified = Boolean.valueOf(tag).booleanValue();
            }
    		
        }
    	
    	if (reader.isChildNode()) {
            String tag = reader.getTagName();

            // A child with an unrecognised tag still replaces the value, setting it to the empty
            // string.
            Object value = "";
            if ("ColumnRow".endsWith(tag)){
            	int col,row;
            	// A missing column or row attribute defaults to 0, and non-numeric text makes
            	// Integer.parseInt throw NumberFormatException.
            	col= row = 0;
            	
            	if ((tag = reader.getAttr("column")) != null) {
            		col = Integer.parseInt(tag);
                }
            	if ((tag = reader.getAttr("row")) != null) {
            		row = Integer.parseInt(tag);
                }
            	value = ColumnRow.valueOf(col,row);
            }else if ("Parameter".equals(tag)){
            	value = ReportXMLUtils.readParameter(reader);
            }else if ("Object".equals(tag) || "O".equals(tag)) {
                value = ReportXMLUtils.readObject(reader);
            }
            
            setColumnValue(value);
        }
    }
    
    /**
     * 写xml
     * @param writer xml写入器
     */
    public void writeXML(XMLPrintWriter writer){
        // The name and both flags are always written as attributes. The value is then written as a
        // ColumnRow, a Parameter or a generic object child, matching the branches readXML handles.
        writer.startTAG(XML_TAG).attr("name",name).attr("isKey",isKey).attr("skipUnmodified",skipUnmodified);
        
        if (value instanceof ColumnRow){
        	BaseXMLUtils.writeColumnRow(writer, (ColumnRow)value);
        }else if (value instanceof Parameter){
        	ReportXMLUtils.writeParameter(writer, (Parameter)value);
        }else{
        	ReportXMLUtils.writeObject(writer, value);
        }
        
        writer.end();
    }
    
    /**
     * Shallow copy: the clone shares the same value object, including any SKIP wrapper or
     * Parameter.
     */
    public Object clone()throws  CloneNotSupportedException{
    	ColumnConfig cc = (ColumnConfig)super.clone();
    	return cc;
    }
}
