/*
 * Abstract page-by-page iterator over a report that also serves as a PrintableIterator:
 * nextPrintable simply returns the next ReportPage, and release does nothing unless a subclass
 * overrides it.
 */
package com.fr.report;

import com.fr.base.print.PrintableIterator;

import java.awt.print.Printable;
import java.util.NoSuchElementException;

/**
 * 
 * 报表的分页迭代接口。
 * <p>直接实现了PrintableIterator。
 * <p>迭代到的单元报ReportPage，作用好象是Printable。
 * 
 * @see com.fr.report.ReportPage
 * @see com.fr.base.print.PrintableIterator
 */
public abstract class PageIterator implements PrintableIterator {
	/**
	 * Shared iterator with no pages: hasNext is false, its size counts as predictable, and next
	 * throws NoSuchElementException.
	 */
	public static final PageIterator EMPTY_ITERATOR = new PageIterator() {
		
		public boolean hasNext() {
			return false;
		}
		
		public boolean sizePredictable() {
			return true;
		}
		
		public ReportPage next() {
			throw new NoSuchElementException();
		}
		
	};
	
    /**
     *	大小是否可预测
     *  @return 是否可预测
     */
    public abstract boolean sizePredictable();
    
    /**
     *	下一个报表页
     *  @return 页
     */
    public abstract ReportPage next();
    
	public void release() {}
	
    /**
     *	下一个Printable
     *  @return 页
     */
    public Printable nextPrintable() {
        return next();
    }
}
