package com.fr.base.core.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList implements Serializable {
    private int[] data;
    private int size = 0;

    public IntList() {
        this(10);
    }

    public IntList(int initialCapacity) {
        // At least 1, so doubling in ensureCapacity always grows the array.
        data = new int[Math.max(1, initialCapacity)];
    }

    /**
     * Parses decimal numbers separated by the delimiter, e.g. "1,3,5"; blank parts are skipped.
     */
    public static IntList toIntListDecimal(String text, char delimiter) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        int start = 0;
        // Runs one past the end so the last part is parsed too: "1,,3" gives 1 and 3. A non-number
        // throws NumberFormatException.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == delimiter) {
                String part = text.substring(start, i).trim();
                if (part.length() > 0) {
                    list.add(Integer.parseInt(part));
                }
                start = i + 1;
            }
        }
        return list;
    }

    public int size() {
        return size;
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    public void set(int index, int value) {
        checkIndex(index);
        data[index] = value;
    }

    public int remove(int index) {
        checkIndex(index);
        int old = data[index];
        // Shifts the tail left by one: size 5, index 1 moves 3 ints.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    public void clear() {
        // Values stay in the array; only the size is reset.
        size = 0;
    }

    /**
     * Sorts ascending.
     */
    public void sort() {
        // Sorts only the first size entries, so stale values past the end stay out.
        Arrays.sort(data, 0, size);
    }

    /**
     * Removes every value equal to the value before it (after sort(), all duplicates).
     */
    public void removeEqual() {
        if (size < 2) {
            return;
        }
        int n = 1;
        for (int i = 1; i < size; i++) {
            // Compares with the last kept value: [1, 1, 2, 1] gives [1, 2, 1].
            if (data[i] != data[n - 1]) {
                data[n++] = data[i];
            }
        }
        size = n;
    }

    public int[] toArray() {
        int[] result = new int[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Doubles, or grows straight to the needed capacity when that is larger.
            int[] bigger = new int[Math.max(capacity, data.length * 2)];
            System.arraycopy(data, 0, bigger, 0, size);
            data = bigger;
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }
}
