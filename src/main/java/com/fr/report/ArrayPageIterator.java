package com.fr.report;

/**
 * Iterates the pages of an array.
 */
public class ArrayPageIterator extends PageIterator {
    private ReportPage[] pages;
    private int index = 0;

    public ArrayPageIterator(ReportPage[] pages) {
        // A null array becomes an empty one, so size() is 0 and hasNext() is false from the start.
        this.pages = pages == null ? new ReportPage[0] : pages;
    }

    public boolean sizePredictable() {
        return true;
    }

    public int size() {
        return pages.length;
    }

    public boolean hasNext() {
        return index < pages.length;
    }

    public ReportPage next() {
        if (index >= pages.length) {
            throw new java.util.NoSuchElementException();
        }
        return pages[index++];
    }
}
