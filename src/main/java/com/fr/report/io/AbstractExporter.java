package com.fr.report.io;

import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;

import java.io.OutputStream;

/**
 * This class represents exporters which export report templates to various
 * files.
 */

public abstract class AbstractExporter implements Exporter {
	/**
	 * Exports a report template to a stream.
	 * 
	 * @param out the stream to write to.
	 * @param template the template of a report or work book to be exported.
	 */
	public void export(OutputStream out, ReportTemplate template) throws Exception {
		// Report is tested first, so a template that is both is exported as a single report. A
		// template of any other type writes nothing.
		if (template instanceof Report) {
			export(out, (Report)template);
		} else if (template instanceof WorkBook) {
			export(out, (WorkBook) template);
		}
	}

	/**
	 * Exports a single report to a stream.
	 * 
	 * @param report the template of a report to be exported.
	 */
	public abstract void export(OutputStream out, Report report) throws Exception;

	/**
	 * Exports a work book to a stream.
	 * 
	 * @param workBook the template of a work book to be exported.
	 */
	public abstract void export(OutputStream out, WorkBook workBook) throws Exception;

	/**
	 * Does nothing by default.
	 */
	public void export(OutputStream out, PageIterator pi) throws Exception {
		// CSVExporter and ImageExporter override this. Other subclasses write nothing for a page
		// iterator.
		;
	}
	
}
