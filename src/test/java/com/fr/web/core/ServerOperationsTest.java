package com.fr.web.core;

import static com.fr.web.WebappServer.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.parameter.CustomParameterUI;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.ui.ComboBox;
import com.fr.web.Processor;
import com.fr.web.WebappServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's settings, utility, console and registration requests, sent to Jetty.
 */
public class ServerOperationsTest {

    /**
     * The database lives until the JVM ends, and pool_info is checked against this exact URL.
     */
    private static final String DB = "jdbc:h2:mem:ops14;DB_CLOSE_DELAY=-1";

    private static String path = "/WebReport/ReportServer";
    /**
     * This connection is held open from setup until after the server stops.
     */
    private static Connection keep;

    /** A user's class for op=serverjs_. */
    public static class Echo implements Processor {
        public void dealWithOperation(HttpServletRequest req, HttpServletResponse res) throws Exception {
            res.getWriter().print("echo " + req.getParameter("word"));
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        File webapp = WebappServer.layout("ops14-webapp", new String[0]);
        // Removing any licence left from an earlier run makes the registration test start from an
        // unregistered trial.
        new File(webapp, "WEB-INF/resources/" + RegProcessor.LICENCE_NAME).delete();

        keep = DriverManager.getConnection(DB, "sa", "");
        keep.createStatement().execute("CREATE TABLE IF NOT EXISTS PEOPLE(NAME VARCHAR(20), AGE INT)");
        DatasourceManager dm = new DatasourceManager();
        JDBCDatabaseConnection conn = new JDBCDatabaseConnection("org.h2.Driver", DB, "sa", "");
        dm.putConnection("h2", conn);
        dm.putTableData("people", new DBTableData(conn, "SELECT * FROM PEOPLE"));
        OutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/resources/datasource.xml"));
        dm.writeOutputStreamXML(out);
        out.close();

        // a parameter pane with a combo box fed by a dictionary
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultCellElement(0, 0, "Body"));
        WorkBook wb = book(sheet);
        ReportParameterAttr attr = new ReportParameterAttr();
        attr.addParameter(new Parameter("city", "Rome"));
        attr.setShowWindow(true);
        attr.setDelayPlaying(true);
        WorkSheet pane = new WorkSheet();
        DefaultCellElement editor = new DefaultCellElement(1, 0);
        ComboBox combo = new ComboBox();
        combo.setWidgetName("city");
        combo.setDictionary(new CustomDictionary(new Object[] {"R", "P"}, new Object[] {"Rome", "Paris"}));
        editor.setWidget(combo);
        pane.addCellElement(editor);
        attr.setParameterUI(new CustomParameterUI(pane));
        wb.setReportParameterAttr(attr);
        WebappServer.write("combo.cpt", wb);
        // This gives utils_reportlets a subdirectory to list.
        WebappServer.write("sub/inner.cpt", book(new WorkSheet()));
        WebappServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
        keep.close();
    }

    /** Status, Set-Cookie header and body of a GET, or of a POST when body is given. */
    static String[] send(String query, String contentType, byte[] body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(WebappServer.base + query).openConnection();
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
        }
        String text = new String(WebappServer.read(con), "UTF-8");
        // Index 0 is the status, 1 the Set-Cookie header, 2 the body and 3 the content type.
        return new String[] {String.valueOf(con.getResponseCode()), con.getHeaderField("Set-Cookie"), text, con.getContentType()};
    }

    static String get(String query) throws Exception {
        return send(query, null, null)[2];
    }

    /** The first page of an embedded or named template, as the page's script asks for it. */
    static String firstPage(String query) throws Exception {
        String frame = get(query);
        Matcher m = Pattern.compile("sessionID=(\\w+)&__rtype__=page").matcher(frame);
        assertTrue(frame, m.find());
        get("?sessionID=" + m.group(1) + "&__rtype__=page");
        return get("?op=page_content&sessionID=" + m.group(1) + "&pn=1");
    }

    @Test
    public void serverSettings() throws Exception {
        String page = get("?op=server");
        assertTrue(page, page.indexOf(path + "?op=appserver") >= 0 && page.indexOf("op=server_xml_read") >= 0);
        assertTrue(page.indexOf("${") < 0);
        assertTrue(get("?op=server_config_read&resource=datasource.xml").indexOf("<Item name=\"people\"") >= 0);

        // the page sends back what server_xml_read gave, with a connection added
        String saved = get("?op=server_xml_read&resource=datasource.xml").replaceFirst("<ConnectionMap>",
                "<ConnectionMap><Item name=\"saved\"><Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<DatabaseAttr/><JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:saved\" user=\"sa\" password=\"\"/>"
                + "</Connection></Item>");
        // The body is form-urlencoded, so the XML is URL-encoded. The check below finds both
        // "saved" and "h2", so the file holds what was posted.
        send("", "application/x-www-form-urlencoded", ("op=server_xml_save&datasource=" + URLEncoder.encode(saved, "UTF-8")).getBytes("UTF-8"));
        String xml = get("?op=server_xml_read&resource=datasource.xml");
        assertTrue(xml, xml.indexOf("<Item name=\"saved\"") >= 0 && xml.indexOf("<Item name=\"h2\"") >= 0);

        Matcher m = Pattern.compile("sessionID=(\\w+)&__rtype__=page").matcher(get("?reportlet=combo.cpt"));
        assertTrue(m.find());
        String sessionID = m.group(1);
        assertTrue(get("?op=server_sessions_view").indexOf("\"sessionID\":\"" + sessionID + "\"") >= 0);
        get("?op=server_sessions_close&closeSessions=" + sessionID + ",nosuch");
        assertTrue(get("?op=server_sessions_view").indexOf(sessionID) < 0);
        // without cluster.xml the request of an unknown session is answered here
        assertEquals("SessionID: \"" + sessionID + "\" time out.", get("?op=page_totalpage&sessionID=" + sessionID));
    }

    @Test
    public void utilities() throws Exception {
        assertTrue(new JSONArray(get("?op=utils_availablefonts")).length() > 0);
        String reportlets = get("?op=utils_reportlets");
        // The "sub" directory comes first in the list, ahead of the template files.
        assertTrue(reportlets, reportlets.startsWith("{text:'sub',items:[{text:'inner.cpt',dir:'sub/inner.cpt'}]}"));
        assertTrue(reportlets, reportlets.indexOf("{text:'combo.cpt',dir:'combo.cpt'}") >= 0);
        assertEquals("[{\"text\":\"people\",\"value\":\"people\"}]", get("?op=utils_servertabledataname"));
        assertEquals("[{\"text\":\"NAME\",\"value\":\"NAME\"},{\"text\":\"AGE\",\"value\":\"AGE\"}]",
                get("?op=utils_servertabledatacolumn&name=people"));
        assertEquals("[]", get("?op=utils_servertabledatacolumn&name=nosuch"));

        // The class goes by its binary name, com.fr.web.core.ServerOperationsTest$Echo.
        assertEquals("echo hi", get("?op=serverjs_&class=" + Echo.class.getName() + "&word=hi"));
        // A class that is not a Processor gets an empty body.
        assertEquals("", get("?op=serverjs_&class=java.lang.String"));

        // the combo box of the parameter pane asks for its options by the URL the page gives it
        String sessionID = get("?op=getSessionID&reportlet=combo.cpt").trim();
        // The URL sits in HTML-escaped attributes, so the entities are undone before matching.
        String loading = get("?sessionID=" + sessionID + "&__rtype__=page").replaceAll("&quot;", "\"").replaceAll("&amp;", "&");
        Matcher url = Pattern.compile("\\?op=widget&ftype=parameter&location=(\\{[^}]*\\})&sessionID=" + sessionID).matcher(loading);
        assertTrue(loading, url.find());
        // the page holds the location escaped twice
        String location = URLEncoder.encode(url.group(1).replaceAll("\\\\", ""), "UTF-8");
        String options = get("?op=widget&ftype=parameter&location=" + location + "&sessionID=" + sessionID);
        assertTrue(options, options.indexOf("Rome") >= 0 && options.indexOf("Paris") >= 0);
        // op=combo answers with the same options as op=widget.
        assertEquals(options, get("?op=combo&ftype=parameter&location=" + location + "&sessionID=" + sessionID));
        assertEquals("[]", get("?op=tree_&sessionID=" + sessionID));

        assertTrue(get("?op=__env_resource__&resource=reportlets/combo.cpt").indexOf("<WorkBook") >= 0);
        // A path that climbs out of the reportlets directory gets an empty body.
        assertEquals("", get("?op=__env_resource__&resource=reportlets/../../WEB-INF/resources/datasource.xml"));
        String[] gif = send("?op=resource&resource=/com/fr/web/images/s.gif", null, null);
        assertTrue(gif[2].startsWith("GIF") && "image/gif".equals(gif[3]));
        assertTrue(get("?op=resource&resource=/com/fr/../../c3p0.properties").indexOf("c3p0.") >= 0);
        // the same file, but by a path that climbs out of the class path's root
        assertEquals("", get("?op=resource&resource=/../classes/c3p0.properties"));
        String[] emb = send("?op=emb&resource=/com/fr/web/images/s.gif", null, null);
        assertTrue(emb[2].startsWith("GIF") && "image/gif".equals(emb[3]));
        // The same file that op=resource serves is refused here with a 404.
        assertEquals("404", send("?op=emb&resource=/c3p0.properties", null, null)[0]);
    }

    @Test
    public void console() throws Exception {
        String app = firstPage("?op=appserver");
        assertTrue(app, app.indexOf("Free memory") >= 0 && app.matches("(?s).*>\\d+M<.*"));

        get("?op=utils_servertabledatacolumn&name=people");
        String pool = firstPage("?op=pool_info");
        assertTrue(pool, pool.indexOf(DB + " [sa]: 0 in use, ") >= 0);

        String[] jsession = send("?op=get_jsession_id", null, null);
        // The body of get_jsession_id is the value of the JSESSIONID cookie.
        assertTrue(jsession[1], jsession[2].length() > 0 && jsession[1].startsWith("JSESSIONID=" + jsession[2]));

        assertTrue(get("?op=console_reg").indexOf("id=\"fr_reg_form\"") >= 0);
        assertTrue(firstPage("?op=console_poolInfo").indexOf("Connection pools") >= 0);
        assertEquals("404", send("?op=console_nosuch", null, null)[0]);
        // An encoded "../" in the console name gets a 404.
        assertEquals("404", send("?op=console_..%2Fcore%2Fpage", null, null)[0]);
    }

    @Test
    public void registration() throws Exception {
        String page = get("?op=reg");
        // With no licence file, the page reports a 7-day trial.
        assertTrue(page, page.indexOf("<p id=\"reg_state\">Unregistered: trial, 7 day(s) left</p>") >= 0);
        assertTrue(page, page.indexOf("<input name=\"companyName\" value=\"\">") >= 0);
        assertTrue(page, page.indexOf("action=\"" + path + "?op=reg_licence\"") >= 0);

        String boundary = "----ops14";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"licence\"; filename=\"my.lic\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nNOT-A-LICENCE\r\n--" + boundary + "--\r\n";
        String taken = send("?op=reg_licence", "multipart/form-data; boundary=" + boundary, body.getBytes("UTF-8"))[2];
        assertTrue(taken, taken.indexOf("stored, but it is not a valid licence") >= 0);
        assertTrue(taken, taken.indexOf("Unregistered: trial") >= 0);
        File stored = new File(WebappServer.webapp, "WEB-INF/resources/" + RegProcessor.LICENCE_NAME);
        // "NOT-A-LICENCE" is 13 bytes, so the stored file holds only the part's content, without
        // the boundary's CRLF or headers.
        assertEquals(13, stored.length());
        // An empty upload is answered with a message, not stored.
        assertTrue(send("?op=reg_licence", "application/octet-stream", new byte[0])[2].indexOf("No licence file was sent.") >= 0);
        assertEquals("ReportServer installed successfully!", get("?op=test").trim());
    }
}
