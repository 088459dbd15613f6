package com.fr.base;

/**
 * An object with a public clone.
 */
public interface FCloneable extends Cloneable {
    /**
     * Redeclared public, since Object.clone is protected and callers clone through this interface.
     */
    public Object clone() throws CloneNotSupportedException;
}
