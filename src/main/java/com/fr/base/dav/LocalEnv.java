package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.base.core.project.ProjectConstants;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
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
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
        if (path == null) {
            return null;
        }
        if (envPath == null) {
            envPath = "";
        }
        String p = envPath.replace('\\', '/');
        String[] parts = p.split("/");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                throw new IllegalArgumentException("Invalid path: " + envPath);
            }
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p.length() == 0 ? new File(path) : new File(path, p);
    }

    private File templateFile(String fileName) {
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
        return f.isDirectory() || f.mkdirs();
    }

    public boolean createFile(String path) throws Exception {
        File f = envFile(path);
        if (f == null) {
            return false;
        }
        if (f.exists()) {
            return f.isFile();
        }
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return f.createNewFile();
    }

    /**
     * The files and folders directly in the folder, folders first, then by name. A missing folder
     * or a plain file gives an empty array.
     */
    public FileNode[] listFile(String path) throws Exception {
        File dir = envFile(path);
        if (dir == null || !dir.isDirectory()) {
            return new FileNode[0];
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return new FileNode[0];
        }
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
        while (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            String envPath = prefix.length() == 0 ? files[i].getName() : prefix + "/" + files[i].getName();
            nodes[i] = new FileNode(envPath, files[i].isDirectory());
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

    public void setTableColumnNames(TableData tabledata) throws Exception {
        throw new UnsupportedOperationException("LocalEnv.setTableColumnNames");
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

    public TableProcedure[] getSQLTablesProcedure(DatabaseConnection dc, String tablename) throws Exception {
        throw new UnsupportedOperationException("LocalEnv.getSQLTablesProcedure");
    }

    public TableProcedure[] getTableProcedure(DatabaseConnection dc, String tableName, String procedureName) throws Exception {
        throw new UnsupportedOperationException("LocalEnv.getTableProcedure");
    }

    public Parameter[] getTableDataParameters(TableData tableData) throws Exception {
        Parameter[] ps = tableData.getParameters();
        return ps == null ? new Parameter[0] : ps;
    }

    public TableData previewTableData(TableData tableData, Map parameterMap, int rowLimit) throws Exception {
        throw new UnsupportedOperationException("LocalEnv.previewTableData");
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
            String p = reader.getElementValue();
            if (p != null) {
                this.path = p;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (path != null) {
            writer.startTAG("Path").textNode(path).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "LocalEnv[" + path + "]";
    }
}
