package com.fr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts Jetty on a free port with ReportServlet mapped as web.xml maps it, and sends the requests
 * a browser sends.
 */
public class ReportServletStartTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File webapp = new File("target/test-webapp");
        new File(webapp, "WEB-INF/reportlets").mkdirs();
        new File(webapp, "WEB-INF/resources").mkdirs();
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/WebReport");
        context.setResourceBase(webapp.getAbsolutePath());
        context.addServlet(ReportServlet.class, "/ReportServer").setInitOrder(0);
        server.setHandler(context);
        server.start();
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        base = "http://localhost:" + port + "/WebReport/ReportServer";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static String get(String query) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + query).openConnection();
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    @Test
    public void answersTheTestOperation() throws Exception {
        assertEquals("ReportServer installed successfully!", get("?op=test").trim());
    }

    @Test
    public void refusesAnUnknownOperation() throws Exception {
        assertTrue(get("?op=nosuch").indexOf("Unresolvable Operation:nosuch") >= 0);
    }
}
