package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Chart plot background with alternating bands: every second step of the value axis is filled
 * with the colour. The axis position (1 top, 2 left, 3 bottom, 4 right) gives the direction: a
 * left or right axis gives horizontal bands counted upward from the bottom, a top or bottom axis
 * vertical bands counted from the left. A step is unit * unitLen pixels wide.
 */
public class IntervalColorBackground extends AbstractBackground {
    private Color color = new Color(232, 232, 232);
    /**
     * The default of 2 is a left axis, which gives horizontal bands.
     */
    private int position = 2;
    private double unit = 0;
    private double unitLen = 0;

    public IntervalColorBackground() {
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getUnit() {
        return unit;
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }

    public double getUnitLen() {
        return unitLen;
    }

    public void setUnitLen(double unitLen) {
        this.unitLen = unitLen;
    }

    public void paint(Graphics g, Shape shape) {
        double step = unit * unitLen;
        // A zero or negative unit or length would never advance the loops, so nothing is painted
        // until both are positive.
        if (color == null || step <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Shape oldClip = g2d.getClip();
        g2d.clip(shape);
        g2d.setPaint(color);
        Rectangle2D b = shape.getBounds2D();
        // Only 2 and 4 give horizontal bands; every other position value, 1 and 3 included, gives
        // vertical ones.
        if (position == 2 || position == 4) {
            // Bands start at the bottom edge and go up. For height 100 and step 10 they fill y
            // 90-100, 70-80, and so on down to 10-20. A band reaching past the top is cut by the
            // clip.
            for (double y = b.getMaxY() - step; y + step > b.getMinY(); y -= 2 * step) {
                g2d.fill(new Rectangle2D.Double(b.getX(), y, b.getWidth(), step));
            }
        } else {
            for (double x = b.getMinX(); x < b.getMaxX(); x += 2 * step) {
                g2d.fill(new Rectangle2D.Double(x, b.getY(), step, b.getHeight()));
            }
        }
        g2d.setClip(oldClip);
        g2d.setPaint(oldPaint);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IntervalColorBackground)) {
            return false;
        }
        IntervalColorBackground o = (IntervalColorBackground) obj;
        return position == o.position && unit == o.unit && unitLen == o.unitLen
                && (color == null ? o.color == null : color.equals(o.color));
    }

    public int hashCode() {
        // Unit and length are left out of the hash, which stays consistent with equals.
        return (color == null ? 0 : color.hashCode()) + position;
    }
}
