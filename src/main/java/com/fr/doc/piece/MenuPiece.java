/*
 * Renders the inherited text as an HTML span with class imp, the same markup SQLPiece produces for
 * its text.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

/**
 * 显示界面菜单
 */
public class MenuPiece extends AbstractPiece {

    public MenuPiece() {
    }

    public Html toHTML(DocAttributes attrs) {
        return new Tag("span").cls("imp").sub(new TextHtml(text));
    }

}
