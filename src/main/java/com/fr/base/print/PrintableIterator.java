package com.fr.base.print;

import java.awt.print.Printable;

/**
 * A one-pass source of pages. PrintUtils calls nextPrintable only after hasNext returns true.
 */
public interface PrintableIterator {
    /**
     * Return true if hasNext.
     * @return boolean
     */
    public boolean hasNext();

    /**
     * Return the next printable. 
     * @return The next printable.
     */
    public Printable nextPrintable();
}
