/*
 * Renders the composite's child pieces wrapped in one p element, the same markup PrefacePiece
 * produces.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.doc.DocAttributes;

/**
 * 摘要片段
 */
public class SummaryPiece extends CompositePiece {
    public SummaryPiece() {
    }

    public Html toHTML(DocAttributes attrs) {
        return new Tag("p").sub(super.toHTML(attrs));
    }
}
