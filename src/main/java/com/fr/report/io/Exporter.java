package com.fr.report.io;

import com.fr.report.PageIterator;
import com.fr.report.ReportTemplate;

import java.io.OutputStream;

/**
 * An interface to represent exporters which will export report templates to 
 * different files.
 */
public interface Exporter {
	/**
	 * Exports a report template to a stream.
	 * 
	 * @param os the stream to export to.
	 * @param template the report template which will be exported.
	 * @exception Exception if an error occurs during exportation.
	 */
	public void export(OutputStream os, ReportTemplate template) throws Exception;
	
	/**
	 * Exports the pages the iterator yields, in iteration order. AbstractExporter implements this
	 * as a no-op.
	 */
	public void export(OutputStream os, PageIterator pi) throws Exception;
}
