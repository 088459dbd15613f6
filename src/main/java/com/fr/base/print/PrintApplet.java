/*
 * An applet that downloads a serialized report from the address in its url parameter and prints
 * it. init reads three objects in a fixed order: the report settings, the page array and a
 * Boolean. It then calls print, which builds a PageFormat from the settings and passes the pages
 * to PrintUtils.
 */
package com.fr.base.print;

import com.fr.base.FRContext;
import com.fr.report.ArrayPageIterator;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class PrintApplet extends JApplet {
    private ReportPage[] pages;

    private ReportSettings reportSettings = null;

    private boolean finished = false;

    public void init() {
        InputStream in = null;
        URL url = null;
        URLConnection con = null;
        ObjectInputStream ois = null;

        try {
            url = new URL(getParameter("url"));

            con = url.openConnection();

            in = url.openStream();
            // The objects must be read in the order the stream was written; a different order
            // gives a ClassCastException on the casts below.
            ois = new ObjectInputStream(in);
            reportSettings = (ReportSettings) ois.readObject();
            pages = (ReportPage[]) ois.readObject();
            ((Boolean) ois.readObject()).booleanValue();
            ois.close();

            ois = null;
            con = null;
            url = null;
            in = null;

            // finished becomes true only after every read has succeeded, and isFinished reports
            // this.
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }
        
        // print runs even after a failed read and returns at once while the settings or pages are
        // still null.
        print();
    }

    public boolean isFinished() {
        return finished;
    }

    public void print() {
        if (reportSettings == null || pages == null) {
            return;
        }
        PageFormat pf = new PageFormat();
        int orientation = reportSettings.getOrientation();
        PaperSize ps = reportSettings.getPaperSize();
        Paper p = pf.getPaper();
        // Paper measures in units of 1/72 inch, and each PaperSize dimension is multiplied by 72,
        // so 8.5 becomes 612. The imageable area covers the whole sheet.
        p.setSize(ps.getWidth() * 72, ps.getHeight() * 72);
        p.setImageableArea(0, 0, ps.getWidth() * 72, ps.getHeight() * 72);
        pf.setPaper(p);
        if (orientation == PageFormat.PORTRAIT) {
            pf.setOrientation(PageFormat.LANDSCAPE);
        } else {
            pf.setOrientation(PageFormat.PORTRAIT);
        }
        
        try{
          PrintUtils.print(new ArrayPageIterator(pages), pf);
        }catch(PrinterException e){
          FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
          JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }
}
