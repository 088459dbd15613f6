package com.fr.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.dav.DavXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.data.TableData;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: DBTableData on H2 with parameters, its cache modes, and table data kept in the XML of a
 * template.
 */
public class TableDataTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM, so every new
     * connection from conn() sees the table.
     */
    static final String URL = "jdbc:h2:mem:tdtest;DB_CLOSE_DELAY=-1";
    /**
     * Opened once to set up the table and closed after the last test.
     */
    private static Connection keep;

    @BeforeClass
    public static void createTable() throws Exception {
        // The temp file only reserves a name: it is deleted and a folder is made in its place.
        // fr.home points there, so the cache folder checked for spilled rows belongs to this run.
        File home = File.createTempFile("frhome", "");
        home.delete();
        home.mkdirs();
        System.setProperty("fr.home", home.getAbsolutePath());
        keep = conn().createConnection();
        keep.createStatement().execute("create table sale(region varchar(10), amount int)");
        // Ordered by amount the rows are north 1, west 3, east 5, west 7, east 9.
        keep.createStatement().execute("insert into sale values ('east',5),('west',7),('east',9),('north',1),('west',3)");
    }

    @AfterClass
    public static void drop() throws Exception {
        keep.close();
    }

    static JDBCDatabaseConnection conn() {
        return new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");
    }

    static String xml(XMLable xmlable) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        ReportXMLUtils.writeXMLable(writer, xmlable, "TableData");
        writer.flush();
        writer.close();
        return out.toString("UTF-8");
    }

    static List rows(TableData td) throws Exception {
        List rows = new ArrayList();
        // The loop stops on hasRow rather than getRowCount, so data read row by row is read only
        // as far as it goes.
        for (int r = 0; td.hasRow(r); r++) {
            List row = new ArrayList();
            for (int c = 0; c < td.getColumnCount(); c++) {
                row.add(td.getValueAt(r, c));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Every table data in these tests is the copy read back from its XML, with min defaulting to
     * 4. A maxMemRowCount of -1 keeps all rows in memory.
     */
    private static DBTableData readFromXml(String query, int maxMemRowCount, boolean share) throws Exception {
        DBTableData db = new DBTableData(conn(), query);
        db.setParameters(new Parameter[] { new Parameter("min", new Integer(4)) });
        db.setMaxMemRowCount(maxMemRowCount);
        db.setShare(share);
        return (DBTableData) DavXMLUtils.readXMLTableData(new ByteArrayInputStream(xml(db).getBytes("UTF-8")));
    }

    @Test
    public void dbTableDataFillsParametersAndReads() throws Exception {
        DBTableData td = readFromXml("select region, amount from sale where amount > [?min?] order by amount", -1, false);
        // The read-back query carries the default in its marker: [?min?] becomes [?min|4?]. amount
        // > 4 keeps 5, 7 and 9.
        assertEquals("select region, amount from sale where amount > [?min|4?] order by amount", td.getQuery());
        assertEquals(2, td.getColumnCount());
        assertEquals("REGION", td.getColumnName(0));
        assertEquals(3, td.getRowCount());
        assertEquals("[[east, 5], [west, 7], [east, 9]]", rows(td).toString());
        td.release();
        // a new value of the parameter is used by the next query
        td.getParameters()[0].setValue("6");
        // After release the query runs again with min given as the String "6", which leaves 7 and
        // 9.
        assertEquals("[[west, 7], [east, 9]]", rows(td).toString());
        td.release();
    }

    @Test
    public void cacheModesGiveTheSameRows() throws Exception {
        String sql = "select region, amount from sale order by amount";
        List expected = rows(readFromXml(sql, -1, false)); // in memory
        assertEquals(5, expected.size());
        DBTableData disk = readFromXml(sql, 2, false); // more rows than kept in memory: on disk
        assertEquals(expected, rows(disk));
        // the rows are spilled into a file of the cache folder
        assertTrue(Arrays.asList(FRContext.getCacheManager().getCacheDirectory().list()).toString().indexOf("fr_table") >= 0);
        assertEquals(5, disk.getRowCount());
        DBTableData shared = readFromXml(sql, -1, true); // through the cache manager
        assertEquals(expected, rows(shared));
        disk.release();
        shared.release();

        UnCacheAdapter uncached = new UnCacheAdapter(conn(), sql);
        assertEquals(5, uncached.getRowCount());
        // In amount order, row 3 is west 7 and row 4 is east 9. Going back to row 0 gives north 1.
        assertEquals("west", uncached.getValueAt(3, 0));
        assertEquals(new Integer(9), uncached.getValueAt(4, 1));
        assertEquals(new Integer(7), uncached.getValueAt(3, 1)); // the row before is still held
        assertEquals(new Integer(1), uncached.getValueAt(0, 1)); // earlier rows: the query runs again
        assertFalse(uncached.hasRow(5));
        uncached.tryDestroy();

        try {
            new DBTableData(conn(), "select nothing from nowhere").getRowCount();
            throw new AssertionError("a wrong query gives rows");
        } catch (com.fr.data.TableDataException e) {
            // The exception message names the SQL that failed.
            assertTrue(e.getMessage(), e.getMessage().indexOf("select nothing from nowhere") >= 0);
        }
    }

    @Test
    public void embeddedTableDataKeptInTemplate() throws Exception {
        DBTableData db = new DBTableData(conn(), "select region, amount from sale order by amount");
        // Only the first 2 rows are copied: north 1 and west 3. db can then be released because
        // the copies stay in embedded.
        EmbeddedTableData embedded = EmbeddedTableData.embedify(db, 2);
        db.release();
        embedded.addColumn("day", Date.class);
        // The new row gives a value for the new third column, and the two copied rows get null
        // there. 86400000 ms is one day after the epoch.
        embedded.addRow(Arrays.asList(new Object[] { null, new Integer(4), new Date(86400000L) }));

        WorkBook book = new WorkBook();
        book.putTableData("local", embedded);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TemplateExporter().export(out, book);
        ReportTemplate read = new TemplateImporter().generate(new ByteArrayInputStream(out.toByteArray()));
        EmbeddedTableData back = (EmbeddedTableData) read.getTableData("local");
        assertEquals(3, back.getColumnCount());
        // The name is compared upper-cased, so the case it comes back in does not matter.
        assertEquals("DAY", back.getColumnName(2).toUpperCase());
        assertEquals(Integer.class, back.getColumnClass(1));
        assertEquals("[[north, 1, null], [west, 3, null], [null, 4, " + new Date(86400000L) + "]]", rows(back).toString());
        assertEquals(embedded, back);
    }
}
