/*
 * Base for pieces whose content is one text string: it stores the text, reports its length, and
 * loads and saves it as the body of an Attr child element. PDF and Word output do nothing here,
 * and toHTML is left to subclasses.
 */
package com.fr.doc.piece;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

abstract public class AbstractPiece implements Piece {
    protected String               text;      //文本内容

    public AbstractPiece(){
    }

    public String getText() {
        return text;
    }

    public int getLength(){
        // Throws NullPointerException while text is still null, as it is after the no-argument
        // constructor.
        return text.length();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void toPDF() {
    }

    public void toWORD() {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing element value keeps the current text.
            String text = reader.getElementValue();
            if (text != null)
                this.text = text;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").textNode(this.text).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
