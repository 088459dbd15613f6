/*
 * Packs template XML into a zip archive. Each method opens a ZipOutputStream over out, starts one
 * entry under the same fixed name ZipTemplateImporter looks for, and lets TemplateExporter write
 * the workbook or report XML into that entry.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;

import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip template exporter.
 */
@SuppressWarnings("all")
public class ZipTemplateExporter extends AbstractExporter {
	public ZipTemplateExporter() {
		super();
	}

	public void export(OutputStream out, WorkBook wbk) throws Exception {
		ZipOutputStream zipOut = new ZipOutputStream(out);
		ZipEntry zipEntry = new ZipEntry("finereport_cpt");
		zipOut.putNextEntry(zipEntry);

		TemplateExporter xmlExporter = new TemplateExporter();
		xmlExporter.export(zipOut, wbk);
	}

	public void export(OutputStream out, Report rpt) throws Exception {
		ZipOutputStream zipOut = new ZipOutputStream(out);
		ZipEntry zipEntry = new ZipEntry("finereport_cpt");
		zipOut.putNextEntry(zipEntry);

		TemplateExporter xmlExporter = new TemplateExporter();
		xmlExporter.export(zipOut, rpt);
	}

}
