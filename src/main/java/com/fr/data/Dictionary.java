package com.fr.data;

import com.fr.base.XMLable;
import com.fr.data.condition.Condition;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Maps keys (models, the stored values) to display values (views).
 */
public interface Dictionary extends XMLable {

	/**
	 * The display value of the key, or null when the key is not in the dictionary.
	 */
	public Object get(Object key, Calculator cal);

	/**
	 * Iterator of {@link MV} entries in order.
	 */
	public Iterator entrys(Calculator cal);

	/**
	 * Drops what the dictionary cached from an earlier iteration.
	 */
	public void reset();

	/**
	 * Filter on the keys, or null when every entry is shown.
	 */
	public Condition getCondition();

	/**
	 * Passing null removes the filter.
	 */
	public void setCondition(Condition condition);

	/**
	 * Names (cells, parameters) the dictionary's entries depend on.
	 */
	public String[] getDependence();

	/**
	 * A model-view pair.
	 */
	public static class MV implements Serializable {
		/**
		 * Either part may be null. equals and hashCode treat null as an ordinary value.
		 */
		private Object model;
		private Object view;

		public MV(Object model, Object view) {
			this.model = model;
			this.view = view;
		}

		public Object getModel() {
			return model;
		}

		public Object getView() {
			return view;
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof MV)) {
				return false;
			}
			MV other = (MV) obj;
			return (model == null ? other.model == null : model.equals(other.model))
					&& (view == null ? other.view == null : view.equals(other.view));
		}

		public int hashCode() {
			// Consistent with equals: pairs with equal model and view hash alike.
			return (model == null ? 0 : model.hashCode()) * 31 + (view == null ? 0 : view.hashCode());
		}

		public String toString() {
			// A null part prints as the text null, for example 1:null.
			return model + ":" + view;
		}
	}
}
