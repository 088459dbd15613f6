package com.fr.web.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.web.WebappServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two servers of a cluster on localhost: this one (ReportServlet, "A") and another one ("B") that
 * holds the session "bsession"; cluster.xml lists both and a third one that is down.
 */
public class ClusterTest {

    private static Server serverB;

    /** The other server: it holds the session "bsession" and answers the connection test. */
    public static class OtherServer extends HttpServlet {
        /**
         * Echoes what A passed on, so the test can see which parameters arrived and how they were
         * encoded.
         */
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            req.setCharacterEncoding("UTF-8");
            res.setContentType("text/plain; charset=UTF-8");
            String sessionID = req.getParameter("sessionID");
            // The connection test is answered with the name B whatever the session.
            if ("test_cluster".equals(req.getParameter("op"))) {
                res.getWriter().print("{\"ok\":true,\"name\":\"B\"}");
            } else if ("bsession".equals(sessionID)) {
                // pn is not echoed. word is null on a GET without it, and cluster_redirect and
                // redirect_from show what A added.
                res.getWriter().print("B " + req.getParameter("op") + " " + req.getParameter("word") + " "
                        + req.getParameter("cluster_redirect") + " " + req.getParameter("redirect_from"));
            } else {
                // The same text A answers for an unknown session, so both servers' answers compare
                // as one string.
                res.getWriter().print("SessionID: \"" + sessionID + "\" time out.");
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        WebappServer.start("cluster-webapp", new String[0]);
        serverB = new Server(0);
        ServletContextHandler other = new ServletContextHandler();
        other.setContextPath("/Other");
        other.addServlet(OtherServer.class, "/ReportServer");
        serverB.setHandler(other);
        serverB.start();
        int portA = ((ServerConnector) WebappServer.server.getConnectors()[0]).getLocalPort();
        int portB = ((ServerConnector) serverB.getConnectors()[0]).getLocalPort();
        // Bound and released at once, so C's port refuses connections and C counts as down.
        ServerSocket closed = new ServerSocket(0);
        int portC = closed.getLocalPort();
        closed.close();

        // read at the first request; this server is found by its address and port
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClusterConfig useCluster=\"true\">"
                + "<ClusterService name=\"A\" ip=\"" + ClusterUtil.getLocalIP() + "\" port=\"" + portA + "\" path=\"/WebReport/ReportServer\"/>"
                + "<ClusterService name=\"B\" ip=\"localhost\" port=\"" + portB + "\" path=\"/Other/ReportServer\"/>"
                + "<ClusterService name=\"C\" ip=\"localhost\" port=\"" + portC + "\" path=\"/WebReport/ReportServer\"/>"
                + "</ClusterConfig>";
        // The file must be in place before the first request to A. No request is sent before this
        // method returns.
        OutputStream out = new FileOutputStream(new File(WebappServer.webapp, "WEB-INF/resources/cluster.xml"));
        out.write(xml.getBytes("UTF-8"));
        out.close();
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
        serverB.stop();
    }

    static String send(String query, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(WebappServer.base + query).openConnection();
        if (form != null) {
            con.setDoOutput(true);
            // The charset in the content type makes the server decode the non-ASCII word as UTF-8
            // before passing it on.
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        return new String(WebappServer.read(con), "UTF-8");
    }

    @Test
    public void requestOfAnotherServersSessionGoesThere() throws Exception {
        // "true A" are the cluster_redirect and redirect_from parameters A added when it passed
        // the request to B.
        assertEquals("B page_content null true A", send("?op=page_content&pn=1&sessionID=bsession", null));
        // The umlaut, CJK letter, "&" and "=" check that the form is re-encoded on the way to B
        // and not split into extra parameters.
        String word = "\u00e4\u6587 & =";
        assertEquals("B write_submit " + word + " true A",
                send("", "op=write_submit&sessionID=bsession&word=" + URLEncoder.encode(word, "UTF-8")));
        // a session no server holds: this server answers
        assertEquals("SessionID: \"nowhere\" time out.", send("?op=page_content&sessionID=nowhere", null));
        // a request passed on already is not passed on again
        assertEquals("SessionID: \"bsession\" time out.", send("?op=page_content&sessionID=bsession&cluster_redirect=true", null));
    }

    @Test
    public void connectionTestsReportWhichServersAnswer() throws Exception {
        JSONArray all = new JSONArray(send("?op=cluster_test_all", null));
        // Only B and C: the list leaves out this server, A.
        assertEquals(2, all.length());
        assertEquals("B", all.getJSONObject(0).getString("name"));
        assertTrue(all.getJSONObject(0).getBoolean("ok"));
        assertEquals("C", all.getJSONObject(1).getString("name"));
        // C's port was closed in start(), so its test fails.
        assertTrue(!all.getJSONObject(1).getBoolean("ok"));

        assertTrue(new JSONObject(send("?op=cluster_test&service=B", null)).getBoolean("ok"));
        JSONObject none = new JSONObject(send("?op=cluster_test&service=D", null));
        assertTrue(!none.getBoolean("ok"));
        assertEquals("No such service.", none.getString("message"));
        // A's own connection test, answered with its name from cluster.xml.
        JSONObject self = new JSONObject(send("?op=test_cluster", null));
        assertTrue(self.getBoolean("ok"));
        assertEquals("A", self.getString("name"));
    }
}
