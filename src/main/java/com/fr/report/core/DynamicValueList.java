package com.fr.report.core;

import java.io.Serializable;

/**
 * Column widths or row heights by index: indexes never set give the default value, so the list
 * answers for any index.
 */
public class DynamicValueList implements Serializable, Cloneable {
    private int defaultValue;
    private int[] values;
    /** Number of indexes held in values; later indexes have the default. */
    private int size = 0;

    public DynamicValueList(int defaultValue) {
        this(defaultValue, 16);
    }

    public DynamicValueList(int defaultValue, int initialCapacity) {
        this.defaultValue = defaultValue;
        // A non-positive capacity still gets one slot.
        this.values = new int[Math.max(initialCapacity, 1)];
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        // Indexes past size were never set and read as the default.
        if (index < 0 || index >= size) {
            return defaultValue;
        }
        return values[index];
    }

    public void set(int index, int value) {
        if (index < 0) {
            return;
        }
        // Setting past the end fills the gap with defaults: size 2, set(5, x) gives defaults at 2
        // to 4 and size 6.
        ensureSize(index + 1);
        values[index] = value;
    }

    /**
     * Inserts a default value at index; the values from index on move up by one.
     */
    public void insert(int index) {
        // At or past size every value is already the default, so inserting one there would change
        // nothing.
        if (index < 0 || index >= size) {
            return;
        }
        // Grows size first, so size - index - 1 below counts the values from index to the old last
        // one.
        ensureSize(size + 1);
        System.arraycopy(values, index, values, index + 1, size - index - 1);
        values[index] = defaultValue;
    }

    /**
     * Removes the value at index; the later values move down by one.
     */
    public void remove(int index) {
        // Past size every value is the default, so removing one there would change nothing.
        if (index < 0 || index >= size) {
            return;
        }
        // The old last slot keeps its value but lies past size, so get returns the default for it.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
    }

    /**
     * Sum of the values of [from, to); negative sum of [to, from) when to is before from.
     */
    public int getRangeValue(int from, int to) {
        if (from > to) {
            // Example: getRangeValue(3, 1) is -(get(1) + get(2)).
            return -getRangeValue(to, from);
        }
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += get(i);
        }
        return sum;
    }

    public int getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    private void ensureSize(int newSize) {
        if (newSize <= size) {
            return;
        }
        if (newSize > values.length) {
            int[] grown = new int[Math.max(newSize, values.length * 2)];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        // Slots between the old and new size may still hold values left by remove, so they are
        // reset to the default.
        for (int i = size; i < newSize; i++) {
            values[i] = defaultValue;
        }
        size = newSize;
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicValueList cloned = (DynamicValueList) super.clone();
        // The array is copied so the two lists never share values.
        cloned.values = (int[]) values.clone();
        return cloned;
    }
}
