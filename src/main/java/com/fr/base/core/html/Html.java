package com.fr.base.core.html;

import java.io.PrintWriter;

/**
 * A piece of HTML.
 */
public interface Html {
    /**
     * Writes the HTML.
     */
    public void writeHtml(PrintWriter writer);

    /**
     * The HTML as text.
     */
    public String toHtml();
}
