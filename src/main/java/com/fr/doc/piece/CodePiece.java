/*
 * Holds a block of source code in the inherited text field and renders it as a textarea of class
 * java named code. Unlike the base, its XML form is the bare element text with no Attr wrapper.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

public class CodePiece extends AbstractPiece {

	public CodePiece(){
	}

	public CodePiece(String code) {
		this.text = code;
	}

	public String getCode() {
		return text;
	}

    public void setCode(String code) {
        this.text = code;
    }

    public Html toHTML(DocAttributes docAttr) {
		return new Tag("textarea").attr("class", "java").attr("name", "code").sub(new TextHtml(text));
	}

	public void toPDF() {
	}

	public void toWORD() {
	}

	public void readXML(XMLableReader reader) {
		// Reads the current element's value directly; null leaves the code unchanged.
		String text = reader.getElementValue();
        if (text != null)
            this.text = text;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.textNode(this.text);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getLength() {
		// Throws NullPointerException before any code is set.
		return text.length();
	}

}
