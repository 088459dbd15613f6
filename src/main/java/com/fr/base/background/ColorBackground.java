package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A plain colour background. Instances are immutable; getInstance shares them.
 */
public class ColorBackground extends AbstractBackground {
    private static final java.util.Map CACHE = new java.util.HashMap();

    private Color color;

    protected ColorBackground(Color color) {
        this.color = color;
    }

    public static synchronized ColorBackground getInstance(Color color) {
        // A null colour gets its own cache key and paints nothing.
        Object key = color == null ? (Object) "null" : (Object) color;
        ColorBackground bg = (ColorBackground) CACHE.get(key);
        if (bg == null) {
            bg = new ColorBackground(color);
            // Past 1024 colours, new colours get a fresh instance that is not cached, so equal
            // backgrounds need not be the same object. Compare them with equals.
            if (CACHE.size() < 1024) {
                CACHE.put(key, bg);
            }
        }
        return bg;
    }

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        // Restore the caller's paint so later drawing on the same graphics is unaffected.
        g2d.setPaint(oldPaint);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ColorBackground)) {
            return false;
        }
        Color other = ((ColorBackground) obj).color;
        return color == null ? other == null : color.equals(other);
    }

    public int hashCode() {
        return color == null ? 0 : color.hashCode();
    }

    public String toString() {
        return "ColorBackground[" + color + "]";
    }
}
