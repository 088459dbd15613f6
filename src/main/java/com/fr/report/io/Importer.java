package com.fr.report.io;

import com.fr.report.ReportTemplate;

import java.io.InputStream;

/**
 * An interface which has functions required for all importers. An importer will retrieve report templates from local
 * files. 
 */
public interface Importer {
    /**
     * Generates a report template from the given <code>InputStream</code>.
     * 
     * @param in the stream providing report template data.
     * @return the generated report template.
     * @throws Exception if an error occurs during the process of generation.
     */
    public ReportTemplate generate(InputStream in) throws Exception;
}
