package com.fr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.report.core.doc.PaintDoc;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.painter.shape.LineShapePainter;
import com.fr.report.painter.shape.OvalShapePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/**
 * Paints report pages into images (preview, 1:1 pixels) and looks at the pixels: backgrounds,
 * borders, text colour, alignment and wrapping, images, float shapes, headers and footers.
 * The content area starts at (48, 72): half-inch margins and a quarter-inch header.
 */
public class ReportPagePaintTest {
    /**
     * X0 is the 48-pixel left margin; Y0 is the 48-pixel top margin plus the 24-pixel header.
     * Every cell is W x H = 100 x 40 pixels.
     */
    static final int X0 = 48, Y0 = 72, W = 100, H = 40;
    /**
     * Opaque ARGB ints, as getRGB returns them, so only fully opaque pixels of exactly these
     * colours match.
     */
    static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff, YELLOW = 0xffffff00;

    static WorkSheet sheet() {
        WorkSheet ws = new WorkSheet();
        ReportSettings rs = new ReportSettings();
        // 4 x 6 inches in landscape gives 576 x 384 pixels. Without the margins and the 24-pixel
        // header and footer, the content area is 480 x 240, which the header and footer rectangles
        // below rely on.
        rs.setPaperSize(new PaperSize(4, 6));
        rs.setOrientation(ReportConstants.LANDSCAPE);
        rs.setMargin(new Margin(0.5, 0.5, 0.5, 0.5));
        rs.setHeaderHeight(0.25);
        rs.setFooterHeight(0.25);
        ws.setReportSettings(rs);
        // Four columns of 100 and four rows of 40 fit on one page, so every cell used here is on
        // page 0.
        for (int c = 0; c < 4; c++) {
            ws.setColumnWidth(c, W);
        }
        for (int r = 0; r < 4; r++) {
            ws.setRowHeight(r, H);
        }
        return ws;
    }

    static void cell(Report report, int c, int r, Object value, Style style) {
        DefaultCellElement ce = new DefaultCellElement(c, r, value);
        ce.setStyle(style);
        report.addCellElement(ce);
    }

    static BufferedImage paint(Report report, int pageIndex) {
        PageIterator pi = report.generateReportPageIterator();
        ReportPage page = null;
        // Stops at pageIndex or at the last page, whichever comes first. With no pages at all,
        // page stays null and the next line throws a NullPointerException.
        for (int i = 0; i <= pageIndex && pi.hasNext(); i++) {
            page = pi.next();
        }
        BufferedImage image = new BufferedImage(page.getPaperWidth(), page.getPaperHeight(), BufferedImage.TYPE_INT_ARGB);
        new PaintDoc(page, image.createGraphics(), false).convert();
        return image;
    }

    /** Bounds of the pixels of the colour inside the area, null when there are none. */
    static Rectangle ink(BufferedImage image, Rectangle area, int rgb) {
        Rectangle found = null;
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                // Only exact matches count, so anti-aliased edge pixels of text and shapes fall
                // outside the bounds.
                if (image.getRGB(x, y) == rgb) {
                    Rectangle p = new Rectangle(x, y, 1, 1);
                    // The bounds only grow. A caller that reads fields of the result fails with a
                    // NullPointerException when nothing of that colour was painted.
                    found = found == null ? p : found.union(p);
                }
            }
        }
        return found;
    }

    static Rectangle cellArea(int c, int r) {
        return new Rectangle(X0 + c * W, Y0 + r * H, W, H);
    }

    static FRFont font(Color color) {
        return FRFont.getInstance("Dialog", Font.PLAIN, 12, color);
    }

    @Test
    public void paintsCellsBackgroundsBordersTextAndImages() {
        WorkSheet ws = sheet();
        Style plain = Style.getInstance();
        cell(ws, 0, 0, null, plain.deriveBackground(ColorBackground.getInstance(Color.red)));
        cell(ws, 1, 0, null, plain.deriveBorder(1, Color.blue, 1, Color.blue, 1, Color.blue, 1, Color.blue));
        cell(ws, 2, 0, "WW", plain.deriveFRFont(font(Color.green)).deriveHorizontalAlignment(4));
        cell(ws, 3, 0, "WW", plain.deriveFRFont(font(Color.green)).deriveHorizontalAlignment(0));
        String text = "www www www www www www";
        cell(ws, 0, 1, text, plain.deriveFRFont(font(Color.green)).deriveTextStyle(Style.TEXTSTYLE_WRAPTEXT));
        cell(ws, 1, 1, text, plain.deriveFRFont(font(Color.green)).deriveTextStyle(Style.TEXTSTYLE_SINGLELINE));
        BufferedImage dot = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dot.createGraphics();
        g.setColor(Color.magenta);
        g.fillRect(0, 0, 10, 10);
        cell(ws, 2, 1, dot, plain.deriveHorizontalAlignment(0));
        // a merged cell
        ws.addCellElement(new DefaultCellElement(0, 2, 2, 1, null, plain.deriveBackground(ColorBackground.getInstance(Color.blue))));
        BufferedImage image = paint(ws, 0);

        assertEquals(RED, image.getRGB(X0 + 50, Y0 + 20));
        assertEquals(WHITE, image.getRGB(X0 + 150, Y0 + 20));
        // the box of B1 is outlined on all four sides
        assertEquals(new Rectangle(X0 + W, Y0, W + 1, H + 1), ink(image, new Rectangle(X0 + W - 5, Y0, W + 10, H + 5), BLUE));

        Rectangle right = ink(image, cellArea(2, 0), GREEN);
        Rectangle centred = ink(image, cellArea(3, 0), GREEN);
        // The right-aligned text starts past the middle of column C and ends inside it.
        assertTrue(right.x > X0 + 2 * W + W / 2 && right.x + right.width <= X0 + 3 * W);
        int leftGap = centred.x - (X0 + 3 * W), rightGap = X0 + 4 * W - centred.x - centred.width;
        // Equal gaps within 2 pixels leave room for rounding of glyph widths.
        assertTrue(Math.abs(leftGap - rightGap) <= 2);

        Rectangle wrapped = ink(image, cellArea(0, 1), GREEN);
        Rectangle single = ink(image, cellArea(1, 1), GREEN);
        // Wrapping takes at least three lines, while the single-line text stays one line high.
        assertTrue(wrapped.height > 2 * single.height);
        // The single line is longer than the cell, and its ink reaches the cell's last pixel
        // column instead of stopping short.
        assertTrue(single.x + single.width >= X0 + 2 * W - 1);

        // the image is centred by the alignments
        assertEquals(new Rectangle(X0 + 2 * W + 45, Y0 + H + 15, 10, 10), ink(image, cellArea(2, 1), 0xffff00ff));

        // The merged cell covers two columns of row 2 (200 x 40), and nothing blue is painted in
        // columns C and D of that row.
        assertEquals(new Rectangle(X0, Y0 + 2 * H, 2 * W, H), ink(image, new Rectangle(X0, Y0 + 2 * H, 4 * W, H), BLUE));
    }

    @Test
    public void paintsBackgroundsAndFloatShapes() {
        WorkSheet ws = sheet();
        Style plain = Style.getInstance();
        cell(ws, 0, 0, null, plain.deriveBackground(new PatternBackground(2, Color.red, Color.green)));
        // A 2 x 1 tile, red then blue, repeated across column B from its left edge.
        BufferedImage texture = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        texture.setRGB(0, 0, RED);
        texture.setRGB(1, 0, BLUE);
        cell(ws, 1, 0, null, plain.deriveBackground(new TextureBackground(texture)));
        IntervalColorBackground stripes = new IntervalColorBackground();
        stripes.setColor(Color.red);
        stripes.setPosition(1);
        stripes.setUnit(1);
        stripes.setUnitLen(5);
        cell(ws, 2, 0, null, plain.deriveBackground(stripes));
        BufferedImage dot = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        // A TYPE_INT_ARGB raster is backed by an int buffer, so filling it makes every pixel
        // opaque green.
        Arrays.fill(((java.awt.image.DataBufferInt) dot.getRaster().getDataBuffer()).getData(), GREEN);
        cell(ws, 3, 0, null, plain.deriveBackground(new ImageBackground(dot, ImageBackground.LAYOUT_CENTER)));
        // an oval filled with its colour background and a line, floating over row 2
        FloatElement oval = new FloatElement(0, 2, 10, 0, new Dimension(80, 40), new OvalShapePainter());
        oval.setStyle(plain.deriveBackground(ColorBackground.getInstance(Color.blue)));
        ws.addFloatElement(oval);
        FloatElement line = new FloatElement(1, 2, 0, 0, new Dimension(40, 40), new LineShapePainter(false));
        // The line is drawn in the colour of the style's font, which the red pixel below checks.
        line.setStyle(plain.deriveFRFont(font(Color.red)));
        ws.addFloatElement(line);
        // the report's own background under the cells
        ws.getReportSettings().setBackground(ColorBackground.getInstance(Color.yellow));
        BufferedImage image = paint(ws, 0);

        // The pattern alternates red and green from the cell's top-left pixel.
        assertEquals(RED, image.getRGB(X0, Y0));
        assertEquals(GREEN, image.getRGB(X0 + 1, Y0));
        assertEquals(RED, image.getRGB(X0 + W, Y0 + 5));
        assertEquals(BLUE, image.getRGB(X0 + W + 1, Y0 + 5));
        // The stripes paint offset 2 of column C red and leave offset 7 to the report background.
        assertEquals(RED, image.getRGB(X0 + 2 * W + 2, Y0 + 20));
        assertEquals(YELLOW, image.getRGB(X0 + 2 * W + 7, Y0 + 20));
        assertEquals(new Rectangle(X0 + 3 * W + 45, Y0 + 15, 10, 10), ink(image, cellArea(3, 0), GREEN));
        // the oval: filled in the middle, not in its corners
        assertEquals(BLUE, image.getRGB(X0 + 50, Y0 + 2 * H + 20));
        assertEquals(YELLOW, image.getRGB(X0 + 12, Y0 + 2 * H + 2));
        // the line goes from the top-left to the bottom-right corner
        assertEquals(RED, image.getRGB(X0 + W + 20, Y0 + 2 * H + 20));
        assertEquals(YELLOW, image.getRGB(X0 + W + 20, Y0 + 2 * H + 5));
        // D4 holds no cell, yet the report background still covers it.
        assertEquals(YELLOW, image.getRGB(X0 + 300, Y0 + 150));
        assertEquals(WHITE, image.getRGB(X0 - 2, Y0 + 150));
    }

    static ReportHF hf(String left, String center, String right) {
        ReportHF hf = new ReportHF();
        // Every part gets an element, even an empty one. The red font is what ink looks for.
        hf.getLeftList().add(new TextHFElement(left, font(Color.red)));
        hf.getCenterList().add(new TextHFElement(center, font(Color.red)));
        hf.getRightList().add(new TextHFElement(right, font(Color.red)));
        return hf;
    }

    static int[] pixels(BufferedImage image, Rectangle r) {
        // Row-major ARGB values with scan size r.width, so two equal-sized areas compare element
        // by element.
        return image.getRGB(r.x, r.y, r.width, r.height, null, 0, r.width);
    }

    @Test
    public void headersAndFootersShowPageNumbers() {
        WorkSheet ws = sheet();
        // 20 rows of 40 are 800 pixels at 6 rows a page: pages of 6, 6, 6 and 2 rows.
        for (int r = 0; r < 20; r++) {
            ws.setRowHeight(r, H);
            ws.addCellElement(new DefaultCellElement(0, r, "$$page_number"));
        }
        ws.setHeader(ReportConstants.REPORTPAGE_DEFAULT, hf("", "$$page_number/$$totalPage_number", ""));
        ws.setFooter(ReportConstants.REPORTPAGE_DEFAULT, hf("", "", "$$page_number"));
        // 6 rows of 40 fit 240 pixels: 4 pages
        BufferedImage page2 = paint(ws, 1);
        // The header band sits below the 48-pixel top margin, 24 high and 480 wide between the
        // side margins.
        Rectangle header = new Rectangle(X0, 48, 480, 24);
        // 384 - 48 - 24 = 312, just above the bottom margin.
        Rectangle footer = new Rectangle(X0, 384 - 48 - 24, 480, 24);
        Rectangle headerInk = ink(page2, header, RED);
        assertTrue(Math.abs(headerInk.x - X0 - (480 - headerInk.width) / 2) <= 2);
        assertTrue(ink(page2, footer, RED).x > X0 + 400);
        // No header ink spills into the top margin.
        assertTrue(ink(page2, new Rectangle(0, 0, 576, 48), RED) == null);

        // as painted from the numbers themselves
        WorkSheet literal = sheet();
        literal.setHeader(ReportConstants.REPORTPAGE_DEFAULT, hf("", "2/4", ""));
        literal.setFooter(ReportConstants.REPORTPAGE_DEFAULT, hf("", "", "2"));
        literal.addCellElement(new DefaultCellElement(0, 0, "2"));
        BufferedImage expected = paint(literal, 0);
        assertTrue(Arrays.equals(pixels(expected, header), pixels(page2, header)));
        assertTrue(Arrays.equals(pixels(expected, footer), pixels(page2, footer)));
        assertTrue(Arrays.equals(pixels(expected, cellArea(0, 0)), pixels(page2, cellArea(0, 0))));
        literal.setHeader(ReportConstants.REPORTPAGE_DEFAULT, hf("", "1/4", ""));
        // A different number changes the header pixels, so the equalities above are not met by
        // chance.
        assertFalse(Arrays.equals(pixels(paint(literal, 0), header), pixels(page2, header)));
    }
}
