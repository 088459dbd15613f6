/*
 * Derives a delete configuration from any DMLConfig by keeping its table and only its key columns.
 */
package com.fr.report.write.config;

/**
 * DMLConfig的实用方法集合
 */

public class DMLConfigUtils {

	/**
	 * 构造函数私有化
	 */
	private DMLConfigUtils() {
	}

    /**
     * 将更新插入的配置，转成删除的配置
     */
    public static DeleteConfig updateInsert2Delete(DMLConfig config) {
    	
    	// A DeleteConfig is returned as is, not copied.
    	if (config instanceof DeleteConfig) {
            return (DeleteConfig) config;
        } else {
        	DeleteConfig dc = new DeleteConfig();
            dc.setTable(config.getTable());

            int count = config.getColumnConfigCount();
            for (int i = 0; i < count; i++) {
                ColumnConfig cc = config.getColumnConfig(i);

                if (cc.isKey()) {
                	// The same ColumnConfig objects and Table are shared with the source, so later
                	// changes to either show up in both.
                	dc.addColumnConfig(cc);
                }
            }

            return dc;
        }
    }

}
