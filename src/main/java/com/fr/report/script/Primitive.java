package com.fr.report.script;

import java.io.Serializable;

/**
 * Special values of the formula engine.
 */
public final class Primitive implements Serializable {
    /** The empty value, distinct from Java null (which means "not resolved"). */
    public static final Primitive NULL = new Primitive("NULL");
    /** The result of a failed evaluation. */
    public static final Primitive ERROR = new Primitive("ERROR");

    private final String name;

    private Primitive(String name) {
        this.name = name;
    }

    public String toString() {
        // NULL prints as empty text and ERROR prints as "#ERROR".
        return this == NULL ? "" : "#" + name;
    }

    /**
     * Deserialization returns the shared instances again, so == checks against NULL and ERROR keep
     * working.
     */
    private Object readResolve() {
        return "NULL".equals(name) ? NULL : ERROR;
    }
}
