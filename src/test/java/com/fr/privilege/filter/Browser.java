package com.fr.privilege.filter;

import com.fr.web.ReportServlet;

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
 * Jetty with FRSecurityFilter in front of ReportServlet as web.xml registers them, and a browser
 * that keeps its session cookie.
 */
class Browser {
    static Server server;
    static ServletContextHandler context;
    static String base;

    String cookie;
    int status;
    String location;

    /** Lays out a webapp under the build folder with the given resources files, and starts Jetty. */
    static File start(String name, String[] files) throws Exception {
        File build = new File(Browser.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File webapp = new File(build, name);
        System.setProperty("fr.home", new File(webapp, "home").getAbsolutePath());
        new File(webapp, "WEB-INF/reportlets/dir").mkdirs();
        new File(webapp, "WEB-INF/resources").mkdirs();
        for (int i = 0; i < files.length; i += 2) {
            OutputStream out = new FileOutputStream(new File(webapp, files[i]));
            out.write(files[i + 1].getBytes("UTF-8"));
            out.close();
        }
        server = new Server(0);
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/WebReport");
        context.setResourceBase(webapp.getAbsolutePath());
        context.addFilter(FRSecurityFilter.class, "/ReportServer", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(ReportServlet.class, "/ReportServer").setInitOrder(0);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/WebReport/ReportServer";
        return webapp;
    }

    static String template(String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook><Report class=\"com.fr.report.WorkSheet\" name=\"S\">"
                + "<CellElementList><C c=\"0\" r=\"0\"><O>" + text + "</O></C></CellElementList></Report></WorkBook>";
    }

    /** GET with a query, or POST of a url-encoded form body when body is not null. */
    String send(String query, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + query).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setReadTimeout(30000);
        if (cookie != null) {
            con.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.getOutputStream().write(body.getBytes("UTF-8"));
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
        return new String(out.toByteArray(), "UTF-8");
    }

    /** The value of a session attribute of this browser's session, read on the server. */
    Object sessionAttribute(String name) {
        String id = cookie.substring(cookie.indexOf('=') + 1);
        return context.getSessionHandler().getSession(id.indexOf('.') > 0 ? id.substring(0, id.indexOf('.')) : id).getAttribute(name);
    }
}
