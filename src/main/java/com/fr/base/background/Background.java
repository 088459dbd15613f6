package com.fr.base.background;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * A background that paints itself into a shape.
 */
public interface Background extends Serializable, Cloneable {
    /**
     * Paints the background into the shape.
     */
    public void paint(Graphics g, Shape shape);

    /**
     * Redeclared public so callers can copy a background through the interface; Object's clone is
     * protected.
     */
    public Object clone() throws CloneNotSupportedException;
}
