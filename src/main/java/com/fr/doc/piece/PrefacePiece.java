/*
 * Renders the composite's child pieces inside a single HTML p element, adding no other markup.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.doc.DocAttributes;

/**
 * 简介
 */
public class PrefacePiece extends CompositePiece {
    public PrefacePiece() {
    }

    public Html toHTML(DocAttributes attrs) {
        return new Tag("p").sub(super.toHTML(attrs));
    }
}
