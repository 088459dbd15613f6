package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

/**
 * 标题片段
 */
public class TitlePiece extends AbstractPiece {
    public TitlePiece() {
    }

    public TitlePiece(String text) {
        this.text = text;
    }

    public Html toHTML(DocAttributes attrs) {
        return new Tag("H1").sub(new TextHtml(text));
    }

}
