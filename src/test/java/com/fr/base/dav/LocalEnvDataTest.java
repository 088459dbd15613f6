package com.fr.base.dav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Job 7: the environment's data calls on an H2 database, with connection and table data in the
 * XML documents a remote designer sends.
 */
public class LocalEnvDataTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after connections close, so the
     * env's own connections see the tables made here.
     */
    private static final String URL = "jdbc:h2:mem:envtest;DB_CLOSE_DELAY=-1";

    /**
     * Serializes the connection or table data into the XML a remote designer sends. The flag picks
     * the connection writer.
     */
    private static ByteArrayInputStream xml(com.fr.base.XMLable obj, boolean connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        if (connection) {
            DataXMLUtils.writeXMLConnection(writer, (DatabaseConnection) obj);
        } else {
            ReportXMLUtils.writeXMLable(writer, obj, "TableData");
        }
        // Flush and close before the bytes are taken, so no buffered XML is missing.
        writer.flush();
        writer.close();
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static List names(TableProcedure[] tps) {
        List list = new ArrayList();
        for (int i = 0; i < tps.length; i++) {
            list.add(tps[i].getSchema() + "." + tps[i].getName() + ":" + tps[i].getType());
        }
        return list;
    }

    @Test
    public void dataCallsOnH2() throws Exception {
        JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");
        Connection conn = jdbc.createConnection();
        conn.createStatement().execute("create schema shop");
        conn.createStatement().execute("create table shop.item(id int, label varchar(20))");
        conn.createStatement().execute("create view shop.cheap as select id from shop.item where id < 3");
        // The alias makes a procedure with one result and two int parameters.
        conn.createStatement().execute("create alias twice for 'java.lang.Math.multiplyExact(int,int)'");
        conn.createStatement().execute("insert into shop.item values (1,'pen'),(2,'ink'),(3,'pad'),(4,'cap'),(5,'box')");
        LocalEnv env = new LocalEnv();
        try {
            DatabaseConnection dc = DavXMLUtils.readXMLDatabaseConnection(xml(jdbc, true));
            assertTrue(env.testConnection(dc));
            List schemas = Arrays.asList(env.getTableSchema(dc));
            assertTrue(schemas.toString(), schemas.contains("SHOP") && schemas.contains("PUBLIC"));

            // The lowercase filter still finds the table ITEM alone, not the view.
            assertEquals("[SHOP.ITEM:TABLE]", names(env.getSQLTablesProcedure(dc, "item")).toString());
            List all = names(env.getSQLTablesProcedure(dc, null));
            assertTrue(all.toString(), all.contains("SHOP.CHEAP:VIEW") && all.contains("PUBLIC.TWICE:PROCEDURE"));
            assertEquals("[item.ID:INTEGER, item.LABEL:CHARACTER VARYING]", names(env.getTableProcedure(dc, "item", null)).toString());
            // The entries are one for the result plus one per parameter, so length 3 minus 1 is 2.
            assertEquals(2, env.getTableProcedure(dc, null, "twice").length - 1); // the result and two parameters

            DBTableData db = new DBTableData(dc, "select id, label from shop.item where id > [?from?] order by id");
            db.setParameters(new Parameter[] { new Parameter("from", new Integer(0)) });
            TableData td = DavXMLUtils.readXMLTableData(xml(db, false));
            assertEquals("from", env.getTableDataParameters(td)[0].getName());
            assertEquals(Arrays.asList(new String[] { "ID", "LABEL" }), env.getTableColumnNames(td));

            Map pars = new HashMap();
            // "FROM" sets the parameter named "from" to 1, as the rows show. With id > 1 the rows
            // are ink, pad, cap, box, and the cap of 3 keeps ink, pad, cap.
            pars.put("FROM", "1");
            EmbeddedTableData preview = EmbeddedTableData.embedify(env.previewTableData(td, pars, 3), 3);
            assertEquals(3, preview.getRowCount());
            assertEquals("ink", preview.getValueAt(0, 1));
            assertEquals("cap", preview.getValueAt(2, 1));
            assertEquals(new Integer(0), td.getParameters()[0].getValue()); // the given table data is not changed

            // Fills the column names from the query. The semantic name below then renames LABEL to
            // Item.
            env.setTableColumnNames(td);
            ((DBTableData) td).getSemantic().putSemanticName("LABEL", "Item");
            assertEquals(Arrays.asList(new String[] { "ID", "Item" }), env.getTableColumnNames(td));
            env.setTableColumnNames(td); // keeps the names given
            assertEquals("Item", td.getColumnName(1));
            td.release();
            TableData again = DavXMLUtils.readXMLTableData(xml((DBTableData) td, false)); // the names are kept in the XML
            assertEquals("Item", again.getColumnName(1));
            again.release();
        } finally {
            // Closing this connection leaves the database in place because of DB_CLOSE_DELAY=-1.
            conn.close();
        }
    }
}
