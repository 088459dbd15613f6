/*
 * Renders the inherited text as a span with class svp, setting it apart from the imp spans of
 * MenuPiece and SQLPiece.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

/**
 * 专业词语
 */
public class SpecialVocPiece extends AbstractPiece {
    public SpecialVocPiece() {
    }

    public Html toHTML(DocAttributes attrs) {
        return new Tag("span").cls("svp").sub(new TextHtml(text));
    }
}
