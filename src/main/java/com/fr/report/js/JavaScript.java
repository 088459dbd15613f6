package com.fr.report.js;

import com.fr.base.XMLable;
import com.fr.web.Repository;

/**
 * An action run in the browser (a hyperlink or a script), written out as JavaScript.
 */
public interface JavaScript extends XMLable {
    /**
     * The script the page runs for this action.
     */
    public String createJS(Repository repo);

    /**
     * Redeclared as public, so callers can clone through the interface; Object.clone is protected.
     */
    public Object clone() throws CloneNotSupportedException;
}
