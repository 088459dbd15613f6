package com.fr.report.parameter;

import com.fr.base.XMLable;

/**
 * Processes the submitted parameters of a template before execution; saved with the template.
 */
public interface ParameterProcessor extends XMLable {
    /**
     * Made public so callers can clone through the interface.
     */
    public Object clone() throws CloneNotSupportedException;
}
