package com.fr.report;

import java.io.Serializable;

/**
 * A paper size in inches.
 */
public class PaperSize implements Cloneable, Serializable {
    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(8.5, 11);
    /**
     * NOTE has the same size as LETTER, so the two are equal under equals.
     */
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(8.5, 11);
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(8.5, 14);
    public static final PaperSize PAPERSIZE_A0 = mm(841, 1189);
    public static final PaperSize PAPERSIZE_A1 = mm(594, 841);
    public static final PaperSize PAPERSIZE_A2 = mm(420, 594);
    public static final PaperSize PAPERSIZE_A3 = mm(297, 420);
    public static final PaperSize PAPERSIZE_A4 = mm(210, 297);
    public static final PaperSize PAPERSIZE_A5 = mm(148, 210);
    public static final PaperSize PAPERSIZE_A6 = mm(105, 148);
    public static final PaperSize PAPERSIZE_A7 = mm(74, 105);
    public static final PaperSize PAPERSIZE_A8 = mm(52, 74);
    public static final PaperSize PAPERSIZE_B0 = mm(1000, 1414);
    public static final PaperSize PAPERSIZE_B1 = mm(707, 1000);
    public static final PaperSize PAPERSIZE_B2 = mm(500, 707);
    public static final PaperSize PAPERSIZE_B3 = mm(353, 500);
    public static final PaperSize PAPERSIZE_B4 = mm(250, 353);
    public static final PaperSize PAPERSIZE_B5 = mm(176, 250);
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(11, 17);
    /**
     * LEDGER is TABLOID turned sideways; with width and height swapped they are not equal.
     */
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(17, 11);
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(5.5, 8.5);

    private double width;
    private double height;

    public PaperSize() {
        this(PAPERSIZE_A4_WIDTH, PAPERSIZE_A4_HEIGHT);
    }

    /**
     * Compile-time constants, so they hold their values though declared after the static sizes
     * above. The default size is unrounded (8.2677 by 11.6929), so it does not equal PAPERSIZE_A4.
     */
    private static final double PAPERSIZE_A4_WIDTH = 210 / 25.4;
    private static final double PAPERSIZE_A4_HEIGHT = 297 / 25.4;

    public PaperSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    private static PaperSize mm(double width, double height) {
        // Millimetres to inches, rounded to two decimals: 210 mm gives 8.2677, stored as 8.27; 297
        // mm gives 11.69.
        return new PaperSize(Math.round(width / 25.4 * 100) / 100.0, Math.round(height / 25.4 * 100) / 100.0);
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PaperSize)) {
            return false;
        }
        PaperSize o = (PaperSize) obj;
        return width == o.width && height == o.height;
    }

    public int hashCode() {
        long bits = Double.doubleToLongBits(width) * 31 + Double.doubleToLongBits(height);
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
        return "PaperSize[" + width + "," + height + "]";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
