/*
 * Static helpers for reports. They find the cell where a floating element's bottom-right corner
 * lands, normalize reportlet paths, and test "real" emptiness, where a formula with an empty
 * result counts as empty. They also clear formula results across a workbook or a single report,
 * and turn plain strings into formulas or numbers. The grid-size lists are the report's own fields
 * for an AbstractReport, or for a PaginateReport that has a worksheet. Otherwise they are copied
 * from getRowHeight and getColumnWidth.
 */
package com.fr.report.core;

import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.Iterator;

public class ReportHelper {
	private ReportHelper() {
	}

	/**
	 * 计算一个FloatElement右下角所在的单元格及其在该单元格内的偏移
	 * 
	 * @param report
	 *            报表
	 * @param flt
	 *            FloatElement
	 * @return Point[] 分别为右下角所在的列行和在该单元格内的宽高偏移
	 */
	public static Point[] calculateLastColumnAndRowOfFloatElement(Report report,
	        FloatElement flt) {
		int column = flt.getColumn();
		int row = flt.getRow();
		int left_distance = flt.getLeftDistance();
		int top_distance = flt.getTopDistance();
		Dimension size = flt.getSize();
		DynamicValueList columnW = getColumnWidthList(report);// 扩展的宽度
		DynamicValueList rowW = getRowHeightList(report);// 扩展的高度
		int firstCol = column, firstRow = row, lastCol = 0, lastRow = 0;
		int colOffset = 0, rowOffset = 0;
		// Starting at minus the left distance measures from the element's left edge. For example,
		// with left distance 10, widths 72 and 72 and element width 100, the sum is 62 after the
		// first column and 134 after the second. That gives lastCol = column+1 and colOffset =
		// 100-62 = 38.
		int width = -left_distance; // 计算绝对坐标，需要从0计起
		// The loop has no bound and ends only once the summed widths reach the element width.
		for (int tempCol = column; true; tempCol++) {
			width += columnW.get(tempCol);
			if (width >= size.getWidth()) {
				lastCol = tempCol;
				colOffset = size.width - (width - columnW.get(tempCol));
				break;
			}
		}
		int height = -top_distance;
		// Rows are measured the same way as columns, starting from minus the top distance.
		for (int tempRow = row; true; tempRow++) {
			height += rowW.get(tempRow);
			if (height >= size.getHeight()) {
				lastRow = tempRow;
				rowOffset = size.height - (height - rowW.get(tempRow));
				break;
			}
		}
		return new Point[] { new Point(lastCol, lastRow),
		        new Point(colOffset, rowOffset) };
	}

	/**
	 * Paths ending in .cpt (any case) get backslashes turned into slashes and a leading separator.
	 * Any other path is treated as a dotted class name, so "a.b.C" becomes separator +
	 * "a/b/C.class".
	 */
	public static String converNewReportletPath(String path) {
		if (path == null) {
			return null;
		}
		String temp = null;
		if (path.toLowerCase().endsWith(".cpt")) {
			// Doubled backslashes are replaced before single ones, so a doubled separator yields
			// one slash rather than two.
			temp = Utils.replaceAllString(path, "\\\\", "/");
			temp = Utils.replaceAllString(temp, "\\", "/");
			if (!temp.startsWith("/")) {
				temp = File.separator + temp;
			}
		} else {
			temp = File.separator + Utils.replaceAllString(path, ".", "/")
			        + ".class";
		}
		return temp;
	}

	public static DynamicValueList getRowHeightList(Report report) {
		if (report == null) {
			// A null report gets a fresh list built with 19, not tied to any report.
			return new DynamicValueList(19);
		}
		if (report instanceof AbstractReport) {
			// This returns the report's own list, so a caller's changes to it change the report.
			return ((AbstractReport) report).rowHeightList_DEC;
		}
		if (report instanceof PaginateReport
		        && ((PaginateReport) report).toWorkSheet() != null) {
			return ((PaginateReport) report).toWorkSheet().rowHeightList_DEC;
		}
		// Any other report gets a copy of each row height, and later edits to the copy do not
		// reach the report.
		int rcount = report.getRowCount();
		DynamicValueList rowHeightList_DEC = new DynamicValueList(
		        19, rcount);
		for (int i = 0; i < rcount; i++) {
			rowHeightList_DEC.set(i, report.getRowHeight(i));
		}
		return rowHeightList_DEC;
	}

	public static DynamicValueList getColumnWidthList(Report report) {
		if (report instanceof AbstractReport) {
			return ((AbstractReport) report).columnWidthList_DEC;
		}
		if (report instanceof PaginateReport
		        && ((PaginateReport) report).toWorkSheet() != null) {
			return ((PaginateReport) report).toWorkSheet().columnWidthList_DEC;
		}
		int rcount = report.getColumnCount();
		DynamicValueList columnWidthList_DEC = new DynamicValueList(
		        72, rcount);
		for (int i = 0; i < rcount; i++) {
			columnWidthList_DEC.set(i, report.getColumnWidth(i));
		}
		return columnWidthList_DEC;
	}

	/**
	 * 真正的Object对象是否为空
	 * <p>
	 * 对于FineReport来说，Object o=new Integer(0)时不为空
	 * <p>
	 * 　　　Object o=new Formula()时为空
	 * 
	 * @param o
	 *            对象
	 * @return 是否为空
	 */
	public static boolean isNull(Object o) {
		// This recurses through formula results, so a formula whose result is null is empty. A
		// boxed 0 is not empty.
		return o == null
				|| o == Primitive.NULL
				|| (o instanceof Formula && isNull(((Formula) o).getResult()));
	}

	/**
	 * 清除公式的结果。
	 * 
	 * @param sup
	 *            报表或工作簿
	 */
	public static void clearFormulaResult(ReportTemplate sup) {
		// Templates that are neither a WorkBook nor a Report are left untouched.
		if (sup instanceof WorkBook) {
			WorkBook workBook = (WorkBook) sup;
			for (int i = 0, count = workBook.getReportCount(); i < count; i++) {
				clearFormulaResult(workBook.getReport(i));
			}
		} else if (sup instanceof Report) {
			clearFormulaResult((Report) sup);
		}
	}

	private static void clearFormulaResult(Report report) {
		for (Iterator iter = report.cellIterator(); iter.hasNext();) {
			CellElement cellElement = (CellElement) iter.next();
			// Only the cached result is cleared; the Formula stays in the cell.
			if (cellElement.getValue() instanceof Formula) {
				((Formula) cellElement.getValue()).setResult(null);
			}
		}
	}

	public static Object convertGeneralStringAccordingToExcel(Object ele) {
		// Values that are not strings come back unchanged.
		if (ele == null || !(ele instanceof String)) {
			return ele;
		}
		String easyObj = (String) ele;
		if (easyObj.startsWith("=")) { // 等号开头，视作公式处理
			return new Formula(easyObj);
		} else if (easyObj.length() > 0) {
			// 是数字包括会计（负数）都解析为有效的数
			if (easyObj.matches("\\(\\d+(\\.\\d+)*\\)")) {
				// Accounting-style negatives such as "(12.5)" become "-12.5" before number
				// parsing.
				easyObj = "-" + easyObj.substring(1, easyObj.length() - 1);
			}
			Number nb = Utils.string2Number(easyObj);
			if (nb != null) {
				return nb;
			}
		}
		// Empty strings and text that does not parse as a number come back as the original object.
		return ele;
	}
}
