package com.fr.base.background;

/**
 * Base of the backgrounds: cloneable.
 */
public abstract class AbstractBackground implements Background {
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
