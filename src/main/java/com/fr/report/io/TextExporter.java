/*
 * Writes report cells as tab-separated plain text. The workbook method unwraps each PackedReport
 * to its innermost report and writes every sheet in turn to the same stream. The page method first
 * converts each ReportPage into a fresh WorkSheet through ReportDoc, writes its cells, then adds
 * four blank lines. writeCells starts a new line only when a cell's row is greater than the
 * current one, so its layout depends on cells arriving ordered by row and then by column.
 */
package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.doc.ReportDoc;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Plain text exporter.
 */
@SuppressWarnings("all")
public class TextExporter extends AbstractExporter {
	public TextExporter() {
		super();
	}

	public void export(OutputStream out, WorkBook wbk) throws Exception {
		if (wbk == null) {
			throw new Exception("Report can not be null!");
		}

		for (int i = 0; i < wbk.getReportCount(); i++) {
			Report rpt = wbk.getReport(i);
			// The loop keeps unwrapping, so a report packed several times over is still reduced to
			// the innermost one.
			while (rpt instanceof PackedReport) {
				rpt = ((PackedReport) rpt).getPackee();
			}

			export(out, rpt);
		}
	}
	
	/**
	 * 报表导出.
	 * @param out 输出流
	 * @param rpt 报表
	 * @throws Exception 异常
	 */
	public void export(OutputStream out, Report rpt) throws Exception {
		if (rpt == null) {
			throw new Exception("Report can not be null!");
		}

		// The writer is flushed but never closed, so out stays open for the next sheet of a
		// workbook.
		PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(out));
		writeCells(printWriter, rpt.cellIterator());
		printWriter.flush();
	}

	/**
	 * 向流里头写入单元格子
	 * @param printWriter 输出
	 * @param iter 迭代器
	 */
	private void writeCells(PrintWriter printWriter, Iterator iter) {
		CellElement cellElement;
		Object oValue;
		StringBuffer sb = new StringBuffer();

		// Example: cells at (0,0), (0,2) and (1,1) give "a\t\tb" and then, on the next line, "c".
		// The row's first cell is written without leading tabs whatever its column.
		int currRow = 0, currCol = 0;
		while (iter.hasNext()) {
			cellElement = (CellElement) iter.next();
			oValue = cellElement.getValue();
			if (oValue == null) {
				oValue = "";
			}

			// A null value has already become "" here, so every cell, even an empty one, occupies
			// a tab-separated field.
			String strValue = PaintUtils.valueToText(oValue, cellElement.getStyle().getFormat());
			int col = cellElement.getColumn();
			int row = cellElement.getRow();		
			if (row > currRow) {
				if (sb != null) { //NOTE 如果缓冲区中的东西不为空就直接输出
					printWriter.println(sb.toString());
				}
				currRow = row;

				sb = new StringBuffer();
				sb.append(strValue);
				currCol = col;
			} else { //NOTE 还是在当前行，就直接写数据
				// One tab per column step: with currCol 1 and a cell in column 4, three tabs go
				// before its text.
				for (int i = currCol; i < col; i++) {
					sb.append("\t");
				}
				sb.append(strValue);
				currCol = col;
			}
		}
		if (sb != null) {
			// The last row is printed without a trailing line break.
			printWriter.print(sb.toString());
		}
	}

	/**
	 * 导出Page.
	 */
	public void export(OutputStream out, PageIterator iter) throws Exception {
		if (iter == null) {
			throw new Exception("Error! pages is null");
		}

		while (iter.hasNext()) {
			ReportPage page = iter.next();
			// A new writer is made for every page and flushed after it, whether or not the page
			// was null.
			PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(out));
			if (page != null) {
				Report wb = new WorkSheet();
				ReportDoc rd = new ReportDoc(page, wb);
				rd.convert();

				writeCells(printWriter, wb.cellIterator());
				printWriter.println();
				printWriter.println();
				printWriter.println();
				printWriter.println();
			}
			printWriter.flush();
		}
	}

}
