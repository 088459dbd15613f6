package com.fr.base.background;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A colour shaded across the shape so that a flat bar looks rounded: darker at both edges,
 * lighter in the middle. Vertical bars are shaded from left to right, horizontal bars from top to
 * bottom.
 */
public class Simulation3DBackground extends AbstractBackground {
    private Color color;
    private boolean column = true;
    private boolean horizontal = false;
    private float alpha = 1.0f;

    public Simulation3DBackground(Color color, boolean column, boolean horizontal) {
        this.color = color;
        this.column = column;
        this.horizontal = horizontal;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isColumn() {
        return column;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        if (alpha < 1.0f) {
            // AlphaComposite accepts only 0 to 1, so a negative alpha is raised to 0. An alpha of
            // 1 or more leaves the composite untouched.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
        }
        Rectangle2D b = shape.getBounds2D();
        Color dark = color.darker();
        // Each channel moves halfway to 255 and alpha is kept; for example, 100 becomes 100 + 155
        // / 2 = 177.
        Color light = brighter(color);
        if (horizontal) {
            float midY = (float) b.getCenterY();
            g2d.setPaint(new GradientPaint(0, (float) b.getMinY(), dark, 0, midY, light, false));
            // Each half is filled with its own gradient, dark at the edge and light at the centre.
            // Clipping the fill to that half stops the two gradients from overlapping.
            clipFill(g2d, shape, new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight() / 2));
            g2d.setPaint(new GradientPaint(0, midY, light, 0, (float) b.getMaxY(), dark, false));
            clipFill(g2d, shape, new Rectangle2D.Double(b.getX(), b.getCenterY(), b.getWidth(), b.getHeight() / 2));
        } else {
            float midX = (float) b.getCenterX();
            g2d.setPaint(new GradientPaint((float) b.getMinX(), 0, dark, midX, 0, light, false));
            clipFill(g2d, shape, new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth() / 2, b.getHeight()));
            g2d.setPaint(new GradientPaint(midX, 0, light, (float) b.getMaxX(), 0, dark, false));
            clipFill(g2d, shape, new Rectangle2D.Double(b.getCenterX(), b.getY(), b.getWidth() / 2, b.getHeight()));
        }
        // Composite and paint are restored so the caller's graphics state is unchanged.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    private static void clipFill(Graphics2D g2d, Shape shape, Rectangle2D part) {
        Shape oldClip = g2d.getClip();
        g2d.clip(part);
        g2d.fill(shape);
        // Restore the clip so the first half does not cut off the second half or later drawing.
        g2d.setClip(oldClip);
    }

    private static Color brighter(Color c) {
        int r = c.getRed() + (255 - c.getRed()) / 2;
        int gr = c.getGreen() + (255 - c.getGreen()) / 2;
        int b = c.getBlue() + (255 - c.getBlue()) / 2;
        return new Color(r, gr, b, c.getAlpha());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Simulation3DBackground)) {
            return false;
        }
        Simulation3DBackground o = (Simulation3DBackground) obj;
        return column == o.column && horizontal == o.horizontal && alpha == o.alpha
                && (color == null ? o.color == null : color.equals(o.color));
    }

    public int hashCode() {
        return (color == null ? 0 : color.hashCode()) + (horizontal ? 1 : 0);
    }
}
