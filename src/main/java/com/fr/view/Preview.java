package com.fr.view;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.report.WorkBook;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the preview window:
 * <pre>java com.fr.view.Preview WEB-INF-FOLDER TEMPLATE.cpt</pre>
 * The template is read from the folder's reportlets through a local environment, executed
 * (the preview asks for parameter values first when the template has any) and shown page by page.
 */
public class Preview {
    private Preview() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java com.fr.view.Preview WEB-INF-FOLDER TEMPLATE.cpt");
            return;
        }
        // The environment must be set first, because the template is read through the current
        // environment.
        FRContext.setCurrentEnv(new LocalEnv(args[0]));
        final WorkBook workBook = (WorkBook) FRContext.getCurrentEnv().readTemplate(args[1]);
        // Waits until the frame is built, shown and printing has started on the Swing event
        // thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PreviewFrame frame = new PreviewFrame();
                // Closing the preview window ends the program.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);
                frame.print(workBook);
            }
        });
    }
}
