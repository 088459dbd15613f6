package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.report.CellElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.core.doc.ReportDoc;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * A CSV exporter. The resultant file contains all the values of the report's cells, 
 * as well as the corresponding commas at appropriate places. A <code>LayerReport</code> 
 * is exported page by page.
 */

public class CSVExporter extends AbstractExporter {
	/**
	 * Exports a report to a CSV file. If the given report is a 
	 * <code>LayerReport</code>, its pages are exported one after another; 
	 * otherwise the values of the report's cells are exported directly.
	 * 
	 * @param os The output stream to store the CSV file.
	 * @param report The report to be exported to a CSV file.
	 */
	public void export(OutputStream os, Report report) throws Exception {
		// A LayerReport is exported through its page iterator, so each generated page becomes its
		// own block of lines. A null report writes nothing.
		if (report instanceof LayerReport) {
			FRContext.getLogger().log(Level.INFO, "LayerReport start export");
			export(os, report.generateReportPageIterator());
		} else if (report != null) {
			FRContext.getLogger().log(Level.INFO, "UnLayerReport start export");
			exportReport(os, report);
		}
	}

	/**
	 * Writes the cell values of the report as comma separated lines, one line per row.
	 */
	private void exportReport(OutputStream out, Report report) throws Exception {
		// Cells are copied into a WorkSheet so they can be looked up by position. A merged element
		// is returned for every cell it covers.
		WorkSheet ws = new WorkSheet();
		
		for (Iterator it = report.cellIterator(); it.hasNext();) {
			ws.addCellElement((CellElement)it.next());
		}
		
		// The writer is flushed but never closed, so the caller's stream stays open and later
		// reports append to it.
		PrintWriter ow = new PrintWriter(new OutputStreamWriter(out));
		
		StringBuffer sb = null;
		
		for (int row = 0; row < ws.getRowCount(); row++) {
			sb = new StringBuffer();
			for (int column = 0; column < ws.getColumnCount(); column++) {
				String text = "";
				CellElement cellElement = ws.getCellElement(column, row);
				// only the top-left position of a cell element carries its value
				if (!(cellElement == null 
					|| cellElement.getColumn() != column
					|| cellElement.getRow() != row)) {
					Object value = cellElement.getValue();
					if (value == null) {
						value = "";
					}
					Format format = cellElement.getStyle().getFormat();
					text = PaintUtils.valueToText(value, format);
					if (text != null && (text.indexOf(',') >= 0 || text.indexOf('"') >= 0
						|| text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0)) {
						text = "\"" + text.replaceAll("\"", "\"\"") + "\"";
					}
				}
				// A comma precedes every column but the first, so each row has getColumnCount() -
				// 1 commas even when cells are empty. For example, "a" followed by an empty cell
				// gives "a,".
				if (column != 0) {
					sb.append(",");
				}
				sb.append(text);
			}
			if (sb != null) {
				ow.println(sb.toString());
			}
		}
		ow.flush();
	}

	/**
	 * Exports a work book to a CSV file. 
	 * 
	 * @param os The output stream to store the CSV file.
	 * @param wb The work book to be exported to a CSV file
	 */
	public void export(OutputStream os, WorkBook wb) throws Exception {
		// Reports are written back to back, in index order, to the same stream, with no separator
		// between them.
		int c = wb.getReportCount();
		for (int i = 0; i < c; i++) {
			export(os, wb.getReport(i));
		}
	}


	/**
	 * Exports reports from a <code>PageIterator</code> to a CSV file. 
	 * 
	 * @param out The output stream to store the CSV file.
	 * @param pi The <code>PageIterator</code> object contains the reports to be exported to the CSV file.
	 */
	public void export(OutputStream out, PageIterator pi) throws Exception {
		while (pi.hasNext()) {
			ReportPage page = pi.next();
			// Each page is converted into a fresh WorkSheet and written as its own block.
			WorkSheet ws = new WorkSheet();
			ReportDoc doc = new ReportDoc(page, ws);
			doc.convert();
			if (ws != null) {
				exportReport(out, ws);
			}
		}
	}
	
}
