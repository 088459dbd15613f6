package com.fr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.dav.LocalEnv;
import com.fr.base.print.Screen;
import com.fr.dialog.core.ParameterInputDialog;
import com.fr.report.ArrayPageIterator;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.view.core.InnerPreviewPane;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The preview window as Preview.main starts it on a display: the parameter dialog, the pages with
 * the paging buttons, and printing through PrintUtils to a PostScript printer.
 */
public class PreviewTest {
    /**
     * Errors from other threads are kept here and checked on the test thread; a throw there would
     * not fail the test.
     */
    private final Object[] error = new Object[1];

    /** "=$name + '!'" above 59 rows of 30 px: several pages. */
    private static WorkBook book(boolean withParameter) {
        // 59 rows of 30 px are 1770 px, more than a single page.
        WorkSheet sheet = new WorkSheet();
        sheet.setReportSettings(new ReportSettings());
        sheet.addCellElement(new DefaultCellElement(0, 0, new Formula("=$name + \"!\"")));
        for (int i = 1; i < 60; i++) {
            sheet.setRowHeight(i, 30);
            sheet.addCellElement(new DefaultCellElement(0, i, "Row" + i));
        }
        WorkBook wb = new WorkBook();
        wb.addReport(sheet);
        if (withParameter) {
            ReportParameterAttr attr = new ReportParameterAttr();
            attr.addParameter(new Parameter("name", "first"));
            wb.setReportParameterAttr(attr);
        }
        return wb;
    }

    private static File build() throws Exception {
        // This is the directory that holds the location the test classes were loaded from.
        File build = new File(PreviewTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        System.setProperty("fr.home", new File(build, "view15-home").getAbsolutePath());
        return build;
    }

    /** The toolbar's parts: first, previous, page number, next, last, separator, print. */
    private static Component tool(PreviewFrame frame, int index) {
        // Toolbar indexes: 0 first, 1 previous, 2 page number, 3 next, 4 last, 5 separator, 6
        // print.
        return ((JToolBar) Screen.find(frame.getContentPane(), JToolBar.class, 0)).getComponent(index);
    }

    private static String page(PreviewFrame frame) {
        return ((JTextField) tool(frame, 2)).getText();
    }

    private static boolean enabled(PreviewFrame frame, int index) {
        return tool(frame, index).isEnabled();
    }

    private static void click(PreviewFrame frame, int index) throws Exception {
        Screen.press((AbstractButton) tool(frame, index));
        // The empty task is queued behind the press, so the toolbar has been updated before it is
        // read.
        Screen.onEDT(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void startAsksForParametersShowsPagesAndPrints() throws Exception {
        File webInf = new File(build(), "view15-preview/WEB-INF");
        new LocalEnv(webInf.getAbsolutePath()).writeTemplate(book(true), "hello.cpt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PostScript printer writes into this buffer, where the print can be inspected.
        Screen.printer(out);

        final String[] args = new String[]{webInf.getAbsolutePath(), "hello.cpt"};
        // Preview.main blocks while the modal parameter dialog is open, so it runs on its own
        // thread.
        Thread start = new Thread() {
            public void run() {
                try {
                    Preview.main(args);
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        };
        start.start();
        ParameterInputDialog dialog = (ParameterInputDialog) Screen.waitFor(ParameterInputDialog.class);
        final JTextField name = (JTextField) Screen.find(dialog.getContentPane(), JTextField.class, 0);
        assertEquals("first", name.getText());
        Screen.onEDT(new Runnable() {
            public void run() {
                name.setText("World");
            }
        });
        Screen.press(dialog.getRootPane().getDefaultButton());
        start.join(30000);
        assertEquals(null, error[0]);

        final PreviewFrame frame = (PreviewFrame) Screen.waitFor(PreviewFrame.class);
        assertEquals("1", page(frame));
        assertFalse(enabled(frame, 0) || enabled(frame, 1));
        assertTrue(enabled(frame, 3) && enabled(frame, 4) && enabled(frame, 6));
        final InnerPreviewPane inner = (InnerPreviewPane) Screen.find(frame.getContentPane(), InnerPreviewPane.class, 0);
        final BufferedImage image = new BufferedImage(inner.getWidth(), inner.getHeight(), BufferedImage.TYPE_INT_RGB);
        Screen.onEDT(new Runnable() {
            public void run() {
                inner.paint(image.getGraphics());
            }
        });
        // The pixel at mid width, 40 px down, differs from the corner, so something was painted.
        assertTrue(image.getRGB(inner.getWidth() / 2, 40) != image.getRGB(0, 0));

        // printing from the first page prints every page, with the value entered
        click(frame, 6);
        Screen.approvePrintDialog();
        String ps = Screen.printed(out);
        int pages = 0;
        // Each page starts with a "%%Page:" comment, so counting them counts the printed pages.
        for (int i = ps.indexOf("%%Page:"); i >= 0; i = ps.indexOf("%%Page:", i + 1)) {
            pages++;
        }
        assertTrue(pages > 1);
        assertTrue(ps.indexOf(Screen.hex("World!")) > 0 && ps.indexOf(Screen.hex("Row59")) > 0);

        click(frame, 4);
        assertEquals(String.valueOf(pages), page(frame));
        assertFalse(enabled(frame, 3) || enabled(frame, 4));
        click(frame, 1);
        assertEquals(String.valueOf(pages - 1), page(frame));
        click(frame, 3);
        // The second click is on a disabled button and leaves the last page in place.
        click(frame, 3);
        assertEquals(String.valueOf(pages), page(frame));
        // a typed page number goes to that page, 0 to the first
        Screen.onEDT(new Runnable() {
            public void run() {
                JTextField number = (JTextField) tool(frame, 2);
                number.setText("0");
                // Entering 0 goes to the first page: next is enabled and previous is not.
                number.postActionEvent();
            }
        });
        assertTrue(enabled(frame, 3) && !enabled(frame, 1));
        frame.dispose();
    }

    @Test
    public void cancelledParametersLeaveThePreviewAsItWas() throws Exception {
        build();
        final PreviewFrame frame = new PreviewFrame();
        Screen.onEDT(new Runnable() {
            public void run() {
                frame.setVisible(true);
                // An empty page iterator leaves every navigation button disabled.
                frame.print(new ArrayPageIterator(new ReportPage[0]));
            }
        });
        int[] buttons = {0, 1, 3, 4, 6};
        for (int i = 0; i < buttons.length; i++) {
            assertFalse(enabled(frame, buttons[i]));
        }
        // invokeLater is used because the modal dialog would block the EDT until it is closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    frame.print(book(true));
                } catch (RuntimeException cancelled) {
                    error[0] = cancelled;
                }
            }
        });
        ParameterInputDialog dialog = (ParameterInputDialog) Screen.waitFor(ParameterInputDialog.class);
        // The second button in the dialog cancels it.
        Screen.press((AbstractButton) Screen.find(dialog.getContentPane(), AbstractButton.class, 1));
        // Waits at most 100 x 100 ms = 10 s for the cancellation to arrive.
        for (int i = 0; i < 100 && error[0] == null; i++) {
            Thread.sleep(100);
        }
        // Cancelling throws a RuntimeException with the message "cancel", and the frame keeps its
        // empty pages.
        assertEquals("cancel", ((Throwable) error[0]).getMessage());
        assertFalse(enabled(frame, 3) || enabled(frame, 6));

        // no parameters: no dialog, the first page at once
        Screen.onEDT(new Runnable() {
            public void run() {
                frame.print(book(false));
            }
        });
        assertEquals("1", page(frame));
        assertTrue(enabled(frame, 3) && enabled(frame, 6));
        frame.dispose();
    }
}
