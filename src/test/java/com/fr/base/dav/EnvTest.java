package com.fr.base.dav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.WorkBook;
import com.fr.web.WebappServer;
import com.fr.web.core.ServerEnv;

/**
 * Env file operations on a LocalEnv over a folder and on the ServerEnv that ReportServlet makes
 * over a web application, and the documents of DavXMLUtils.
 */
public class EnvTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localEnvCreatesListsReadsAndWrites() throws Exception {
        LocalEnv env = new LocalEnv(tmp.getRoot().getAbsolutePath());
        assertTrue(env.createFolder("reportlets/sub/deep"));
        assertTrue(env.createFile("reportlets/sub/b.txt"));
        // Template paths are relative to reportlets, so this writes reportlets/sub/a.cpt, which is
        // listed below.
        assertTrue(env.writeTemplate(new WorkBook(), "sub/a.cpt"));
        assertTrue(env.isTemplateExist("sub/a.cpt"));
        assertFalse(env.isTemplateExist("sub/none.cpt"));
        assertNotNull(env.readTemplate("sub/a.cpt"));
        assertTrue(env.fileExists("reportlets/sub/b.txt"));
        // A folder has no stream, so this gives null rather than throwing.
        assertNull(env.fileInputStream("reportlets/sub"));

        // folders first, then files by name, with env paths
        FileNode[] nodes = env.listFile("reportlets/sub");
        // The three nodes are the folder deep, then a.cpt, then b.txt.
        assertEquals(3, nodes.length);
        assertEquals("reportlets/sub/deep", nodes[0].getEnvPath());
        assertTrue(nodes[0].isDirectory());
        assertEquals("a.cpt", nodes[1].getName());
        assertEquals("reportlets/sub/b.txt", nodes[2].getEnvPath());
        // A missing folder lists as an empty array, not null.
        assertEquals(0, env.listFile("reportlets/missing").length);

        ConfigManager cm = new ConfigManager();
        cm.setServletMapping("Reports");
        assertTrue(env.writeResource(cm, "config.xml"));
        ConfigManager back = new ConfigManager();
        back.readInputStreamXML(env.readResource("config.xml"));
        assertEquals("Reports", back.getServletMapping());
        // A missing resource reads as null.
        assertNull(env.readResource("none.xml"));

        try {
            // A path that climbs out of the env root with ".." throws IllegalArgumentException.
            env.fileExists("reportlets/../../etc");
            fail("a path out of the env is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void davXMLUtilsWritesFileNodesAndReadsConnections() throws Exception {
        LocalEnv env = new LocalEnv(tmp.getRoot().getAbsolutePath());
        env.createFile("reportlets/x.cpt");
        env.createFolder("reportlets/f");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DavXMLUtils.writeXMLFileNodes(env.listFile("reportlets"), out);
        final List read = new ArrayList();
        // Only child FileNode tags are read. Any other tag in the document is passed over.
        XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray())).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && FileNode.XML_TAG.equals(reader.getTagName())) {
                    read.add(reader.readXMLObject(new FileNode()));
                }
            }
        });
        assertEquals(2, read.size());
        // FileNode equality compares the env path and the folder flag. The folder is listed first.
        assertEquals(new FileNode("reportlets/f", true), read.get(0));
        assertEquals(new FileNode("reportlets/x.cpt", false), read.get(1));

        out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        DataXMLUtils.writeXMLConnection(writer, new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:env", "sa", ""));
        // Flushed before the bytes are taken, so buffered XML is not lost.
        writer.flush();
        DatabaseConnection dc = DavXMLUtils.readXMLDatabaseConnection(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("jdbc:h2:mem:env", ((JDBCDatabaseConnection) dc).getURL());
    }

    @Test
    public void serverEnvReadsTheWebApplication() throws Exception {
        File webapp = tmp.newFolder("webapp");
        // Writes into the web application's WEB-INF, the folder that ServerEnv uses as its path.
        LocalEnv layout = new LocalEnv(new File(webapp, "WEB-INF").getAbsolutePath());
        layout.writeTemplate(new WorkBook(), "demo/a.cpt");
        ConfigManager cm = new ConfigManager();
        cm.setServerCharset("GBK");
        layout.writeResource(cm, "config.xml");

        // webapp is static and is read by start, so it must be set first.
        WebappServer.webapp = webapp;
        WebappServer.start();
        try {
            ServerEnv env = (ServerEnv) FRContext.getCurrentEnv();
            assertEquals(new File(webapp, "WEB-INF").getCanonicalFile(), new File(env.getPath()).getCanonicalFile());
            assertTrue(env.isTemplateExist("demo/a.cpt"));
            assertFalse(env.isTemplateExist("demo/b.cpt"));
            assertNotNull(env.readTemplate("demo/a.cpt"));
            assertNull(env.readResource("datasource.xml"));
            // The server's config comes from the WEB-INF/config.xml written above.
            assertEquals("GBK", FRContext.getConfigManager().getServerCharset());
            assertTrue(env.createFile("reportlets/demo/c.cpt"));
            assertTrue(new File(webapp, "WEB-INF/reportlets/demo/c.cpt").isFile());
            // The two files are the written a.cpt and the new c.cpt.
            assertEquals(2, env.listFile("reportlets/demo").length);
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            WebappServer.stop();
        }
    }
}
