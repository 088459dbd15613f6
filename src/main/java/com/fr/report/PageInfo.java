package com.fr.report;

import java.io.Serializable;

/**
 * The PageInfo is implemented for storing essential print information.
 */
public class PageInfo implements Serializable {

    /**
     * Fixed so serialized page info stays compatible across builds.
     */
    private static final long serialVersionUID = -8060155508199804003L;

    /**
     * The total number of pages.
     */
	private int totalPages = 1;
	
	public PageInfo() {
	}
	
	/**
	 * No check is made on the count; zero or negative values are stored as given.
	 */
	public PageInfo(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	
	public int getTotalPages() {
		return this.totalPages;
	}
}
