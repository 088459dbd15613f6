package com.fr.data.core.define;

import com.fr.base.XMLable;

/**
 * Describes where the data of a chart collection comes from and how it is filtered.
 */
public abstract class FilterDefinition implements XMLable {

    private static final long serialVersionUID = 1L;

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
