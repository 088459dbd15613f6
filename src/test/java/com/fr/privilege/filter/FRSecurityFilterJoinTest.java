package com.fr.privilege.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With no privilege.xml the filter guards nothing: every request reaches the servlet.
 */
public class FRSecurityFilterJoinTest {

    @BeforeClass
    public static void start() throws Exception {
        Browser.start("webapp-join", new String[]{"WEB-INF/reportlets/a.cpt", Browser.template("open")});
    }

    @AfterClass
    public static void stop() throws Exception {
        Browser.server.stop();
    }

    @Test
    public void withoutPrivilegeXmlNothingIsGuarded() throws Exception {
        Browser b = new Browser();
        assertEquals("ReportServer installed successfully!", b.send("?op=test", null).trim());
        b.send("?reportlet=a.cpt", null);
        assertTrue(b.status != 403);
        assertNull(b.location);
        b.send("?op=fs", null);
        assertTrue(b.status != 403);
    }
}
