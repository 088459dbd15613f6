package com.fr.report;

import java.io.Serializable;

/**
 * Page margins in inches.
 */
public class Margin implements Cloneable, Serializable {
    private double top;
    private double left;
    private double bottom;
    private double right;

    /**
     * Defaults in inches: 0.27 top and bottom, 0.75 left and right.
     */
    public Margin() {
        this(0.27, 0.75, 0.27, 0.75);
    }

    public Margin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin o = (Margin) obj;
        return top == o.top && left == o.left && bottom == o.bottom && right == o.right;
    }

    public int hashCode() {
        // Truncated weighted sum, so equal margins give equal hashes. Default margin: 270 + 75 +
        // 2.7 + 0.75 = 348.45, hash 348.
        return (int) (top * 1000 + left * 100 + bottom * 10 + right);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is complete here because every field is a primitive.
        return super.clone();
    }
}
