package com.fr.web;

import com.fr.privilege.filter.FRSecurityFilter;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateExporter;
import com.fr.report.web.EmailManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Jetty with FRSecurityFilter in front of ReportServlet as web.xml registers them, over a webapp laid
 * out under the build folder; a client that keeps its session cookie; a GreenMail SMTP server.
 */
public class WebappServer {
    /**
     * Static, so there is one Jetty per JVM at a time: every start() replaces server, context and
     * base.
     */
    public static Server server;
    public static ServletContextHandler context;
    public static File webapp;
    public static String base;

    /**
     * The name=value pair of the last Set-Cookie seen, sent back on every later request of this
     * client; null until one arrives.
     */
    private String cookie;
    public int status;
    public String location;

    /** Lays out the webapp with the given files (path, text pairs) and starts Jetty. */
    public static void start(String name, String[] files) throws Exception {
        layout(name, files);
        start();
    }

    /** Lays out the webapp (WEB-INF/reportlets, WEB-INF/resources, the files); fr.home is its "home". */
    public static File layout(String name, String[] files) throws Exception {
        // The folder above the test classes' location, so the webapp is laid out beside them in
        // the build output.
        File build = new File(WebappServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        webapp = new File(build, name);
        // Set before start(), so ReportServlet, loaded when the context starts, finds its home
        // inside this webapp.
        System.setProperty("fr.home", new File(webapp, "home").getAbsolutePath());
        new File(webapp, "WEB-INF/reportlets").mkdirs();
        new File(webapp, "WEB-INF/resources").mkdirs();
        // files holds path and text pairs; an odd length throws ArrayIndexOutOfBoundsException at
        // the last path. Existing files are overwritten.
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(webapp, files[i]);
            f.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(f);
            out.write(files[i + 1].getBytes("UTF-8"));
            out.close();
        }
        return webapp;
    }

    /** Starts Jetty over the laid out webapp. */
    public static void start() throws Exception {
        // Port 0: the OS picks a free port, which is read back into base once the server has
        // started.
        server = new Server(0);
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/WebReport");
        context.setResourceBase(webapp.getAbsolutePath());
        // Only REQUEST dispatches pass the filter, on the same path as the servlet, so forwards
        // and includes skip it.
        context.addFilter(FRSecurityFilter.class, "/ReportServer", EnumSet.of(DispatcherType.REQUEST));
        // Init order 0 loads the servlet when the context starts, not at the first request.
        context.addServlet(ReportServlet.class, "/ReportServer").setInitOrder(0);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/WebReport/ReportServer";
    }

    public static void stop() throws Exception {
        server.stop();
    }

    /** Writes the book with TemplateExporter to WEB-INF/reportlets/path. */
    public static void write(String path, WorkBook wb) throws Exception {
        File f = new File(webapp, "WEB-INF/reportlets/" + path);
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        new TemplateExporter().export(out, wb);
        out.close();
    }

    /** A book of the sheet, with new report settings. */
    public static WorkBook book(WorkSheet sheet) {
        WorkBook wb = new WorkBook();
        sheet.setReportSettings(new ReportSettings());
        wb.addReport(sheet);
        return wb;
    }

    /** A one-cell template holding the text. */
    public static String template(String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook><Report class=\"com.fr.report.WorkSheet\" name=\"S\">"
                + "<CellElementList><C c=\"0\" r=\"0\"><O>" + text + "</O></C></CellElementList></Report></WorkBook>";
    }

    /** The text of a plain GET, without cookie. */
    public static String get(String query) throws Exception {
        return new String(read((HttpURLConnection) new URL(base + query).openConnection()), "UTF-8");
    }

    /** The body of the answer (the error stream from status 400 on). */
    public static byte[] read(HttpURLConnection con) throws Exception {
        // At 400 and above getInputStream throws and the body is in the error stream. That stream
        // may be null, which reads as an empty body.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A started GreenMail SMTP server on a free port of the host, with one user. */
    public static GreenMail mailServer(String host, String email, String login, String password) throws Exception {
        // A free port is found by binding port 0 and closing the socket, so GreenMail can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        GreenMail greenMail = new GreenMail(new ServerSetup(port, host, ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser(email, login, password);
        greenMail.start();
        return greenMail;
    }

    /** Web settings that mail through the GreenMail server as the user (password "secret"). */
    public static ReportWebAttr mailSettings(GreenMail greenMail, String user) {
        ReportWebAttr webAttr = new ReportWebAttr();
        EmailManager mail = new EmailManager();
        mail.setMailHost("localhost:" + greenMail.getSmtp().getPort());
        mail.setUser(user);
        // This matches a server only if its user was set up with the password "secret", as
        // mailServer is called in the tests.
        mail.setPassword("secret");
        webAttr.setEmailManager(mail);
        return webAttr;
    }

    /**
     * A null body sends a GET; otherwise the text is POSTed as a urlencoded form.
     */
    public String send(String query, String body) throws Exception {
        return new String(sendBytes(query, body == null ? null : body.getBytes("UTF-8"),
                "application/x-www-form-urlencoded"), "UTF-8");
    }

    /** GET with a query, or POST of the body (of the given content type) when it is not null. */
    public byte[] sendBytes(String query, byte[] body, String contentType) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + query).openConnection();
        // Redirects are not followed, so status and location describe the redirect itself.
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
        // Asking for the code sends the request, so the cookie and body must be set before this
        // line.
        status = con.getResponseCode();
        location = con.getHeaderField("Location");
        String set = con.getHeaderField("Set-Cookie");
        if (set != null) {
            // Keeps only the pair before the first ";" and drops attributes such as Path.
            cookie = set.split(";")[0];
        }
        return read(con);
    }

    /** The value of a session attribute of this client's session, read on the server. */
    public Object sessionAttribute(String name) {
        // The cookie looks like JSESSIONID=id.node0. The session handler wants the id without the
        // ".node0" part, for example "abc123.node0" becomes "abc123". This throws
        // NullPointerException if no cookie has been set yet.
        String id = cookie.substring(cookie.indexOf('=') + 1);
        return context.getSessionHandler().getSession(id.indexOf('.') > 0 ? id.substring(0, id.indexOf('.')) : id).getAttribute(name);
    }
}
