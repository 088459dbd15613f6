package com.fr.base.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

import org.junit.Test;

/**
 * Prints through PrintUtils to the JDK's PostScript stream print service, found by its name, and
 * reads the PostScript that was written.
 */
public class PrintUtilsTest {

    /** Offers the stream service as a printer, as a system lookup offers its printers. */
    static StreamPrintService printer(ByteArrayOutputStream out) {
        // Takes the first JDK factory that turns a Pageable into PostScript, writing into out.
        final StreamPrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
        // Once the provider is registered, the printer lookup offers this service, so
        // getSystemPrinterNameArray includes its name.
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService getDefaultPrintService() {
                // There is no default printer, so a print job must name this service.
                return null;
            }

            public PrintService[] getPrintServices() {
                return new PrintService[]{service};
            }

            // Flavor and attributes are ignored, and the one service is offered for every request.
            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                return getPrintServices();
            }

            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                return new MultiDocPrintService[0];
            }
        });
        return service;
    }

    static int count(String text, String part) {
        int n = 0;
        // The search resumes at i + 1, so overlapping matches are counted too.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void printsReportPagesAndImagesToTheNamedPrinter() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamPrintService service = printer(out);
        assertTrue(java.util.Arrays.asList(PrintUtils.getSystemPrinterNameArray()).contains(service.getName()));

        WorkSheet ws = new WorkSheet();
        for (int r = 0; r < 100; r++) {
            ws.addCellElement(new DefaultCellElement(0, r, "Row " + r));
        }
        // 100 rows are two A4 pages; the first is skipped
        Report executed = (Report) ws.execute(new HashMap());
        PrintUtils.print(executed.generateReportPageIterator(), false, service.getName(), 1, null);
        // ISO-8859-1 maps each byte to one char, so the PostScript text is read unchanged.
        String ps = out.toString("ISO-8859-1");
        assertTrue(ps.startsWith("%!PS"));
        assertEquals(1, count(ps, "%%Page:"));
        // the page's text is shown in a PostScript font as hex strings: rows 56.. only
        assertTrue(ps.indexOf(Screen.hex("Row 56")) > 0 && ps.indexOf(Screen.hex("Row 99")) > 0);
        // The brackets make hex("Row 0") match only the whole text "Row 0", never "Row 05".
        assertEquals(-1, ps.indexOf(Screen.hex("Row 0")));
        // Reset so the image job below counts only its own pages.
        out.reset();

        BufferedImage image = new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB);
        ImagePrintable[] images = new ImagePrintable[]{new ImagePrintable(image), new ImagePrintable(image), new ImagePrintable(image)};
        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.LANDSCAPE);
        PrintUtils.print(new ImagePrintableIterator(images), false, service.getName(), pf);
        ps = out.toString("ISO-8859-1");
        // One page for each of the three images.
        assertEquals(3, count(ps, "%%Page:"));
        assertTrue(ps.toLowerCase(Locale.ENGLISH).indexOf("image") >= 0);
    }
}
