package com.fr.base.core;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers. Line styles are the border codes of the report (as in Excel): 0 none, 1 thin,
 * 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double, 7 hair, 8 medium dashed, 9 dash dot,
 * 10 medium dash dot, 11 dash dot dot, 12 medium dash dot dot, 13 slanted dash dot.
 */
public class GraphHelper {
    /**
     * Only gives a Graphics for measuring fonts; nothing drawn on it is used.
     */
    private static final BufferedImage MEASURE_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private GraphHelper() {
    }

    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * A new image; sizes below 1 become 1.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // BufferedImage rejects sizes of zero or less, so they become 1.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
    }

    /**
     * A copy of the image as an ARGB buffered image.
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        // getWidth(null) is -1 while the size is unknown, which yields a 1x1 image. ARGB keeps
        // transparency.
        BufferedImage bi = createBufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /**
     * The image itself when it is a buffered image, else an ARGB copy of it.
     */
    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            // Returned as is, not copied, so drawing on the result changes the caller's image.
            return (BufferedImage) image;
        }
        return createBufferedImageFromImage(image);
    }

    public static FontMetrics getFontMetrics(Font font) {
        Graphics2D g = MEASURE_IMAGE.createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            // Disposed even when measuring throws.
            g.dispose();
        }
    }

    /**
     * The size of the text's box, rotated by the angle in degrees.
     */
    public static Dimension2D stringDimension(String text, Font font, double rotation, FontRenderContext frc) {
        double w = 0;
        double h = 0;
        // Null or empty text has width 0 but still the font's line height.
        if (text != null && text.length() > 0) {
            TextLayout layout = new TextLayout(text, font, frc);
            w = layout.getAdvance();
            h = layout.getAscent() + layout.getDescent() + layout.getLeading();
        } else {
            h = font.getLineMetrics("", frc).getHeight();
        }
        Rectangle2D box = new Rectangle2D.Double(0, 0, w, h);
        if (rotation != 0) {
            // The bounds of the rotated box: a 10 x 2 box at 90 degrees gives 2 x 10, at 45
            // degrees about 8.49 x 8.49.
            box = AffineTransform.getRotateInstance(Math.toRadians(rotation)).createTransformedShape(box).getBounds2D();
        }
        Dimension2D dim = new DoubleDimension();
        dim.setSize(box.getWidth(), box.getHeight());
        return dim;
    }

    /**
     * The width in pixels of a line of the style.
     */
    public static int getLineStyleSize(int style) {
        // Style 0 is 0 pixels, medium styles 2, thick and double 3; unknown codes count as thin.
        switch (style) {
            case 0:
                return 0;
            case 2:
            case 8:
            case 10:
            case 12:
            case 13:
                return 2;
            case 5:
            case 6:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The stroke of the line style.
     */
    public static Stroke getStroke(int style) {
        // At least 1, so style 0 still gets a drawable stroke here.
        float width = Math.max(1, getLineStyleSize(style));
        switch (style) {
            case 3:
            case 8:
                // Dashes scale with the width: medium dashed (8) at width 2 draws 8 on, 4 off.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * width, 2 * width}, 0);
            case 4:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{width, width}, 0);
            case 7:
                // Hair keeps a fixed 1 on, 1 off pattern.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{1f, 1f}, 0);
            case 9:
            case 10:
            case 13:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * width, width, width, width}, 0);
            case 11:
            case 12:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * width, width, width, width, width, width}, 0);
            default:
                return new BasicStroke(width);
        }
    }

    /**
     * Draws the shape's outline with the current stroke.
     */
    public static void draw(Graphics g, Shape shape) {
        ((Graphics2D) g).draw(shape);
    }

    /**
     * Draws the shape's outline in the line style; style 0 draws nothing.
     */
    public static void draw(Graphics g, Shape shape, int style) {
        if (style == 0 || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        if (style == 6) {
            // double line: the outline of a 3 pixel wide stroke, drawn thin, gives two lines
            Shape outer = new BasicStroke(3f).createStrokedShape(shape);
            g2d.setStroke(new BasicStroke(1f));
            g2d.draw(outer);
        } else {
            g2d.setStroke(getStroke(style));
            g2d.draw(shape);
        }
        // The caller's stroke is restored, so the style does not leak into later drawing.
        g2d.setStroke(old);
    }

    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
        // Style 1 is thin.
        drawLine(g, x1, y1, x2, y2, 1);
    }

    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int style) {
        draw(g, new Line2D.Double(x1, y1, x2, y2), style);
    }

    public static void drawRect(Graphics g, double x, double y, double width, double height) {
        draw(g, new Rectangle2D.Double(x, y, width, height), 1);
    }

    public static void fillRect(Graphics g, double x, double y, double width, double height) {
        fill(g, new Rectangle2D.Double(x, y, width, height));
    }

    public static void fill(Graphics g, Shape shape) {
        ((Graphics2D) g).fill(shape);
    }

    /**
     * Keeps double sizes, since java.awt.Dimension holds ints.
     */
    private static class DoubleDimension extends Dimension2D {
        private double width;
        private double height;

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

        public void setSize(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }
}
