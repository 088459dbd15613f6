package com.fr.report.cellElement;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The format that shows a value as plain text.
 */
public class TextFormat extends Format {
    /**
     * Shared instance. Equal to every other TextFormat.
     */
    private static final TextFormat INSTANCE = new TextFormat();

    public TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // A null value formats as empty text.
        return toAppendTo.append(obj == null ? "" : obj.toString());
    }

    public Object parseObject(String source, ParsePosition pos) {
        if (source == null) {
            return null;
        }
        // Takes the rest of the source from the parse position and moves the position to the end,
        // so parsing never fails. For example, "abc" at index 1 gives "bc".
        String result = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return result;
    }

    public boolean equals(Object obj) {
        return obj instanceof TextFormat;
    }

    public int hashCode() {
        return TextFormat.class.hashCode();
    }

    /**
     * Deserialization returns the shared instance instead of a new object.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
