package com.fr.base.print;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Does a browser's part for the applet printer:
 * <pre>java com.fr.base.print.AppletPrinter "http://localhost:8080/WebReport/ReportServer?reportlet=NAME.cpt"</pre>
 * opens a session for the report (op=getSessionID), asks the server for the applet tag of the
 * session (op=fr_applet_load), creates PrintApplet in a frame with the tag's parameters, then
 * calls init (which loads the pages from op=fr_applet_print and prints them) and start.
 */
public class AppletPrinter {
    private AppletPrinter() {
    }

    public static void main(String[] args) throws Exception {
        // The URL needs a query, because "&op=getSessionID" is appended to it.
        if (args.length < 1 || args[0].indexOf('?') < 0) {
            System.err.println("usage: java com.fr.base.print.AppletPrinter REPORT-URL");
            return;
        }
        // a session for the report, as its page in a browser has one
        String sessionID = read(new URL(args[0] + "&op=getSessionID")).trim();
        // The servlet is everything before the first '?': for ".../ReportServer?reportlet=a.cpt"
        // it is ".../ReportServer".
        String servlet = args[0].substring(0, args[0].indexOf('?'));
        print(new URL(servlet + "?op=fr_applet_load&sessionID=" + sessionID));
    }

    /**
     * Reads the applet tag at the URL and runs PrintApplet with the tag's parameters.
     */
    public static void print(URL load) throws Exception {
        final Map params = new HashMap();
        // Matches only params in exactly this form with single quotes. Values are taken as they
        // stand, without undoing any entity encoding.
        Matcher m = Pattern.compile("<param name='([^']*)' value='([^']*)'>").matcher(read(load));
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        // The load URL serves as both document and code base of the applet.
        final URL base = load;

        PrintApplet applet = new PrintApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return base;
            }

            public URL getCodeBase() {
                return base;
            }

            public String getParameter(String name) {
                return (String) params.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        // The lowercase key "sessionid" must be in the tag, else the title ends in "null".
        JFrame frame = new JFrame("PrintApplet " + params.get("sessionid"));
        frame.getContentPane().add(applet);
        frame.setSize(200, 100);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        applet.init();
        applet.start();
        // init has already loaded and printed the pages, so the frame is disposed as soon as start
        // returns.
        frame.dispose();
    }

    private static String read(URL url) throws Exception {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            // The response is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
