package com.fr.base.dav;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The XML documents that a remote designer and the server exchange (UTF-8): database connections,
 * table data, parameters, schemas, tables and file lists.
 */
public class DavXMLUtils {
    private static final String ENCODING = "UTF-8";

    private DavXMLUtils() {
    }

    private static XMLableReader createReader(InputStream in) throws Exception {
        if (in == null) {
            // A null stream gives a null reader; the readers then return null or an empty map.
            return null;
        }
        return XMLableReader.createXMLableReader(new InputStreamReader(in, ENCODING));
    }

    /**
     * Reads a document whose root is a Connection element (with a class attribute).
     */
    public static DatabaseConnection readXMLDatabaseConnection(InputStream in) throws Exception {
        XMLableReader reader = createReader(in);
        if (reader == null) {
            return null;
        }
        Connection conn = DataXMLUtils.readXMLConnection(reader);
        // Connections that are not database connections give null.
        return conn instanceof DatabaseConnection ? (DatabaseConnection) conn : null;
    }

    /**
     * Reads a document whose root (or its ConnectionMap) holds Item elements, each with a name
     * attribute and a Connection child, into a map of name to Connection (in document order).
     */
    public static Map readXMLDatabaseMapConnection(InputStream in) throws Exception {
        final Map map = new LinkedHashMap();
        XMLableReader reader = createReader(in);
        if (reader == null) {
            return map;
        }
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // the Items of <DatasourceManager><ConnectionMap>, as server_xml_read gives them
                if (r.isChildNode() && "ConnectionMap".equals(r.getTagName())) {
                    // Reads the ConnectionMap's children with this same reader, so Items both
                    // directly under the root and inside ConnectionMap are collected.
                    r.readXMLObject(this);
                }
                // Called for every node; readConnectionItem ignores anything but Item.
                readConnectionItem(r, map);
            }
        });
        return map;
    }

    /**
     * Reads one Item element (name attribute, Connection child) into the map.
     */
    static void readConnectionItem(XMLableReader reader, final Map map) {
        if (reader.isChildNode() && "Item".equals(reader.getTagName())) {
            // The name attribute belongs to the Item, so it is read before its children.
            final String name = reader.getAttr("name");
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Connection".equals(r.getTagName())) {
                        Connection conn = DataXMLUtils.readXMLConnection(r);
                        if (name != null && conn != null) {
                            // Items without a name or a readable Connection are skipped. A
                            // repeated name keeps its first place in the map but takes the later
                            // connection.
                            map.put(name, conn);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads a document whose root is a TableData element (with a class attribute).
     */
    public static TableData readXMLTableData(InputStream in) throws Exception {
        XMLableReader reader = createReader(in);
        if (reader == null) {
            return null;
        }
        Object o = ReportXMLUtils.readXMLable(reader);
        // Table data of any other type gives null.
        return o instanceof TableData ? (TableData) o : null;
    }

    public static void writeXMLFileTableData(EmbeddedTableData tableData, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        ReportXMLUtils.writeXMLable(writer, (XMLable) tableData, "TableData");
        writer.flush();
        writer.close();
    }

    public static void writeXMLFileParameters(Parameter[] parameters, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Null parameters are written as an empty list.
        ReportXMLUtils.writeParameters(writer, parameters == null ? new Parameter[0] : parameters);
        writer.flush();
        writer.close();
    }

    public static void writeXMLFileSchema(String[] schemas, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Schemas");
        for (int i = 0; schemas != null && i < schemas.length; i++) {
            writer.startTAG("Schema").textNode(schemas[i]).end();
        }
        // Closes the Schemas element; the other writers close their root element the same way.
        writer.end();
        writer.flush();
        writer.close();
    }

    public static void writeXMLFileSQLTable(TableProcedure[] tables, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("SQLTables");
        for (int i = 0; tables != null && i < tables.length; i++) {
            // Null entries are skipped. The schema and type attributes are left out when null, but
            // the name is always written.
            if (tables[i] != null) {
                writer.startTAG("Table");
                if (tables[i].getSchema() != null) {
                    writer.attr("schema", tables[i].getSchema());
                }
                writer.attr("name", tables[i].getName());
                if (tables[i].getType() != null) {
                    writer.attr("type", tables[i].getType());
                }
                writer.end();
            }
        }
        writer.end();
        writer.flush();
        writer.close();
    }

    public static void writeXMLFileNodes(FileNode[] nodes, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("FileNodes");
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            if (nodes[i] != null) {
                // Each node writes its own FileNode element inside FileNodes.
                nodes[i].writeXML(writer);
            }
        }
        writer.end();
        writer.flush();
        writer.close();
    }
}
