package com.fr.report.core.headerfooter;

import java.awt.geom.Dimension2D;

/**
 * An element of a page header or footer: text, date, time, page number, ...
 */
public interface HFElement extends Cloneable {
    /**
     * The size the element takes when painted.
     */
    public Dimension2D getSize();

    /**
     * Redeclared public because Object.clone is protected.
     */
    public Object clone() throws CloneNotSupportedException;
}
