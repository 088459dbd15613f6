package com.fr.report.io;

import com.fr.report.ReportTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public abstract class AbstractImporter implements Importer {
	/**
	 * Generates a report template from the given file.
	 * 
	 * @param file the file providing data.
	 * @return the generated report template.
	 */
	public ReportTemplate generate(File file) throws Exception {
		// The stream is opened here and closed after generate(InputStream) returns. The subclass
		// does the parsing.
		InputStream in = new FileInputStream(file);
		ReportTemplate rt = generate(in);
		in.close();

		return rt;
	}

}
