package com.fr.chart.core.glyph;

import com.fr.chart.core.Glyph;

import java.util.Collections;
import java.util.Iterator;

 /**
  * The Class SoloGlyph.
  */
public abstract class SoloGlyph implements Glyph{

	/**
	 * Base for glyphs that have no selectable children.
	 */
	private static final long serialVersionUID = -4037180161922703526L;

	/**
     * The selectableChildren() method exists such that you can run through the
     * Glyph hierarchy in order to obtain an enumeration of all the Glyphs that
     * could be selected by a particular System Glyph. Selectable Glyphs
     * typically have some physical appearance. In this way, the client could
     * then tell the Selector object which one to add to the list of selected
     * objects by index number. That is, the selectableChildren() method will
     * return a list of selectable Glyphs, and then a Selector Glyph could use
     * this list to determine which Glyphs to mark as selected.
     * 
     * @return Iterator
     *
     */
	public Iterator selectableChildren() {
	    // Always returns an empty iterator over the shared immutable Collections.EMPTY_LIST.
	    return Collections.EMPTY_LIST.iterator();
	}

	/**
     * Returns a copy of this Shape object.
     * 
     * The clone() method creates a copy of the current system Glyph's object.
     * <e.g. If you want to obtain a square highlighted in red, you would clone the square, and then set the new square's colour to red.>
     * 
     *
     * @return the cloned object
	 * @throws CloneNotSupportedException 
     */
	public Object clone() throws CloneNotSupportedException {
	    // Object.clone copies fields shallowly, so mutable members stay shared between the
	    // original and the copy.
	    return super.clone();
	}

}
