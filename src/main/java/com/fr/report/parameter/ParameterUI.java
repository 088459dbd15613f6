package com.fr.report.parameter;

import com.fr.base.XMLable;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;

/**
 * The parameter form of a template: builds the sheet shown to ask for the parameters.
 */
public interface ParameterUI extends XMLable {
    /**
     * The sheet of the form for the workbook, or null when there is nothing to ask.
     */
    public WorkSheet createParameterPanel(WorkBook workBook);

    /**
     * Made public so callers can clone a form through the interface.
     */
    public Object clone() throws CloneNotSupportedException;
}
