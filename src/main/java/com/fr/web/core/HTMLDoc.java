package com.fr.web.core;

import com.fr.base.core.html.Tag;
import com.fr.report.ReportPage;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * Converts a report page to HTML tags inside a panel.
 */
public class HTMLDoc {

    private ReportPage page;
    private CellHtmlWriter cellWriter;
    private Tag header;
    private Repository repository;
    private Tag panel;

    /**
     * @param header a tag put before the page content, may be null
     */
    public HTMLDoc(ReportPage page, CellHtmlWriter cellWriter, Tag header, Repository repository, Tag panel) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.header = header;
        this.repository = repository;
        this.panel = panel;
    }

    public ReportPage getPage() {
        return page;
    }

    public Tag getPanel() {
        return panel;
    }

    /**
     * Writes the page (paper, margins, header, footer and content) into the panel.
     */
    public void convert() {
        throw new UnsupportedOperationException("HTMLDoc.convert");
    }
}
