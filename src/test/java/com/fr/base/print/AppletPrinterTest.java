package com.fr.base.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.report.DefaultCellElement;
import com.fr.report.ReportConstants;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateExporter;
import com.fr.web.ReportServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The applet printer against the server: AppletPrinter does the browser's part with the tag of
 * op=fr_applet_load, and PrintApplet prints the pages of op=fr_applet_print through PrintUtils to
 * the PostScript printer of PrintUtilsTest (the print dialog is approved as a user would).
 */
public class AppletPrinterTest {
    private static Server server;
    private static String base;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        File build = new File(AppletPrinterTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File webapp = new File(build, "view15-webapp");
        File reportlets = new File(webapp, "WEB-INF/reportlets");
        reportlets.mkdirs();
        new File(webapp, "WEB-INF/resources").mkdirs();
        System.setProperty("fr.home", new File(build, "view15-home").getAbsolutePath());

        // 40 rows of 30 px on landscape A4: two pages
        WorkSheet sheet = new WorkSheet();
        ReportSettings settings = new ReportSettings();
        settings.setOrientation(ReportConstants.LANDSCAPE);
        sheet.setReportSettings(settings);
        for (int i = 0; i < 40; i++) {
            sheet.setRowHeight(i, 30);
            sheet.addCellElement(new DefaultCellElement(0, i, "Line" + i));
        }
        WorkBook wb = new WorkBook();
        wb.addReport(sheet);
        FileOutputStream file = new FileOutputStream(new File(reportlets, "lines.cpt"));
        new TemplateExporter().export(file, wb);
        file.close();

        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/WebReport");
        context.setResourceBase(webapp.getAbsolutePath());
        context.addServlet(ReportServlet.class, "/ReportServer").setInitOrder(0);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/WebReport/ReportServer";
        PrintUtilsTest.printer(out);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Runs AppletPrinter.main with the URL, or print with the applet tag's URL ("?op=..."). */
    private static Thread run(final String url, final Throwable[] error) {
        Thread t = new Thread() {
            public void run() {
                try {
                    if (url.indexOf("?op=") > 0) {
                        AppletPrinter.print(new java.net.URL(url));
                    } else {
                        AppletPrinter.main(new String[]{url});
                    }
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        };
        t.start();
        return t;
    }

    @Test
    public void appletLoadsThePagesFromTheServerAndPrintsThem() throws Exception {
        Throwable[] error = new Throwable[1];
        Thread browser = run(base + "?reportlet=lines.cpt", error);
        Screen.approvePrintDialog();
        browser.join(30000);
        assertEquals(null, error[0]);
        String ps = Screen.printed(out);
        assertEquals(2, PrintUtilsTest.count(ps, "%%Page:"));
        assertTrue(ps.indexOf(PrintUtilsTest.hex("Line0")) > 0 && ps.indexOf(PrintUtilsTest.hex("Line39")) > 0);
        // the template's landscape: the cells are drawn turned by 90 degrees
        assertTrue(java.util.regex.Pattern.compile("\\[0\\.0 -[0-9.]+ [0-9.]+ 0\\.0 ").matcher(ps).find());
        out.reset();
    }

    @Test
    public void aSessionThatTimedOutIsReportedAndNothingPrinted() throws Exception {
        // the server answers the time-out instead of the tag: the applet has no url to load
        Throwable[] error = new Throwable[1];
        Thread browser = run(base + "?op=fr_applet_load&sessionID=gone", error);
        JDialog message = (JDialog) Screen.waitFor(JDialog.class);
        JOptionPane pane = (JOptionPane) Screen.find(message.getContentPane(), JOptionPane.class, 0);
        assertTrue(String.valueOf(pane.getMessage()).startsWith(" e="));
        Screen.press((javax.swing.AbstractButton) Screen.find(pane, javax.swing.JButton.class, 0));
        browser.join(30000);
        assertEquals(null, error[0]);
        assertEquals(0, out.size());
    }
}
