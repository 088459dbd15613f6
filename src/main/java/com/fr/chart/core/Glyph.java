package com.fr.chart.core;

import com.fr.base.XMLable;

import java.awt.Graphics;
import java.awt.Shape;
import java.util.Iterator;

/**
 * A drawable element of a chart: it paints itself, has a shape and may have selectable children.
 */
public interface Glyph extends XMLable {

    void draw(Graphics g);

    Shape getShape();

    /**
     * RectangleGlyph returns an empty iterator rather than null.
     */
    Iterator selectableChildren();
}
