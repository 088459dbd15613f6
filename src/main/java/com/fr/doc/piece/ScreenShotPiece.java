/*
 * Wraps whatever ImagePiece renders in a p element; everything else is inherited from ImagePiece.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.doc.DocAttributes;

/**
 * 屏幕截图
 */
public class ScreenShotPiece extends ImagePiece {
    public ScreenShotPiece() {
    }

    public Html toHTML(DocAttributes attrs) {
        return new Tag("p").sub(super.toHTML(attrs));
    }
}
