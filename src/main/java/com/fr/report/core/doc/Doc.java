package com.fr.report.core.doc;

import com.fr.base.core.FT;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Layout target for one report page. The page feeds its cells and float elements through the
 * prepare methods.
 */
public interface Doc {
	
	/**
	 * Lays out the cells of the given range on the page.
	 */
	void prepareCell(Iterator ranger, Rectangle currentResolution, Point zeroPoint, Point pageZeroPoint, FT[] columnFt, FT[] RowFt);

	/**
	 * Lays out the float elements of the given range on the page.
	 */
	void prepareFloat(Iterator ranger, Rectangle currentResolution, Point zeroPoint, Point pageZeroPoint);
	
	/**
	 * Produces the output. AbstractDoc hands itself to its report page here.
	 */
	void convert();
	
}
