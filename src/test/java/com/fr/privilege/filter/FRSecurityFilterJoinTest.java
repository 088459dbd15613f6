package com.fr.privilege.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.web.WebappServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With no privilege.xml the filter guards nothing: every request reaches the servlet.
 */
public class FRSecurityFilterJoinTest {

    @BeforeClass
    public static void start() throws Exception {
        // The webapp holds only a template, with no WEB-INF/resources/privilege.xml.
        WebappServer.start("webapp-join", new String[]{"WEB-INF/reportlets/a.cpt", WebappServer.template("open")});
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
    }

    @Test
    public void withoutPrivilegeXmlNothingIsGuarded() throws Exception {
        WebappServer b = new WebappServer();
        assertEquals("ReportServer installed successfully!", b.send("?op=test", null).trim());
        b.send("?reportlet=a.cpt", null);
        // The request is neither refused nor redirected to a login page.
        assertTrue(b.status != 403);
        assertNull(b.location);
        b.send("?op=fs", null);
        assertTrue(b.status != 403);
    }
}
