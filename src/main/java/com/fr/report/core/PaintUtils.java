package com.fr.report.core;

import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.report.FloatElement;
import com.fr.report.PageIterator;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.doc.PaintDoc;
import com.fr.report.painter.shape.ShapePainter;
import com.fr.report.script.Primitive;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Turns cell values into text and paints cells and float elements: background, borders and
 * content (text, image or Painter) laid out by the style.
 */
public class PaintUtils {
    /** Horizontal alignment codes of Style (SwingConstants). */
    private static final int CENTER = 0;
    private static final int RIGHT = 4;
    /** Vertical alignment codes of Style. */
    private static final int TOP = 1;
    private static final int BOTTOM = 3;

    private PaintUtils() {
    }

    /**
     * The text a cell shows for a value: a formula shows its result, empty values show "", numbers
     * and dates go through the format when there is one, anything else is its string.
     */
    public static String valueToText(Object value, Format format) {
        // Unwraps nested formulas down to a plain result.
        while (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        // Primitive.NULL shows as empty, like a Java null.
        if (value == null || value == Primitive.NULL) {
            return "";
        }
        if (format != null && (value instanceof Number || value instanceof Date)) {
            try {
                return format.format(value);
            } catch (IllegalArgumentException e) {
                return value.toString();
            }
        }
        return value.toString();
    }

    /**
     * The style a text needs in a cell of width x height: for "single line, adjust font" the font
     * shrinks (down to size 1) until the text fits the width inside the paddings; any other style
     * is returned unchanged.
     */
    public static Style modCellStyleString(int width, int height, String text, Style style) {
        // Any other text style, or a null style or text, is returned unchanged.
        if (style == null || text == null || style.getTextStyle() != Style.TEXTSTYLE_SINGLELINEADJUSTFONT) {
            return style;
        }
        FRFont font = style.getFRFont() == null ? FRFont.getInstance() : style.getFRFont();
        // Example: width 80 with paddings 2 and 2 leaves 76 for the text.
        int available = width - style.getPaddingLeft() - style.getPaddingRight();
        int size = font.getSize();
        // Shrinks one size at a time. Size 1 is used even when the text still does not fit.
        while (size > 1 && GraphHelper.getFontMetrics(font.applySize(size)).stringWidth(text) > available) {
            size--;
        }
        // The same style object is returned when no shrinking was needed.
        return size == font.getSize() ? style : style.deriveFRFont(font.applySize(size));
    }

    public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height) {
        while (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        if (value == null || value == Primitive.NULL) {
            return;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        // Order matters: a Painter or Image is drawn as such. Only other values become text.
        if (value instanceof Painter) {
            ((Painter) value).paint(g2d, width, height, style);
        } else if (value instanceof Image) {
            paintImage(g2d, (Image) value, style, width, height);
        } else if (value instanceof SubReport && ((SubReport) value).getExecutedReport() != null) {
            // the first page of the executed sub-report, its grid at the cell's corner
            PageIterator pages = ((SubReport) value).getExecutedReport().generateReportPageIterator();
            if (pages.hasNext()) {
                ReportPage page = pages.next();
                Graphics2D g = (Graphics2D) g2d.create();
                // Clipped so the sub-report never draws outside its cell.
                g.clipRect(0, 0, width, height);
                // Moves the page's body, past its left margin, top margin and header, to the
                // cell's corner.
                g.translate(-page.getMarginLeft(), -page.getMarginTop() - page.getHeaderHeight());
                new PaintDoc(page, g, false).convert();
                g.dispose();
            }
        } else {
            paintText(g2d, valueToText(value, style.getFormat()), style, width, height);
        }
    }

    /**
     * Paints the part drawEffect (relative to the cell's origin) of a cell whose whole place on
     * the page is toDrawEffect.
     */
    public static void paintContent(Graphics2D g2d, Object value, Style style, Rectangle toDrawEffect, Rectangle drawEffect) {
        // The painting is moved to the cell's place, clipped to drawEffect, and disposed after, so
        // g2d keeps its state.
        Graphics2D g = prepare(g2d, toDrawEffect, drawEffect);
        try {
            paintContent(g, value, style, toDrawEffect.width, toDrawEffect.height);
        } finally {
            g.dispose();
        }
    }

    public static void paintBackground(Graphics2D g2d, Style style, Rectangle toDrawEffect, Rectangle drawEffect) {
        if (style == null || style.getBackground() == null) {
            return;
        }
        Graphics2D g = prepare(g2d, toDrawEffect, drawEffect);
        try {
            style.getBackground().paint(g, new Rectangle2D.Double(0, 0, toDrawEffect.width, toDrawEffect.height));
        } finally {
            g.dispose();
        }
    }

    public static void paintBorder(Graphics2D g2d, Style style, Rectangle toDrawEffect, Rectangle drawEffect) {
        if (style == null) {
            return;
        }
        // the lines lie on the grid lines around the cell: the right and bottom ones fall just
        // past it, so the part drawn is widened by the thickest line
        Rectangle part = null;
        // drawEffect is relative to the cell's origin, like the clip set by prepare.
        if (drawEffect != null) {
            // Example: lines of size 1 and 2 widen the part by 2 on every side.
            int grow = Math.max(Math.max(GraphHelper.getLineStyleSize(style.getBorderTop()), GraphHelper.getLineStyleSize(style.getBorderBottom())),
                    Math.max(GraphHelper.getLineStyleSize(style.getBorderLeft()), GraphHelper.getLineStyleSize(style.getBorderRight())));
            part = new Rectangle(drawEffect);
            part.grow(grow, grow);
        }
        Graphics2D g = prepare(g2d, toDrawEffect, part);
        try {
            paintBorder(g, style, toDrawEffect.width, toDrawEffect.height);
        } finally {
            g.dispose();
        }
    }

    private static void paintBorder(Graphics2D g, Style style, double width, double height) {
        // Each line runs along the cell's edge, so the bottom and right lines lie at height and
        // width.
        drawBorderLine(g, style.getBorderTop(), style.getBorderTopColor(), 0, 0, width, 0);
        drawBorderLine(g, style.getBorderLeft(), style.getBorderLeftColor(), 0, 0, 0, height);
        drawBorderLine(g, style.getBorderBottom(), style.getBorderBottomColor(), 0, height, width, height);
        drawBorderLine(g, style.getBorderRight(), style.getBorderRightColor(), width, 0, width, height);
    }

    private static void drawBorderLine(Graphics2D g, int lineStyle, Color color, double x1, double y1, double x2, double y2) {
        // Line style 0 draws nothing, and the colour is not touched.
        if (lineStyle == 0) {
            return;
        }
        // A null colour draws black.
        g.setPaint(color == null ? Color.black : color);
        GraphHelper.drawLine(g, x1, y1, x2, y2, lineStyle);
    }

    /**
     * Background, content and border of the float element in a box of width x height.
     */
    public static void paintFloatElement(Graphics2D g2d, FloatElement floatElement, int width, int height) {
        Style style = floatElement.getStyle() == null ? Style.DEFAULT_STYLE : floatElement.getStyle();
        // a shape fills itself with the background and draws its own outline
        boolean shape = floatElement.getValue() instanceof ShapePainter;
        if (style.getBackground() != null && !shape) {
            style.getBackground().paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        }
        // Content over background, then the border on top, so text never hides the lines.
        paintContent(g2d, floatElement.getValue(), style, width, height);
        if (!shape) {
            paintBorder(g2d, style, width, height);
        }
    }

    public static void paintFloatElement(Graphics2D g2d, FloatElement floatElement, Rectangle toDrawEffect, Rectangle drawEffect) {
        Graphics2D g = prepare(g2d, toDrawEffect, drawEffect);
        try {
            paintFloatElement(g, floatElement, toDrawEffect.width, toDrawEffect.height);
        } finally {
            g.dispose();
        }
    }

    /**
     * The caller's Graphics2D is never changed. Callers dispose the returned copy.
     */
    private static Graphics2D prepare(Graphics2D g2d, Rectangle toDrawEffect, Rectangle drawEffect) {
        Graphics2D g = (Graphics2D) g2d.create();
        g.translate(toDrawEffect.x, toDrawEffect.y);
        if (drawEffect != null) {
            g.clip(drawEffect);
        }
        return g;
    }

    /**
     * Image layout 1 (the default) draws the image at its size placed by the alignment; any
     * other layout stretches it over the cell.
     */
    private static void paintImage(Graphics2D g, Image image, Style style, int width, int height) {
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        // A width or height not yet known (negative in AWT) or zero draws nothing.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        if (style.getImageLayout() != 1) {
            g.drawImage(image, 0, 0, width, height, null);
            return;
        }
        // At its own size the image is placed by the style's alignments, with no padding.
        g.drawImage(image, alignX(style.getHorizontalAlignment(), iw, 0, width), alignY(style.getVerticalAlignment(), ih, height), null);
    }

    /**
     * Text in the style's font and colour inside the paddings: wrapped at the width for the wrap
     * style (and at line breaks always), lines placed by the alignments.
     */
    private static void paintText(Graphics2D g, String text, Style style, int width, int height) {
        if (text.length() == 0) {
            return;
        }
        // May shrink the font for the single-line adjust style before any measuring.
        style = modCellStyleString(width, height, text, style);
        FRFont font = style.getFRFont() == null ? FRFont.getInstance() : style.getFRFont();
        g.setFont(font);
        g.setPaint(font.getForeground() == null ? Color.black : font.getForeground());
        FontMetrics fm = g.getFontMetrics(font);
        int left = style.getPaddingLeft();
        // At least 1, so wrapping always has a positive width.
        int available = Math.max(width - left - style.getPaddingRight(), 1);
        List lines = splitLines(text, fm, available, style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
        // Negative line spacing is ignored.
        int lineHeight = fm.getHeight() + Math.max(style.getLineSpacing(), 0);
        // Centres the whole block, then adds the ascent for the first baseline. Height 40, two
        // lines of 15: top 5.
        int y = alignY(style.getVerticalAlignment(), lineHeight * lines.size(), height) + fm.getAscent();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            g.drawString(line, alignX(style.getHorizontalAlignment(), fm.stringWidth(line), left, available), y);
            y += lineHeight;
        }
    }

    private static List splitLines(String text, FontMetrics fm, int width, boolean wrap) {
        List lines = new ArrayList();
        // CRLF is tried first so it counts as one break. The -1 keeps trailing empty lines: "a\n"
        // gives two lines.
        String[] paragraphs = text.split("\r\n|\n|\r", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            if (!wrap) {
                lines.add(rest);
                continue;
            }
            // A single character wider than the width stays on its own line, so the loop always
            // ends.
            while (fm.stringWidth(rest) > width && rest.length() > 1) {
                int cut = 1;
                // cut becomes the number of characters that fit, at least 1.
                while (cut < rest.length() && fm.stringWidth(rest.substring(0, cut + 1)) <= width) {
                    cut++;
                }
                // Breaks after the last space at or before the first character that does not fit,
                // keeping the space on the line.
                int space = rest.lastIndexOf(' ', cut);
                // A space at position 0 is not used, so no empty line is made.
                if (space > 0) {
                    cut = space + 1;
                }
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut);
            }
            lines.add(rest);
        }
        return lines;
    }

    /**
     * Any code other than CENTER or RIGHT is left-aligned.
     */
    private static int alignX(int alignment, int contentWidth, int left, int width) {
        if (alignment == CENTER) {
            // Example: left 2, width 76, content 40 gives 20. Wider content starts left of the
            // padding.
            return left + (width - contentWidth) / 2;
        }
        if (alignment == RIGHT) {
            return left + width - contentWidth;
        }
        return left;
    }

    private static int alignY(int alignment, int contentHeight, int height) {
        if (alignment == TOP) {
            return 0;
        }
        if (alignment == BOTTOM) {
            return height - contentHeight;
        }
        // Any code other than TOP or BOTTOM is centred vertically.
        return (height - contentHeight) / 2;
    }
}
