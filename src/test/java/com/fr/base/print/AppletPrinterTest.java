package com.fr.base.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.report.DefaultCellElement;
import com.fr.report.ReportConstants;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.web.WebappServer;

import java.io.ByteArrayOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The applet printer against the server: AppletPrinter does the browser's part with the tag of
 * op=fr_applet_load, and PrintApplet prints the pages of op=fr_applet_print through PrintUtils to
 * the PostScript printer of PrintUtilsTest (the print dialog is approved as a user would).
 */
public class AppletPrinterTest {
    /**
     * Both tests share one printer stream. The first resets it so the other test's empty check
     * holds.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        WebappServer.layout("view15-webapp", new String[0]);

        // 40 rows of 30 px on landscape A4: two pages
        WorkSheet sheet = new WorkSheet();
        ReportSettings settings = new ReportSettings();
        settings.setOrientation(ReportConstants.LANDSCAPE);
        sheet.setReportSettings(settings);
        for (int i = 0; i < 40; i++) {
            sheet.setRowHeight(i, 30);
            // the last line is a formula: its result travels with the page
            sheet.addCellElement(new DefaultCellElement(0, i, i < 39 ? (Object) ("Line" + i) : new Formula("=\"Line\" + \"39\"")));
        }
        WorkBook wb = new WorkBook();
        wb.addReport(sheet);
        WebappServer.write("lines.cpt", wb);
        WebappServer.start();
        // Registers the PostScript stream printer that the applet's print job goes to.
        PrintUtilsTest.printer(out);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
    }

    /** Runs AppletPrinter.main with the URL, or print with the applet tag's URL ("?op=..."). */
    private static Thread run(final String url, final Throwable[] error) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // Only URLs with "?op=" go straight to print. The plain reportlet URL goes
                    // through main.
                    if (url.indexOf("?op=") > 0) {
                        AppletPrinter.print(new java.net.URL(url));
                    } else {
                        AppletPrinter.main(new String[]{url});
                    }
                } catch (Throwable e) {
                    // An exception on this thread would not fail the test, so it is kept for the
                    // test to assert on.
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
        Thread browser = run(WebappServer.base + "?reportlet=lines.cpt", error);
        // The print dialog is modal on the browser thread, so it is approved from the test thread.
        Screen.approvePrintDialog();
        // Waits at most 30 s, so a stuck print job fails the test instead of hanging it.
        browser.join(30000);
        assertEquals(null, error[0]);
        String ps = Screen.printed(out);
        assertEquals(2, PrintUtilsTest.count(ps, "%%Page:"));
        assertTrue(ps.indexOf(Screen.hex("Line0")) > 0 && ps.indexOf(Screen.hex("Line39")) > 0);
        // the template's landscape: the cells are drawn turned by 90 degrees
        assertTrue(java.util.regex.Pattern.compile("\\[0\\.0 -[0-9.]+ [0-9.]+ 0\\.0 ").matcher(ps).find());
        out.reset();
    }

    @Test
    public void aSessionThatTimedOutIsReportedAndNothingPrinted() throws Exception {
        // the server answers the time-out instead of the tag: the applet has no url to load
        Throwable[] error = new Throwable[1];
        Thread browser = run(WebappServer.base + "?op=fr_applet_load&sessionID=gone", error);
        JDialog message = (JDialog) Screen.waitFor(JDialog.class);
        JOptionPane pane = (JOptionPane) Screen.find(message.getContentPane(), JOptionPane.class, 0);
        assertTrue(String.valueOf(pane.getMessage()).startsWith(" e="));
        // Pressing the message's first button closes it, so the browser thread can end.
        Screen.press((javax.swing.AbstractButton) Screen.find(pane, javax.swing.JButton.class, 0));
        browser.join(30000);
        assertEquals(null, error[0]);
        // The stream being empty shows that no print job was started.
        assertEquals(0, out.size());
    }
}
