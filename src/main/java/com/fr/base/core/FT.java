package com.fr.base.core;

import java.io.Serializable;

/**
 * A range of indexes from "from" (inclusive) to "to" (exclusive).
 */
public class FT implements Serializable, Cloneable {
    /**
     * Public fields and setters take any values; nothing keeps from <= to.
     */
    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public boolean equals(Object obj) {
        return obj instanceof FT && ((FT) obj).from == from && ((FT) obj).to == to;
    }

    public int hashCode() {
        // E.g. [2, 5) hashes to 67.
        return from * 31 + to;
    }

    public String toString() {
        return "[" + from + ", " + to + ")";
    }

    /**
     * Both fields are ints, so the shallow copy is independent.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }
}
