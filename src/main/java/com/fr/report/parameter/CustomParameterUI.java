package com.fr.report.parameter;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;

import java.util.logging.Level;

/**
 * A parameter form designed by the user as a sheet. Without a sheet (the default form) the form
 * lists the workbook's parameters: the name in the first column and an input in the second.
 */
public class CustomParameterUI extends AbstractParameterUI {
    private WorkSheet sheet;

    public CustomParameterUI() {
    }

    public CustomParameterUI(WorkSheet sheet) {
        this.sheet = sheet;
    }

    public static CustomParameterUI createDefaultParameterUI() {
        return new CustomParameterUI();
    }

    public WorkSheet getSheet() {
        return sheet;
    }

    public void setSheet(WorkSheet sheet) {
        this.sheet = sheet;
    }

    public WorkSheet createParameterPanel(WorkBook workBook) {
        if (sheet != null) {
            try {
                // A copy, so filling in the form does not change the stored design.
                return (WorkSheet) sheet.clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                // If cloning fails, the stored sheet itself is returned, and changes to the panel
                // then reach the design.
                return sheet;
            }
        }
        Parameter[] parameters = workBook == null ? null : workBook.getParameters();
        // Null means no form is needed.
        if (parameters == null || parameters.length == 0) {
            return null;
        }
        WorkSheet panel = new WorkSheet();
        for (int i = 0; i < parameters.length; i++) {
            // Row i holds parameter i: its name followed by ":" in the first column, and the
            // Parameter itself as the input in the second.
            panel.addCellElement(new DefaultCellElement(0, i, parameters[i].getName() + ":"));
            panel.addCellElement(new DefaultCellElement(1, i, parameters[i]));
        }
        return panel;
    }

    public void readXML(XMLableReader reader) {
        // A WorkSheet child replaces the sheet. Without one the sheet stays null, which is the
        // default form.
        if (reader.isChildNode() && "WorkSheet".equals(reader.getTagName())) {
            WorkSheet readSheet = new WorkSheet();
            reader.readXMLObject(readSheet);
            this.sheet = readSheet;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The default form writes nothing, so it reads back as the default form.
        if (sheet != null) {
            writer.startTAG("WorkSheet");
            sheet.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomParameterUI cloned = (CustomParameterUI) super.clone();
        if (sheet != null) {
            // Deep copy, so editing the clone's sheet leaves the original alone.
            cloned.sheet = (WorkSheet) sheet.clone();
        }
        return cloned;
    }
}
