package com.fr.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.base.dav.LocalEnv;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.pool.ConnectionPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 1: JDBC and c3p0 connections to an H2 database, the env's connection test, wrong settings
 * and the pool records.
 */
public class DatabaseConnectionTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the database, and the password it was created with, after its last
     * connection closes. Later calls then meet the same credentials.
     */
    private static final String URL = "jdbc:h2:mem:conntest;DB_CLOSE_DELAY=-1";

    private static JDBCDatabaseConnection jdbc(String url, String password) {
        return new JDBCDatabaseConnection("org.h2.Driver", url, "sa", password);
    }

    @Test
    public void jdbcConnectionIsRecordedUntilClosed() throws Exception {
        ConnectionPoolManager pm = ConnectionPoolManager.getConnectionPoolManager();
        // Counts are checked relative to this starting value, since other connections may already
        // be recorded.
        int before = pm.getRunningCount();
        Connection conn = jdbc(URL, "pw").createConnection();
        ResultSet rs = conn.createStatement().executeQuery("select 1+1");
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertEquals(before + 1, pm.getRunningCount());
        // The latest log entry must be this connection.
        assertTrue(pm.getLogs()[pm.getLogs().length - 1].toString().startsWith(URL + " [sa] opened at "));
        assertTrue(Arrays.asList(pm.getPoolManagerInfo()).toString(),
                Arrays.asList(pm.getPoolManagerInfo()).contains(URL + " [sa]: 1 in use, 1 opened"));
        conn.close();
        assertEquals(before, pm.getRunningCount());
        // Closing lowers "in use" but leaves the "opened" count as it was.
        assertTrue(Arrays.asList(pm.getPoolManagerInfo()).contains(URL + " [sa]: 0 in use, 1 opened"));
    }

    @Test
    public void envTestsConnectionsAndWrongSettingsFailFast() throws Exception {
        LocalEnv env = new LocalEnv();
        // Opening this connection first with "pw" fixes the password, and keeping it open holds
        // the database for the whole test.
        Connection keep = jdbc(URL, "pw").createConnection(); // creates the database with its password
        try {
            assertTrue(env.testConnection(jdbc(URL, "pw")));
            // Wrong settings must fail within the 10-second bound below instead of hanging.
            long start = System.currentTimeMillis();
            assertFalse(env.testConnection(jdbc(URL, "wrong")));
            // No driver accepts a jdbc:nodb URL.
            assertFalse(env.testConnection(jdbc("jdbc:nodb://localhost/x", "pw")));
            assertTrue(System.currentTimeMillis() - start < 10000);
            try {
                jdbc(URL, "wrong").testConnection();
                fail("wrong password accepted");
            } catch (SQLException e) {
                // The error message must name the password as the cause.
                assertTrue(e.getMessage(), e.getMessage().toLowerCase().indexOf("password") >= 0);
            }
            try {
                new JDBCDatabaseConnection("no.such.Driver", URL, "sa", "pw").createConnection();
                fail("unknown driver accepted");
            } catch (SQLException e) {
                assertEquals("JDBC Driver class not found: no.such.Driver", e.getMessage());
            }
        } finally {
            keep.close();
        }
    }

    @Test
    public void c3p0PoolOpensConnectionsAndSurvivesXml() throws Exception {
        C3P0Database c3p0 = new C3P0Database("org.h2.Driver", "jdbc:h2:mem:c3p0test;DB_CLOSE_DELAY=-1", "sa", "pw");
        // the datasource settings keep connections as Connection tags with their class
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The rest of the test uses the copy read back from XML, not the original.
        DataXMLUtils.writeXMLConnection(writer, c3p0);
        writer.flush();
        writer.close();
        com.fr.data.impl.Connection read = DataXMLUtils.readXMLConnection(XMLableReader.createXMLableReader(new StringReader(out.toString("UTF-8"))));
        assertTrue(read instanceof C3P0Database);
        DatabaseConnection db = (DatabaseConnection) read;

        assertTrue(new LocalEnv().testConnection(db));
        java.sql.Connection conn = db.createConnection();
        try {
            ResultSet rs = conn.createStatement().executeQuery("select 42");
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
            String pools = Arrays.asList(ConnectionPoolManager.getConnectionPoolManager().getPoolManagerInfo()).toString();
            // " 1 busy, " is the connection checked out just above.
            assertTrue(pools, pools.indexOf(" 1 busy, ") > 0);
        } finally {
            conn.close();
        }
        assertNotNull(((C3P0Database) db).getDataSource());

        // a pool on a URL no driver takes gives up after a few quick attempts (c3p0.properties)
        long start = System.currentTimeMillis();
        try {
            // An H2 driver with a jdbc:nodb URL gives a pool that can never acquire a connection.
            new C3P0Database("org.h2.Driver", "jdbc:nodb:x", "sa", "pw").testConnection();
            fail("wrong URL accepted");
        } catch (SQLException e) {
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
    }
}
