/*
 * Reads a template from a zip archive. The first entry is parsed as UTF-8 template XML only if its
 * name matches the one ZipTemplateExporter writes; otherwise, and for an archive with no entries,
 * null is returned.
 */
package com.fr.report.io;

import com.fr.report.ReportTemplate;
import com.fr.report.io.core.IOHelper;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip template importer.
 */
@SuppressWarnings("all")
public class ZipTemplateImporter extends AbstractImporter {
	public ZipTemplateImporter() {
		super();
	}

	public ReportTemplate generate(InputStream in) throws Exception {
		ZipInputStream zis = new ZipInputStream(in);
		ZipEntry zipEntry = zis.getNextEntry();
		if (zipEntry != null && "finereport_cpt".equals(zipEntry.getName())) {
			return IOHelper.generateTemplate(zis, "UTF-8");
		}

		return null;
	}

}
