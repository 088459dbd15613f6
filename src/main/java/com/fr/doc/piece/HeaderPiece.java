/*
 * Placeholder piece with no state and no output: toHTML returns null, XML reading and writing do
 * nothing, and length is 0.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

public class HeaderPiece implements Piece {

	public HeaderPiece() {
	}

	public Html toHTML(DocAttributes docAttr) {
		// Containers such as CompositePiece pass this null straight to Tag.sub.
		return null;
	}

	public void toPDF() {
	}

	public void toWORD() {
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getLength() {
		return 0;
	}

}
