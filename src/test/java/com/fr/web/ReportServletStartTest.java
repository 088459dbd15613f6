package com.fr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fr.web.WebappServer.get;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts Jetty on a free port with ReportServlet mapped as web.xml maps it, and sends the requests
 * a browser sends.
 */
public class ReportServletStartTest {

    /**
     * One server for the whole class; fr.home is set into the laid out webapp before ReportServlet
     * starts.
     */
    @BeforeClass
    public static void start() throws Exception {
        WebappServer.start("test-webapp", new String[0]);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
    }

    @Test
    public void answersTheTestOperation() throws Exception {
        assertEquals("ReportServer installed successfully!", get("?op=test").trim());
    }

    @Test
    public void refusesAnUnknownOperation() throws Exception {
        // The refusal text is found in the body even at a status of 400 or more, which read()
        // takes from the error stream.
        assertTrue(get("?op=nosuch").indexOf("Unresolvable Operation:nosuch") >= 0);
    }
}
