package com.fr.report.cellElement.core;

/**
 * One group of an expanded cell: its value and the indexes of the data rows in the group.
 */
public class Group {
    private Object value;
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        // The caller's array itself is kept, so later changes to it show through getArray.
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    public int[] getArray() {
        return array;
    }
}
