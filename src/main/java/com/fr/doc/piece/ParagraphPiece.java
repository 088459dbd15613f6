/*
 * Groups child pieces into one paragraph: toHTML wraps the composite's combined HTML in a p tag
 * inside an unnamed root Tag, and XML reading and writing pass straight through to CompositePiece.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

/**
 * 段落
 */
public class ParagraphPiece extends CompositePiece {
    /**
     * 内容
     */
    private ContentPiece cp;

    public ParagraphPiece() {
    }

    public void addPiece(Piece ap) {
        super.addPiece(ap);

        // ContentPiece children get a back-reference to this paragraph; this does not touch the cp
        // field, which only setContent changes.
        if (ap instanceof ContentPiece) {
            ((ContentPiece) ap).setParagraph(this);
        }
    }

    public void setContent(ContentPiece cp) {
        this.cp = cp;
    }

    public ContentPiece getContent() {
        return this.cp;
    }

    public Html toHTML(DocAttributes attrs) {
        Tag root = new Tag();
        root.sub(new Tag("p").sub(super.toHTML(attrs)));

        return root;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
    }


}
