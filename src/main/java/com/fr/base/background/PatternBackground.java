package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A two-colour 8x8 bitmap pattern: set bits take the foreground colour, clear bits the background.
 */
public class PatternBackground extends AbstractBackground {
    /** Each pattern is eight rows of eight bits, the high bit leftmost. */
    private static final int[][] PATTERNS = new int[][]{
            {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF}, // solid
            {0x88, 0x00, 0x22, 0x00, 0x88, 0x00, 0x22, 0x00}, // 12% dots
            {0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // 50% checker
            {0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00}, // horizontal lines
            {0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88}, // vertical lines
            {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01}, // backward diagonal
            {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80}, // forward diagonal
            {0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // grid
            {0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81}, // diagonal cross
            {0xEE, 0xFF, 0xBB, 0xFF, 0xEE, 0xFF, 0xBB, 0xFF}  // 75%
    };

    private int patternIndex = 0;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public PatternBackground() {
    }

    public PatternBackground(int patternIndex, Color foreground, Color background) {
        this.patternIndex = patternIndex;
        this.foreground = foreground;
        this.background = background;
    }

    public static int getPatternCount() {
        return PATTERNS.length;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    public void setPatternIndex(int patternIndex) {
        this.patternIndex = patternIndex;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public void paint(Graphics g, Shape shape) {
        // An index outside the table is clamped to the first or last pattern rather than failing.
        int[] bits = PATTERNS[Math.max(0, Math.min(PATTERNS.length - 1, patternIndex))];
        // The tile is rebuilt on every paint from the current colours and index.
        BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        // A null colour becomes 0, a fully transparent pixel, so that part of the pattern shows
        // whatever lies beneath.
        int fg = foreground == null ? 0 : foreground.getRGB();
        int bg = background == null ? 0 : background.getRGB();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Bit 7 is the leftmost pixel: a row of 0x80 sets only x = 0, and 0x01 only x = 7.
                tile.setRGB(x, y, ((bits[y] >> (7 - x)) & 1) == 1 ? fg : bg);
            }
        }
        Rectangle b = shape.getBounds();
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // Anchoring the tile at the shape's top-left keeps the pattern aligned to each shape
        // rather than to the device origin.
        g2d.setPaint(new TexturePaint(tile, new Rectangle(b.x, b.y, 8, 8)));
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PatternBackground)) {
            return false;
        }
        PatternBackground o = (PatternBackground) obj;
        return patternIndex == o.patternIndex && eq(foreground, o.foreground) && eq(background, o.background);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // 961 is 31 * 31, weighting the index, foreground and background hashes in turn.
        return patternIndex * 961 + (foreground == null ? 0 : foreground.hashCode() * 31)
                + (background == null ? 0 : background.hashCode());
    }
}
