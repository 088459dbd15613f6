/*
 * Keeps a dictionary as two parallel arrays in which index i maps keys[i] to values[i]. get scans
 * the keys in order, and entrys walks the pairs as Dictionary.MV objects. readXML and writeXML
 * convert the arrays to and from Dict child elements through DataUtils. customify copies any other
 * Dictionary into this form by draining its entry iterator.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomDictionary extends AbstractDict {
	private Object[] keys;
	private Object[] values;

	public CustomDictionary() {
		// Empty arrays rather than null, so size, get and iteration work on a fresh instance.
		keys = new Object[0];
		values = new Object[0];
	}

	public CustomDictionary(Object[] keys, Object[] values) {
		// setKV ignores arrays of unequal length, and then both fields stay null in this
		// constructor.
		this.setKV(keys, values);
	}

	public void setKV(Object[] keys, Object[] values) {
		// On mismatched lengths the old arrays are kept without any error. The given arrays are
		// stored by reference, not copied.
		if (ArrayUtils.isSameLength(keys, values)) {
			this.keys = keys;
			this.values = values;
		}
	}

	public int size() {
		return keys.length;
	}

	/**
	 * Hands out the internal array itself, so a caller's edits change this dictionary.
	 */
	public Object[] keys() {
		return keys;
	}

	public Object[] values() {
		return values;
	}

	public Object getKey(int index) {
		return keys[index];
	}

	public Object getValue(int index) {
		return values[index];
	}

	/**
	 * Linear scan; cal is not used. The first matching key wins, e.g. keys {a, a} with values {1,
	 * 2} returns 1 for a. An absent key gives null, the same as a key mapped to null.
	 */
	public Object get(Object key, Calculator cal) {
		int sz = this.size();

		for (int i = 0; i < sz; i++) {
			if (ComparatorUtils.equals(keys[i], key)) {
				return values[i];
			}
		}
		return null;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CustomDictionary)) {
			return false;
		}
		CustomDictionary another = (CustomDictionary) obj;
		return ComparatorUtils.equals(another.keys, keys) && ComparatorUtils.equals(another.values, values);
	}

	public Iterator entrys(Calculator cal) {
		return new EntryIterator();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if ("CustomDictAttr".equals(tag) || "CustomMapAttr".equals(tag)) {
				final List keyList = new ArrayList();
				final List valueList = new ArrayList();

				// Each Dict or CustomMap child appends one key and one value, so both lists grow
				// together and keep equal length; other children are skipped.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("Dict".equals(tagName) || "CustomMap".equals(tagName)) {
								keyList.add(DataUtils.readDictObject(reader.getAttr("key")));
								valueList.add(DataUtils.readDictObject(reader.getAttr("value")));
							}
						}
					}
				});

				// The arrays are replaced only when a CustomDictAttr or CustomMapAttr element is
				// read; any other tag leaves the existing entries.
				keys = keyList.toArray();
				values = valueList.toArray();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CustomDictAttr");

		int size = this.size();

		for (int i = 0; i < size; i++) {
			writer.startTAG("Dict").attr("key", DataUtils.writeDictObject(keys[i])).attr("value", DataUtils.writeDictObject(values[i])).end();
		}

		writer.end();
	}

	public String toString() {
		return new StringBuffer().append("CustomDict[DictSize:").append(this.size()).append("]").toString();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A null dict gives an empty dictionary, and entries are read with a null calculator.
	 */
	public static CustomDictionary customify(Dictionary dict) {
		List modelList = new ArrayList();
		List viewList = new ArrayList();

		if (dict != null) {
			Iterator itr = dict.entrys(null);

			while (itr.hasNext()) {
				Dictionary.MV mv = (Dictionary.MV) itr.next();
				modelList.add(mv.getModel());
				viewList.add(mv.getView());
			}
		}

		return new CustomDictionary(modelList.toArray(), viewList.toArray());
	}

	/**
	 * Reads the outer arrays live on each call. next does not check hasNext and goes past the end
	 * with ArrayIndexOutOfBoundsException, and remove does nothing.
	 */
	private class EntryIterator implements Iterator {
		private int next = 0;

		public boolean hasNext() {
			return next < CustomDictionary.this.size();
		}

		public Object next() {
			Dictionary.MV mv = new Dictionary.MV(CustomDictionary.this.keys[next], CustomDictionary.this.values[next]);
			next++;
			return mv;
		}

		public void remove() {
		}
	}
}
