package com.fr.chart.core;

import com.fr.base.xml.XMLableReader;

import java.awt.Color;

/**
 * Reads typed attributes; a missing attribute gives the default passed in.
 */
public class XMLAttrs {

    private XMLAttrs() {
    }

    public static int i(XMLableReader reader, String name, int def) {
        String v = reader.getAttr(name);
        // A present but unparsable value throws NumberFormatException instead of falling back to
        // the default.
        return v == null ? def : Integer.parseInt(v);
    }

    public static double d(XMLableReader reader, String name, double def) {
        String v = reader.getAttr(name);
        return v == null ? def : Double.parseDouble(v);
    }

    public static float f(XMLableReader reader, String name, float def) {
        String v = reader.getAttr(name);
        return v == null ? def : Float.parseFloat(v);
    }

    public static boolean b(XMLableReader reader, String name, boolean def) {
        String v = reader.getAttr(name);
        // Any present value other than "true", in any case, reads as false.
        return v == null ? def : Boolean.valueOf(v).booleanValue();
    }

    /**
     * An ARGB color as written by getRGB; missing means null.
     */
    public static Color color(XMLableReader reader, String name) {
        String v = reader.getAttr(name);
        // The alpha byte is kept, so transparency survives a round trip. For example, opaque red
        // written by getRGB as -65536 reads back as opaque red.
        return v == null ? null : new Color(Integer.parseInt(v), true);
    }
}
