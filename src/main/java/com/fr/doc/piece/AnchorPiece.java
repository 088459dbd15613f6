/*
 * A named anchor piece. Its text and name are stored as the t and n attributes of an Attr element
 * and rendered as an HTML a tag that carries the name and wraps the text, so links within the page
 * can target it.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

public class AnchorPiece extends AbstractPiece {
	private String   name; // 名称

	public AnchorPiece() {
	}

	public String getName() {
	    return name;
	}

	public void setName(String name) {
	    this.name = name;
	}

	/**
	 * Overrides the base so that text comes from the t attribute, not from the element body.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			String text = null;
			if ((text = reader.getAttr("t")) != null)
				this.text = text;
			if ((text = reader.getAttr("n")) != null)
				this.name = text;
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attr").attr("t", text).attr("n", this.name).end();
	}

	public Html toHTML(DocAttributes docAttr) {
		return new Tag("a").attr("name", this.name)
					       .sub(new TextHtml(text));
	}

	public int getLength() {
		// Null text counts as length 0.
		if (text != null) {
			return text.length();
		}
		return 0;
	}

}
