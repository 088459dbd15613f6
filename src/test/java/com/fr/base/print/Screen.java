package com.fr.base.print;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * What a user does on the screen in the window tests (they run on a display, Xvfb in CI): waits
 * for windows, finds their components, presses buttons, approves the print dialog and reads what
 * the PostScript printer of PrintUtilsTest received.
 */
public class Screen {
    private Screen() {
    }

    /**
     * Lets window tests install the PostScript printer through Screen.
     */
    public static void printer(ByteArrayOutputStream out) {
        PrintUtilsTest.printer(out);
    }

    /** The first showing window of the class (or of the class name), waiting up to 30 s. */
    public static Window waitFor(Object type) throws Exception {
        // 300 tries of 100 ms each give the 30 s limit.
        for (int i = 0; i < 300; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                // A class matches subclasses too. A name matches only that exact class.
                boolean match = type instanceof Class ? ((Class) type).isInstance(windows[w])
                        : windows[w].getClass().getName().equals(type);
                // Hidden and disposed windows stay in getWindows, so only showing ones count.
                if (match && windows[w].isShowing()) {
                    return windows[w];
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + type);
    }

    /** The index-th component of the type inside the container, depth first. */
    public static Component find(Container c, Class type, int index) {
        // The count sits in an array so that every level of the recursion shares it.
        int[] left = new int[]{index};
        Component found = find(c, type, left);
        if (found == null) {
            throw new AssertionError("no " + type.getName() + " #" + index);
        }
        return found;
    }

    private static Component find(Container c, Class type, int[] left) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            // Each match counts down, so the index-th match is returned. A component is checked
            // before its children.
            if (type.isInstance(cs[i]) && left[0]-- == 0) {
                return cs[i];
            }
            if (cs[i] instanceof Container) {
                Component found = find((Container) cs[i], type, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button on the event thread without waiting (it may open a modal dialog). */
    public static void press(final AbstractButton button) {
        // invokeLater rather than invokeAndWait, because a click that opens a modal dialog would
        // block until that dialog closes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Runs the task on the event thread and waits for it. */
    public static void onEDT(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Waits for the JDK's print dialog and presses its default (print) button. */
    public static void approvePrintDialog() throws Exception {
        // The dialog is found by its class name because sun.print.ServiceDialog is not public API.
        JDialog dialog = (JDialog) waitFor("sun.print.ServiceDialog");
        press(dialog.getRootPane().getDefaultButton());
    }

    /** The text as the PostScript printer writes it: hex digits in angle brackets. */
    public static String hex(String text) {
        StringBuffer sb = new StringBuffer("<");
        for (int i = 0; i < text.length(); i++) {
            // No padding is added, which fits printable ASCII: hex("Row 0") is <526f772030>.
            sb.append(Integer.toHexString(text.charAt(i)));
        }
        return sb.append('>').toString();
    }

    /** The PostScript the printer received, once the job has ended. */
    public static String printed(ByteArrayOutputStream out) throws Exception {
        // Polls for up to 30 s for %%EOF, which the printer writes only when the job ends.
        for (int i = 0; i < 300; i++) {
            String ps = out.toString("ISO-8859-1");
            if (ps.indexOf("%%EOF") >= 0) {
                return ps;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing printed");
    }
}
