/*
 * Plain text piece whose HTML output and length both treat a null text as empty.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

/**
 * 简单文本
 */
public class PlainTextPiece extends AbstractPiece {
    public PlainTextPiece() {
    }

    public PlainTextPiece(String text) {
        this.text = text;
    }

    public Html toHTML(DocAttributes attrs) {
        if (text != null) {
            return new TextHtml(text);
        } else {
            return new TextHtml("");
        }
    }

    public int getLength() {
        // Counts UTF-16 chars, so the text hello gives 5, and null gives 0.
        return (text == null) ? 0 : text.length();
    }
}
