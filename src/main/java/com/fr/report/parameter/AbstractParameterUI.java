package com.fr.report.parameter;

import java.io.Serializable;

/**
 * Base of parameter forms.
 */
public abstract class AbstractParameterUI implements ParameterUI, Serializable, Cloneable {

    /**
     * Shallow copy; subclasses with mutable fields copy those themselves.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
