/*
 * Renders its text as an H4 heading placed inside an unnamed root Tag; the text can come from the
 * constructor or be left to the inherited field.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

/**
 * 片段小标题
 */
public class SubTitlePiece extends AbstractPiece {
    public SubTitlePiece() {
    }

    public SubTitlePiece(String text) {
        this.text = text;
    }

    public Html toHTML(DocAttributes attrs) {
        Tag root = new Tag();
        root.sub(new Tag("H4").sub(new TextHtml(text)));

        return root;
    }
}
