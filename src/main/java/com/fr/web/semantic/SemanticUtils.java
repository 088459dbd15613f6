/*
 * Fetches the datasource registered as "semantic" for callers that query it directly, and doubles
 * quotes in text placed into single-quoted SQL literals.
 */
package com.fr.web.semantic;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;

/**
 * 数据连接工具
 */
public class SemanticUtils {

    private static final String DatabaseName = "semantic";

    public static DatabaseConnection getDatabaseConnection() {
        Connection connection = FRContext.getDatasourceManager().getConnection(DatabaseName);
        // A connection of another type, or a null lookup result, gives null, which callers must
        // handle.
        if (connection instanceof DatabaseConnection) {
            return (DatabaseConnection) connection;
        }
        return null;
    }

    // 将单引号加倍, 使值可安全放入以单引号括起的SQL字面量
    public static String escapeSQLValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("'", "''");
    }
}
