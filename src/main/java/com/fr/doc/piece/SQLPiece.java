/*
 * Renders the inherited text as a span with class imp, the same markup MenuPiece produces.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

/**
 * SQL语句
 */
public class SQLPiece extends AbstractPiece {
    public SQLPiece() {
    }

    public Html toHTML(DocAttributes attrs) {
        return new Tag("span").cls("imp").sub(new TextHtml(text));
    }
}
