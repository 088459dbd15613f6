package com.fr.web;

import com.fr.privilege.filter.FRSecurityFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Jetty with FRSecurityFilter in front of ReportServlet as web.xml registers them, over a webapp laid
 * out under the build folder; a client that keeps its session cookie.
 */
public class WebappServer {
    public static Server server;
    public static File webapp;
    public static String base;

    private String cookie;
    public int status;
    public String location;

    /** Lays out the webapp with the given files (path, text pairs) and starts Jetty. */
    public static void start(String name, String[] files) throws Exception {
        File build = new File(WebappServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        webapp = new File(build, name);
        System.setProperty("fr.home", new File(webapp, "home").getAbsolutePath());
        new File(webapp, "WEB-INF/reportlets").mkdirs();
        new File(webapp, "WEB-INF/resources").mkdirs();
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(webapp, files[i]);
            f.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(f);
            out.write(files[i + 1].getBytes("UTF-8"));
            out.close();
        }
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/WebReport");
        context.setResourceBase(webapp.getAbsolutePath());
        context.addFilter(FRSecurityFilter.class, "/ReportServer", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(ReportServlet.class, "/ReportServer").setInitOrder(0);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/WebReport/ReportServer";
    }

    public static void stop() throws Exception {
        server.stop();
    }

    public String send(String query, String body) throws Exception {
        return new String(sendBytes(query, body == null ? null : body.getBytes("UTF-8"),
                "application/x-www-form-urlencoded"), "UTF-8");
    }

    /** GET with a query, or POST of the body (of the given content type) when it is not null. */
    public byte[] sendBytes(String query, byte[] body, String contentType) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + query).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setReadTimeout(30000);
        if (cookie != null) {
            con.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            con.getOutputStream().write(body);
        }
        status = con.getResponseCode();
        location = con.getHeaderField("Location");
        String set = con.getHeaderField("Set-Cookie");
        if (set != null) {
            cookie = set.split(";")[0];
        }
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
