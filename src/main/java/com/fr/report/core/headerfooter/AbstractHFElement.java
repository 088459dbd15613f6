package com.fr.report.core.headerfooter;

import java.io.Serializable;

/**
 * Base of the header and footer elements.
 */
public abstract class AbstractHFElement implements HFElement, Serializable {
    /**
     * Public so callers can clone through HFElement; copies fields shallowly.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
