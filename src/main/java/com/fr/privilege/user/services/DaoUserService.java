package com.fr.privilege.user.services;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.privilege.authority.Authority;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Users and roles read from database tables of a named server connection.
 * The table and column names come from the settings (checked to be plain identifiers);
 * the values are passed as parameters.
 */
public class DaoUserService implements UserService, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String databaseName;
    private UserConfig userConfig;
    private RoleConfig roleConfig;

    public DaoUserService() {
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public RoleConfig getRoleConfig() {
        return roleConfig;
    }

    public void setRoleConfig(RoleConfig roleConfig) {
        this.roleConfig = roleConfig;
    }

    /**
     * With no user table this throws instead of refusing the login. A null user name is refused. A
     * null password and a null column value both count as the empty string, so a stored null
     * password matches an empty or null given one.
     */
    public boolean checkPassword(String username, String password) throws Exception {
        if (userConfig == null) {
            throw new Exception("DaoUserService: no user table configured.");
        }
        if (username == null) {
            return false;
        }
        // One user name may have several rows; a match in any one of them is enough.
        List values = queryColumn(userConfig, username);
        String given = password == null ? "" : password;
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (given.equals(v == null ? "" : v.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a role table, or for a null name, the user has no roles, not an error.
     */
    public Authority[] getAuthorities(String username) throws Exception {
        if (roleConfig == null || username == null) {
            return new Authority[0];
        }
        return toAuthorities(queryColumn(roleConfig, username));
    }

    /**
     * The interface declares no checked exception here, so database and name errors are rethrown
     * unchecked.
     */
    public Authority[] listAuthorities(boolean isPerson) {
        try {
            List values;
            if (isPerson) {
                if (userConfig == null) {
                    return new Authority[0];
                }
                // Every name from the settings passes id() before it goes into the SQL; an illegal
                // name ends as a RuntimeException.
                values = query("SELECT DISTINCT " + id(userConfig.getUsernameColumn()) + " FROM "
                        + id(userConfig.getTableName()), null);
            } else {
                if (roleConfig == null) {
                    return new Authority[0];
                }
                values = query("SELECT DISTINCT " + id(roleConfig.getRoleColumn()) + " FROM "
                        + id(roleConfig.getTableName()), null);
            }
            return toAuthorities(values);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Null values are skipped and repeats dropped, as Authority.equals decides; the first
     * occurrence keeps its place.
     */
    private static Authority[] toAuthorities(List values) {
        List list = new ArrayList();
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (v != null) {
                Authority a = new Authority(v.toString());
                if (!list.contains(a)) {
                    list.add(a);
                }
            }
        }
        return (Authority[]) list.toArray(new Authority[list.size()]);
    }

    /**
     * The values of the table's own column (password or role) in the rows of the user.
     */
    private List queryColumn(TableConfig config, String username) throws Exception {
        // Only the user name is bound as a parameter. Table and column names are built into the
        // text and must pass id().
        return query("SELECT " + id(config.getColumn()) + " FROM " + id(config.getTableName())
                + " WHERE " + id(config.getUsernameColumn()) + " = ?", username);
    }

    /**
     * Runs a query with at most one parameter and returns the values of its first column.
     */
    private List query(String sql, String param) throws Exception {
        // The connection is looked up by name on every call. A missing name, or a connection that
        // is not a DatabaseConnection, fails before any SQL runs.
        Connection c = databaseName == null ? null : FRContext.getDatasourceManager().getConnection(databaseName);
        if (!(c instanceof DatabaseConnection)) {
            throw new Exception("DaoUserService: no database connection named \"" + databaseName + "\".");
        }
        // A connection is opened for each query and closed by the outer finally, also when the
        // query throws.
        java.sql.Connection con = ((DatabaseConnection) c).createConnection();
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            try {
                // With a null param nothing is bound, so callers pass null only for SQL without a
                // placeholder.
                if (param != null) {
                    ps.setString(1, param);
                }
                ResultSet rs = ps.executeQuery();
                List values = new ArrayList();
                while (rs.next()) {
                    // Only the first column is read; the value's type is whatever the driver
                    // returns.
                    values.add(rs.getObject(1));
                }
                rs.close();
                return values;
            } finally {
                // Closing the statement also closes its result set, so a failure inside the loop
                // leaves neither open.
                ps.close();
            }
        } finally {
            con.close();
        }
    }

    /**
     * A table or column name from the settings; only plain identifiers are accepted.
     */
    private static String id(String name) throws Exception {
        // Example: "USERS", "app.t_user" and "user$1" pass; "t user", "a.b.c", "1col", quoted
        // names and null are rejected. At most one schema prefix is allowed, and $ may not come
        // first.
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_$]*(\\.[A-Za-z_][A-Za-z0-9_$]*)?")) {
            throw new Exception("DaoUserService: illegal table or column name \"" + name + "\".");
        }
        return name;
    }

    /**
     * The database name comes from a database attribute or a Database child with a name attribute,
     * and whichever is read last wins. writeXML writes only the child form.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp = reader.getAttr("database");
            if (tmp != null) {
                this.databaseName = tmp;
            }
        }
        // Each config child replaces the previous one whole, so repeated tags keep the last.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (UserConfig.XML_TAG.equals(tagName)) {
                UserConfig uc = new UserConfig();
                reader.readXMLObject(uc);
                this.userConfig = uc;
            } else if (RoleConfig.XML_TAG.equals(tagName)) {
                RoleConfig rc = new RoleConfig();
                reader.readXMLObject(rc);
                this.roleConfig = rc;
            } else if ("Database".equals(tagName)) {
                String tmp = reader.getAttr("name");
                if (tmp != null) {
                    this.databaseName = tmp;
                }
            }
        }
    }

    /**
     * Only children are written; the caller opens and closes the service's own tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (databaseName != null) {
            writer.startTAG("Database").attr("name", databaseName).end();
        }
        if (userConfig != null) {
            userConfig.writeXML(writer);
        }
        if (roleConfig != null) {
            roleConfig.writeXML(writer);
        }
    }

    /**
     * The configs are copied so that editing the tables of a clone leaves this service unchanged.
     * databaseName is an immutable string and is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        DaoUserService cloned = (DaoUserService) super.clone();
        if (userConfig != null) {
            cloned.userConfig = (UserConfig) userConfig.clone();
        }
        if (roleConfig != null) {
            cloned.roleConfig = (RoleConfig) roleConfig.clone();
        }
        return cloned;
    }

    /**
     * A table of the settings: its name, the user name column and one more column, written as
     * the attributes table, username and the column's own attribute.
     */
    public abstract static class TableConfig implements XMLReadable, Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        /**
         * tag is the element name and columnAttr the attribute for the third column. Both are
         * fixed by the subclass and are not themselves saved.
         */
        private final String tag;
        private final String columnAttr;
        private String tableName;
        private String usernameColumn;
        private String column;

        /**
         * Package-private: only the subclasses in this file choose the tag and column attribute.
         */
        TableConfig(String tag, String columnAttr) {
            this.tag = tag;
            this.columnAttr = columnAttr;
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getUsernameColumn() {
            return usernameColumn;
        }

        public void setUsernameColumn(String usernameColumn) {
            this.usernameColumn = usernameColumn;
        }

        /**
         * Package-private; other code uses getPasswordColumn or getRoleColumn.
         */
        String getColumn() {
            return column;
        }

        void setColumn(String column) {
            this.column = column;
        }

        /**
         * Attributes that are absent keep the current values, and child nodes are ignored.
         */
        public void readXML(XMLableReader reader) {
            if (reader.isAttr()) {
                String tmp;
                if ((tmp = reader.getAttr("table")) != null) {
                    tableName = tmp;
                }
                if ((tmp = reader.getAttr("username")) != null) {
                    usernameColumn = tmp;
                }
                if ((tmp = reader.getAttr(columnAttr)) != null) {
                    column = tmp;
                }
            }
        }

        /**
         * Example: a RoleConfig with table ROLES, username UNAME and role RNAME writes <RoleConfig
         * table="ROLES" username="UNAME" role="RNAME"/>. Null fields are left out.
         */
        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG(tag);
            if (tableName != null) {
                writer.attr("table", tableName);
            }
            if (usernameColumn != null) {
                writer.attr("username", usernameColumn);
            }
            if (column != null) {
                writer.attr(columnAttr, column);
            }
            writer.end();
        }

        /**
         * A shallow copy is enough, since every field is a string.
         */
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * The user table: user name and password columns.
     */
    public static class UserConfig extends TableConfig {
        private static final long serialVersionUID = 1L;
        public static final String XML_TAG = "UserConfig";

        public UserConfig() {
            // The password column is saved under the attribute password.
            super(XML_TAG, "password");
        }

        public String getPasswordColumn() {
            return getColumn();
        }

        public void setPasswordColumn(String passwordColumn) {
            setColumn(passwordColumn);
        }
    }

    /**
     * The role table: user name and role columns, one row per role of a user.
     */
    public static class RoleConfig extends TableConfig {
        private static final long serialVersionUID = 1L;
        public static final String XML_TAG = "RoleConfig";

        public RoleConfig() {
            // The role column is saved under the attribute role. A user with no rows in this table
            // has no roles.
            super(XML_TAG, "role");
        }

        public String getRoleColumn() {
            return getColumn();
        }

        public void setRoleColumn(String roleColumn) {
            setColumn(roleColumn);
        }
    }
}
