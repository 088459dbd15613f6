package com.fr.base;

import java.awt.Graphics;
import java.io.Serializable;

import com.fr.base.core.html.Tag;
import com.fr.web.Repository;

/**
 * A cell value that draws itself, into graphics or into an HTML tag.
 */
public interface Painter extends FCloneable, Serializable {
    /**
     * Paints the value into an area of the given size.
     */
    public void paint(Graphics g, int width, int height, Style style);

    /**
     * Writes the value into the tag of a cell of the given size.
     */
    public void paintTag(Repository repo, int width, int height, Style style, Tag tag);
}
