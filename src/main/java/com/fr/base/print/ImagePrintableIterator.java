package com.fr.base.print;

import java.awt.print.Printable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Gives the ImagePrintable array's elements in order, in a single pass with no reset.
 */
public class ImagePrintableIterator implements PrintableIterator{

    private transient Iterator it = null;
    
    /**
     * 构造函数
     * @param imagePrintableArrays 图片打印对象数组
     */
    public ImagePrintableIterator(ImagePrintable[] imagePrintableArrays) {
        // A null array throws NullPointerException here.
        it = Arrays.asList(imagePrintableArrays).iterator();
    }
    
    /**
     * Return true if hasNext.
     * @return boolean
     */
    public boolean hasNext() {
        return it.hasNext();
    }

    /**
     * Return the next printable. 
     */
    public Printable nextPrintable() {
        // Calling this past the end throws NoSuchElementException.
        return (Printable)it.next();
    }

}
