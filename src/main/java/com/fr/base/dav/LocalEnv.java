package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.base.core.project.ProjectConstants;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.Semantic;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.ReportTemplate;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.Parameter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The environment over a local folder (normally WEB-INF): templates under "reportlets", settings
 * files under "resources". Env paths are relative to the folder and use '/'. A LocalEnv without a
 * folder (path null) has no files: reads give null or false, writes fail.
 */
public class LocalEnv implements Env {
    private String path;

    public LocalEnv() {
    }

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The file at an env path, or null when the env has no folder. ".." parts are refused.
     */
    protected File envFile(String envPath) {
        // Without a folder every path gives null. Readers then answer null or false, and
        // writableFile throws.
        if (path == null) {
            return null;
        }
        if (envPath == null) {
            envPath = "";
        }
        String p = envPath.replace('\\', '/');
        // Backslashes become '/' before splitting, so "..", " .. " and "a\..\b" are all refused.
        String[] parts = p.split("/");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                throw new IllegalArgumentException("Invalid path: " + envPath);
            }
        }
        // Leading slashes are removed so the path stays under the folder: "/a" gives <folder>/a.
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        // An empty or null path gives the folder itself.
        return p.length() == 0 ? new File(path) : new File(path, p);
    }

    private File templateFile(String fileName) {
        // "sub/a.cpt" gives <folder>/reportlets/sub/a.cpt.
        return envFile(ProjectConstants.Reportlets_Name + "/" + fileName);
    }

    private File resourceFile(String fileName) {
        return envFile(ProjectConstants.Resources_Name + "/" + fileName);
    }

    private File writableFile(File file, String name) throws IOException {
        if (file == null) {
            throw new IOException("The environment has no folder to write " + name + " to.");
        }
        File parent = file.getParentFile();
        // Missing parent folders are created; a failure throws instead of writing.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        return file;
    }

    public boolean isTemplateExist(String fileName) throws Exception {
        if (fileName == null) {
            return false;
        }
        File f = templateFile(fileName);
        return f != null && f.isFile();
    }

    public ReportTemplate readTemplate(String fileName) throws Exception {
        if (fileName == null) {
            // A null name gives null, but a missing template throws, unlike readResource, which
            // gives null.
            return null;
        }
        File f = templateFile(fileName);
        if (f == null || !f.isFile()) {
            throw new IOException("Template not found: " + fileName);
        }
        InputStream in = new FileInputStream(f);
        try {
            return new TemplateImporter().generate(in);
        } finally {
            in.close();
        }
    }

    public boolean writeTemplate(ReportTemplate tpl, String fileName) throws Exception {
        File f = writableFile(templateFile(fileName), fileName);
        // An existing template is replaced. Failures are thrown; the result is always true.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
        try {
            new TemplateExporter().export(out, tpl);
        } finally {
            out.close();
        }
        return true;
    }

    public InputStream readResource(String fileName) throws Exception {
        File f = resourceFile(fileName);
        if (f == null || !f.isFile()) {
            return null;
        }
        // The caller must close the stream.
        return new FileInputStream(f);
    }

    public boolean writeResource(XMLFileManager xmlFileManager, String fileName) throws Exception {
        File f = writableFile(resourceFile(fileName), fileName);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
        try {
            xmlFileManager.writeOutputStreamXML(out);
        } finally {
            out.close();
        }
        return true;
    }

    public boolean createFolder(String path) throws Exception {
        File f = envFile(path);
        if (f == null) {
            return false;
        }
        // Also true when the folder already exists. False when a file is there or the folders
        // cannot be made.
        return f.isDirectory() || f.mkdirs();
    }

    public boolean createFile(String path) throws Exception {
        File f = envFile(path);
        if (f == null) {
            return false;
        }
        if (f.exists()) {
            // An existing path gives true only when it is a file.
            return f.isFile();
        }
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // False if the file was created between the check above and here.
        return f.createNewFile();
    }

    /**
     * The files and folders directly in the folder, folders first, then by name. A plain file
     * gives itself (so that locking a file's path locks the file); a missing one, an empty array.
     */
    public FileNode[] listFile(String path) throws Exception {
        File dir = envFile(path);
        if (dir != null && dir.isFile()) {
            // The env path is kept as given, apart from the separators.
            FileNode node = new FileNode(path.replace('\\', '/'), false);
            node.setLength(dir.length());
            node.setLastModified(dir.lastModified());
            return new FileNode[]{node};
        }
        if (dir == null || !dir.isDirectory()) {
            return new FileNode[0];
        }
        File[] files = dir.listFiles();
        // listFiles gives null on an I/O error.
        if (files == null) {
            return new FileNode[0];
        }
        // A folder "B" and files "C.cpt" and "a.cpt" sort as B, a.cpt, C.cpt.
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                File f1 = (File) o1;
                File f2 = (File) o2;
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        String prefix = path == null ? "" : path.replace('\\', '/');
        // Trailing slashes are stripped, so "reportlets/" and "reportlets" both give
        // "reportlets/a.cpt". Leading slashes are kept.
        while (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            String envPath = prefix.length() == 0 ? files[i].getName() : prefix + "/" + files[i].getName();
            nodes[i] = new FileNode(envPath, files[i].isDirectory());
            // For folders, File.length is unspecified.
            nodes[i].setLength(files[i].length());
            nodes[i].setLastModified(files[i].lastModified());
        }
        return nodes;
    }

    public boolean fileExists(String path) throws Exception {
        File f = envFile(path);
        return f != null && f.exists();
    }

    public InputStream fileInputStream(String fileName) throws Exception {
        File f = envFile(fileName);
        // Folders and missing files give null. The caller closes the stream.
        if (f == null || !f.isFile()) {
            return null;
        }
        return new FileInputStream(f);
    }

    public boolean testConnection(DatabaseConnection dbcp) throws Exception {
        Connection conn = null;
        try {
            conn = dbcp.createConnection();
            return conn != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public List getTableColumnNames(TableData td) throws Exception {
        List names = new ArrayList();
        int count = td.getColumnCount();
        for (int i = 0; i < count; i++) {
            names.add(td.getColumnName(i));
        }
        return names;
    }

    /**
     * Gives every column of the table data an entry in its semantic (column name to the name shown),
     * the column's own name where it has none yet, so that the columns can be renamed there.
     */
    public void setTableColumnNames(TableData tabledata) throws Exception {
        if (!(tabledata instanceof AbstractTableData)) {
            return;
        }
        AbstractTableData td = (AbstractTableData) tabledata;
        Semantic old = td.getSemantic();
        // the column names without the semantic's renaming
        td.setSemantic(null);
        Semantic semantic = new Semantic();
        try {
            int count = td.getColumnCount();
            for (int i = 0; i < count; i++) {
                String column = td.getColumnName(i);
                // Keeps the name already shown for the column, if any.
                Object name = old == null ? null : old.getSemanticName(column, null);
                semantic.putSemanticName(column, name == null ? column : name.toString());
            }
        } finally {
            // The old semantic stays only when no column was read, e.g. zero columns or a failure
            // before the first one. Otherwise entries for columns no longer present are dropped.
            // With old {A→Amount, X→Other} and columns A and B, the result is {A→Amount, B→B}.
            td.setSemantic(semantic.size() > 0 ? semantic : old);
        }
    }

    /**
     * The schema names of the database.
     */
    public String[] getTableSchema(DatabaseConnection dc) throws Exception {
        Connection conn = dc.createConnection();
        try {
            ResultSet rs = conn.getMetaData().getSchemas();
            List list = new ArrayList();
            try {
                while (rs.next()) {
                    // Column 1 of getSchemas is the schema name. A database without schemas gives
                    // an empty array.
                    list.add(rs.getString(1));
                }
            } finally {
                rs.close();
            }
            return (String[]) list.toArray(new String[list.size()]);
        } finally {
            conn.close();
        }
    }

    /**
     * The tables, views and procedures (outside the system schemas) named tablename, case ignored;
     * all of them when tablename is empty.
     */
    public TableProcedure[] getSQLTablesProcedure(DatabaseConnection dc, String tablename) throws Exception {
        String[] types = new String[] { DBConstants.TYPE_TABLE, DBConstants.TYPE_VIEW, DBConstants.TYPE_PROCEDURE };
        List list = new ArrayList();
        for (int t = 0; t < types.length; t++) {
            TableProcedure[] found = DataUtils.getTables(dc, types[t], null, false);
            for (int i = 0; i < found.length; i++) {
                // The name is trimmed and case is ignored. A name found as both a table and a view
                // is listed once for each, tables first.
                if (tablename == null || tablename.trim().length() == 0
                        || tablename.trim().equalsIgnoreCase(found[i].getName())) {
                    list.add(found[i]);
                }
            }
        }
        return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
    }

    /**
     * The fields of the table (or, without a table name, the parameters of the procedure): one
     * TableProcedure each, schema = the table or procedure, name = the field, type = its SQL
     * type name. The name is looked up as given, then in upper and lower case.
     */
    public TableProcedure[] getTableProcedure(DatabaseConnection dc, String tableName, String procedureName) throws Exception {
        boolean table = tableName != null && tableName.trim().length() > 0;
        String name = table ? tableName.trim() : procedureName;
        List list = new ArrayList();
        if (name == null || name.trim().length() == 0) {
            return new TableProcedure[0];
        }
        name = name.trim();
        Connection conn = dc.createConnection();
        try {
            DatabaseMetaData md = conn.getMetaData();
            // Tried in turn until one gives rows, since databases may keep identifiers in upper or
            // lower case: "Orders", "ORDERS", "orders". The schema is not restricted, so the same
            // name in two schemas gives the fields of both.
            String[] names = new String[] { name, name.toUpperCase(), name.toLowerCase() };
            for (int i = 0; i < names.length && list.isEmpty(); i++) {
                ResultSet rs = table ? md.getColumns(null, null, names[i], "%") : md.getProcedureColumns(null, null, names[i], "%");
                try {
                    while (rs.next()) {
                        // The trimmed name as given is stored, not the case that matched.
                        list.add(new TableProcedure(name, rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME")));
                    }
                } finally {
                    rs.close();
                }
            }
        } finally {
            conn.close();
        }
        return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
    }

    /**
     * The parameters the table data declares, then those its query only marks ([?name?] or
     * [?name|default?], the default as the value), each name once.
     */
    public Parameter[] getTableDataParameters(TableData tableData) throws Exception {
        Parameter[] ps = tableData.getParameters();
        List list = new ArrayList();
        List names = new ArrayList();
        for (int i = 0; ps != null && i < ps.length; i++) {
            if (ps[i] != null) {
                list.add(ps[i]);
                names.add(ps[i].getName());
            }
        }
        String query = tableData instanceof DBTableData ? ((DBTableData) tableData).getQuery() : null;
        // Each search starts at the previous "?]". "a=[?x|1?] and b=[?y?]" gives x with "1" and y
        // with "". An unclosed "[?" ends the scan.
        for (int end = 0, start; query != null && (start = query.indexOf("[?", end)) >= 0;) {
            end = query.indexOf("?]", start + 2);
            if (end < 0) {
                break;
            }
            String mark = query.substring(start + 2, end);
            int bar = mark.indexOf('|');
            String name = (bar < 0 ? mark : mark.substring(0, bar)).trim();
            // Declared parameters win over marks with the same name; names are compared with case
            // kept. The default is not trimmed.
            if (name.length() > 0 && !names.contains(name)) {
                names.add(name);
                list.add(new Parameter(name, bar < 0 ? "" : mark.substring(bar + 1)));
            }
        }
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    /**
     * The columns and at most rowLimit rows (all when negative) of a copy of the table data whose
     * parameters take their values from the map (by name, case ignored).
     */
    public TableData previewTableData(TableData tableData, Map parameterMap, int rowLimit) throws Exception {
        // Parameter values are set on the clone, and it is the clone that is released below.
        TableData td = (TableData) tableData.clone();
        if (td instanceof DBTableData) {
            // the query's marks take values from the map too
            ((DBTableData) td).setParameters(getTableDataParameters(td));
        }
        Parameter[] ps = td.getParameters();
        for (int i = 0; ps != null && i < ps.length && parameterMap != null; i++) {
            for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Every entry is compared. When two keys differ only in case, the one iterated
                // last wins. A null key is compared as "null".
                if (ps[i] != null && ps[i].getName() != null && ps[i].getName().equalsIgnoreCase(String.valueOf(e.getKey()))) {
                    ps[i].setValue(e.getValue());
                }
            }
        }
        try {
            return EmbeddedTableData.embedify(td, rowLimit);
        } finally {
            // Released even when embedding fails.
            td.release();
        }
    }

    public Parameter[] getTemplateParameters(ReportTemplate rt) throws Exception {
        Parameter[] ps = rt.getParameters();
        return ps == null ? new Parameter[0] : ps;
    }

    public ReportTemplate executeTemplate(ReportTemplate tpl, Map parameterMap) throws Exception {
        return tpl.execute(parameterMap);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Path".equals(reader.getTagName())) {
            // A null value keeps the current path.
            String p = reader.getElementValue();
            if (p != null) {
                this.path = p;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Without a folder nothing is written, and reading back leaves the path null.
        if (path != null) {
            writer.startTAG("Path").textNode(path).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; both envs share the same path string.
        return super.clone();
    }

    public String toString() {
        return "LocalEnv[" + path + "]";
    }
}
