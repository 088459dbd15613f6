/*
 * Immutable zero-based column and row position that converts to and from spreadsheet-style
 * references such as "B3". Both valueOf factories go through valueOf(int, int), which hands out
 * shared instances from a small preallocated table and builds new ones outside it. Equality and
 * hashing use only the two numbers, so compare positions with equals, not ==.
 */
package com.fr.base;

import com.fr.base.core.BaseCoreUtils;

import java.io.Serializable;

/**
 * 封装一个坐标的位置,[X,Y]结构
 */
public class ColumnRow implements Serializable, Cloneable {
	public final int column;
	public final int row;

	public static ColumnRow valueOf(int column, int row) {
		// Only columns 0-4 and rows 0-9 come from the cache; (-1, -1) and (5, 0) each get a new
		// object on every call.
		if (column >= 0 && column < ColumnRowCache.cache.length &&
		    row >= 0 && row < ColumnRowCache.cache[0].length) {
			return ColumnRowCache.cache[column][row];
		}
		return new ColumnRow(column, row);
	}

	public static ColumnRow valueOf(String cr) {
		ColumnRow result = ColumnRow.valueOf(-1, -1);
		if (cr == null) {
			return result;
		}
		cr = cr.trim();		
		if (!cr.matches("[a-zA-Z]+\\d+")) {
			return result;
		}
		try {
			int col = BaseCoreUtils.convertABCToInt(cr.replaceAll("\\d", "")) - 1;
			// Digits are one-based, so "B3" gives row 2 and "A0" gives row -1, which validate
			// rejects; a digit run beyond int range throws and leaves (-1, -1).
			int row = Integer.parseInt(cr.replaceAll("[a-zA-Z]", "")) - 1;
			result = ColumnRow.valueOf(col, row);
		} catch (NumberFormatException e) {
			// 数字越界时返回(-1,-1)
		}
		return result;
	}

	public static boolean validate(ColumnRow cr) {
		return cr != null && cr.getColumn() >= 0 && cr.getRow() >= 0;
	}

	private ColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public int getColumn() {
		return this.column;
	}

	public int getRow() {
		return this.row;
	}

	public String toString() {
		return new StringBuffer()
				.append(BaseCoreUtils.convertIntToABC(this.column + 1)).append(this.row + 1)
				.toString();
	}

	public int hashCode() {
		// For example, (1, 2) hashes to 37 * (37 * 17 + 1) + 2 = 23312.
		int result = 17;
		result = 37 * result + this.column;
		result = 37 * result + this.row;
		return result;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnRow)) {
			return false;
		}
		ColumnRow that = (ColumnRow) obj;
		return this.row == that.row && this.column == that.column;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private static class ColumnRowCache {
		static final ColumnRow cache[][] = new ColumnRow[5][10];

		static {
			for (int i = 0; i < cache.length; i++)
				for (int j = 0, len = cache[i].length; j < len; j++)
					cache[i][j] = new ColumnRow(i, j);
		}
	}
}
