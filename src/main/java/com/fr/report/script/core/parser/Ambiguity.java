package com.fr.report.script.core.parser;

import java.io.Serializable;

/**
 * A name in a formula that may be a cell reference or a variable (e.g. "A1"); the name spaces
 * decide. Its text is the name as written.
 */
public class Ambiguity implements Serializable {
    private final String statement;

    public Ambiguity(String statement) {
        this.statement = statement;
    }

    public String getStatement() {
        return statement;
    }

    public boolean equals(Object obj) {
        // A null statement equals nothing, not even another Ambiguity with a null statement.
        return obj instanceof Ambiguity && statement != null && statement.equals(((Ambiguity) obj).statement);
    }

    public int hashCode() {
        return statement == null ? 0 : statement.hashCode();
    }

    /**
     * Name spaces match on this text.
     */
    public String toString() {
        return statement;
    }
}
