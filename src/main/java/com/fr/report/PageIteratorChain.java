/*
 * Joins several page iterators into one, wrapping each in an adapter so that IteratorChain walks
 * them in array order. The original array is kept for size, elementAt, sizePredictable and
 * release, while paging goes through the chain.
 */
package com.fr.report;

import com.fr.base.core.IteratorChain;

import java.util.Iterator;

/**
 * 把几段{@link com.fr.report.PageIterator}粘起来，用在各种接口间的兼容。
 * 
 * @see com.fr.report.PageIterator
 */
public class PageIteratorChain extends PageIterator {
	private PageIterator[] chain;
	/**
	 * Built once in the constructor from the adapters and never rebuilt.
	 */
	private transient IteratorChain it_chain;

	/**
	 * 页迭代链 
	 * @param chain 页迭代
	 * @see com.fr.report.PageIterator
	 */
	public PageIteratorChain(PageIterator[] chain) {
		this.chain = chain;
		
		Iterator[] iterators = new Iterator[chain.length];
		for(int i = 0; i < iterators.length; i++) {
			iterators[i] = new PageIteratorAdapter(chain[i]);
		}
		this.it_chain = new IteratorChain(iterators);
	}
	
	/**
	 * 返回页迭代的长度
	 * @return 长度
	 * @see com.fr.report.PageIterator
	 */
	public int size() {
		return this.chain == null ? 0 : this.chain.length;
	}
	
	 /**
     * 返回某个页迭代
     * @param index 索引
     * @return 返回页迭代
     */
	public PageIterator elementAt(int index) {
		return this.chain == null ? null : this.chain[index];
	}
	
    /**
     * The chain is predictable only if every part is; an empty array gives true.
     */
    public boolean sizePredictable() {
    	for (int i = 0; i < chain.length; i++) {
    		if (!chain[i].sizePredictable()){
        		return false;
        	}
    	}
        return true;
    }

	public boolean hasNext() {
		return it_chain.hasNext();
	}

	public ReportPage next() {
		// The cast holds because each adapter returns the ReportPage from its PageIterator.
		return (ReportPage) it_chain.next();
	}
	
	/**
	 * Releases every non-null part, whether or not it was iterated.
	 */
	public void release() {
		for (int i = 0; i < chain.length; i++) {
			if (chain[i] != null) {
				chain[i].release();
			}
		}
	}
	
	/**
	 * Plain Iterator view of a PageIterator for IteratorChain; remove is not supported.
	 */
	private static final class PageIteratorAdapter implements Iterator {
		private PageIterator pi;
		
		PageIteratorAdapter(PageIterator pi) {
			this.pi = pi;
		}
		
		public boolean hasNext() {
			return pi.hasNext();
		}
		
		public Object next() {
			return pi.next();
		}
		
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}	
}
