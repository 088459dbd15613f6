package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;

import java.io.Serializable;

/**
 * A cell reference in a formula: one cell (A1) or a block (A1:B3). to is null for one cell.
 */
public class ColumnRowRange implements Serializable {
    private ColumnRow from;
    private ColumnRow to;

    public ColumnRowRange(ColumnRow from, ColumnRow to) {
        this.from = from;
        this.to = to;
    }

    public ColumnRow getFrom() {
        return from;
    }

    public ColumnRow getTo() {
        return to;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnRowRange)) {
            return false;
        }
        ColumnRowRange other = (ColumnRowRange) obj;
        // Compares both ends, so A1 with a null end differs from A1:A1 even though both print as
        // "A1".
        return same(from, other.from) && same(to, other.to);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return (from == null ? 0 : from.hashCode()) * 31 + (to == null ? 0 : to.hashCode());
    }

    /**
     * The reference as written, e.g. "A1" or "A1:B3".
     */
    public String toString() {
        // A block from a cell to itself prints like a single cell.
        if (to == null || to.equals(from)) {
            return String.valueOf(from);
        }
        return from + ":" + to;
    }
}
