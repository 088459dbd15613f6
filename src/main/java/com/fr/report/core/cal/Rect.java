package com.fr.report.core.cal;

/**
 * A block of cells given by inclusive column and row bounds.
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Grows this block to cover other too.
     */
    public void union(Rect other) {
        // A null block leaves this one unchanged.
        if (other == null) {
            return;
        }
        // The result is the smallest block covering both. Because bounds are inclusive, [0,0,1,1]
        // with [3,2,3,2] gives [0,0,3,2].
        left = Math.min(left, other.left);
        top = Math.min(top, other.top);
        right = Math.max(right, other.right);
        bottom = Math.max(bottom, other.bottom);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) obj;
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    public int hashCode() {
        // This agrees with equals. For [1,2,3,4] it gives 31810; large bounds wrap around silently
        // and still agree.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    public String toString() {
        return "[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
