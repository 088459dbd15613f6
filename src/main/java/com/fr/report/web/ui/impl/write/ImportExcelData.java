package com.fr.report.web.ui.impl.write;

import com.fr.report.web.ui.Button;

/**
 * The toolbar button that imports the data of an Excel file.
 */
public class ImportExcelData extends Button {

    public ImportExcelData() {
        super("Import Excel");
    }

    /**
     * The type name differs from the class name; keep it unique and unchanged.
     */
    public String getXType() {
        return "importexcel";
    }
}
