package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The server's named database connections and named table data (datasource.xml). Names keep
 * the order in which they were added or read.
 * <pre>
 * &lt;DatasourceManager&gt;
 *   &lt;ConnectionMap&gt;&lt;Item name="..."&gt;&lt;Connection class="..."&gt;...&lt;/Connection&gt;&lt;/Item&gt;...&lt;/ConnectionMap&gt;
 *   &lt;TableDataMap&gt;&lt;Item name="..."&gt;&lt;TableData class="..."&gt;...&lt;/TableData&gt;&lt;/Item&gt;...&lt;/TableDataMap&gt;
 * &lt;/DatasourceManager&gt;
 * </pre>
 */
public class DatasourceManager extends XMLFileManager {
    /**
     * Insertion order is kept, so the file lists names in the order added or read. Putting an
     * existing name replaces its value but keeps its place.
     */
    private Map connectionMap = new LinkedHashMap();
    private Map tableDataMap = new LinkedHashMap();

    public DatasourceManager() {
    }

    /**
     * A null name gives null without looking in the map.
     */
    public Connection getConnection(String name) {
        return name == null ? null : (Connection) connectionMap.get(name);
    }

    /**
     * A null value is stored, but writeXML skips it, so that name is lost on the next save.
     */
    public void putConnection(String name, Connection connection) {
        connectionMap.put(name, connection);
    }

    public Connection removeConnection(String name) {
        return (Connection) connectionMap.remove(name);
    }

    /**
     * Iterates the live key set; changing the map during iteration, except through the iterator's
     * remove, throws ConcurrentModificationException.
     */
    public Iterator getConnectionNameIterator() {
        return connectionMap.keySet().iterator();
    }

    public void clearAllConnection() {
        connectionMap.clear();
    }

    public TableData getTableData(String name) {
        return name == null ? null : (TableData) tableDataMap.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDataMap.put(name, tableData);
    }

    public TableData removeTableData(String name) {
        return (TableData) tableDataMap.remove(name);
    }

    public Iterator getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("XMLVersion".equals(tag)) {
            readXMLVersion(reader);
        } else if ("ConnectionMap".equals(tag)) {
            // Cleared first, so the file's connections replace the ones put before reading.
            connectionMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Item".equals(r.getTagName())) {
                        // Read before entering the Item's children and captured as final for the
                        // inner reader.
                        final String name = r.getAttr("name");
                        r.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader cr) {
                                if (cr.isChildNode() && "Connection".equals(cr.getTagName())) {
                                    Connection conn = DataXMLUtils.readXMLConnection(cr);
                                    // An Item without a name, or whose connection cannot be read,
                                    // is skipped without a message.
                                    if (name != null && conn != null) {
                                        connectionMap.put(name, conn);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else if ("TableDataMap".equals(tag)) {
            // Cleared first, so the file's table data replace the ones put before reading.
            tableDataMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Item".equals(r.getTagName())) {
                        final String name = r.getAttr("name");
                        r.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader tr) {
                                if (tr.isChildNode() && "TableData".equals(tr.getTagName())) {
                                    Object td = ReportXMLUtils.readXMLable(tr);
                                    // Unlike connections, an unreadable or unnamed table data is
                                    // logged before being skipped.
                                    if (name != null && td instanceof TableData) {
                                        tableDataMap.put(name, td);
                                    } else {
                                        FRContext.getLogger().log(Level.WARNING,
                                                "Cannot read the table data \"" + name + "\".");
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        writer.startTAG("ConnectionMap");
        for (Iterator it = connectionMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // Null values are not written, so they vanish on the next read.
            if (entry.getValue() == null) {
                continue;
            }
            writer.startTAG("Item").attr("name", (String) entry.getKey());
            DataXMLUtils.writeXMLConnection(writer, (Connection) entry.getValue());
            writer.end();
        }
        writer.end();
        writer.startTAG("TableDataMap");
        for (Iterator it = tableDataMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == null) {
                continue;
            }
            writer.startTAG("Item").attr("name", (String) entry.getKey());
            // Written under the TableData tag, the one readXML looks for inside each Item.
            ReportXMLUtils.writeXMLable(writer, (XMLable) entry.getValue(), "TableData");
            writer.end();
        }
        writer.end();
        // Closes DatasourceManager. Both map tags are always written, even when empty.
        writer.end();
    }
}
