package com.fr.data;

import com.fr.data.condition.Condition;

/**
 * Base of dictionaries: holds the key filter.
 */
public abstract class AbstractDict implements Dictionary {

	/**
	 * Null means there is no key filter, so every entry is shown.
	 */
	private Condition condition;

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * Entries held in the dictionary itself are not cached, so there is nothing to drop.
	 */
	public void reset() {
	}

	/**
	 * A dictionary of fixed entries depends on nothing; dictionaries built from formulas or
	 * parameters override this.
	 */
	public String[] getDependence() {
		return new String[0];
	}

	/**
	 * The clone shares this dictionary's Condition instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
