package com.fr.report.script.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The formula engine's array: an ordered list of values.
 */
public class FArray implements Serializable, Cloneable {
    private List list;

    public FArray() {
        this.list = new ArrayList();
    }

    public FArray(Object[] array) {
        // Copies the elements, so later changes to the source array do not show here.
        this.list = array == null ? new ArrayList() : new ArrayList(Arrays.asList(array));
    }

    public FArray(Collection collection) {
        // Copies the elements, so later changes to the collection do not show here.
        this.list = collection == null ? new ArrayList() : new ArrayList(collection);
    }

    public int length() {
        return list.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to length() - 1.
     */
    public Object elementAt(int index) {
        return list.get(index);
    }

    public void add(Object value) {
        list.add(value);
    }

    /**
     * The iterator reads this array's own list, not a copy.
     */
    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * A copy of the elements; changing it leaves this array unchanged.
     */
    public List toList() {
        return new ArrayList(list);
    }

    public Object[] toArray() {
        // Returns a new array on every call.
        return list.toArray();
    }

    /**
     * Arrays are equal when their elements are equal in the same order. hashCode follows the same
     * rule.
     */
    public boolean equals(Object obj) {
        return obj instanceof FArray && list.equals(((FArray) obj).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        FArray cloned = (FArray) super.clone();
        // The list is copied so the clone and the original can change independently. The elements
        // themselves are shared.
        cloned.list = new ArrayList(list);
        return cloned;
    }

    /**
     * Elements joined by commas in brackets, e.g. [1,2,3].
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Primitive.NULL prints as nothing and a Java null prints as null, e.g. [1,,3] versus
            // [1,null,3].
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
