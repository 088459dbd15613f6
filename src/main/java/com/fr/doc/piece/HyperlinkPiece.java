/*
 * A link piece with display text and an href, rendered as an HTML a tag and stored as the t and h
 * attributes of an Attr element. TreeNodeFrag.genFrame builds these for the links to child pages.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

public class HyperlinkPiece extends AbstractPiece {
    /**
     * Declares its own text field, so the getText, setText, XML and length code here all use this
     * field, while AbstractPiece's text stays unset.
     */
    private String text;
    private String href;

	public HyperlinkPiece() {
	}

	public HyperlinkPiece(String text, String href) {
	    this.text = text;
	    this.href = href;
	}

	public String getText() {
	    return text;
	}

	public void setText(String text) {
	    this.text = text;
	}

	public String getHref() {
	    return href;
	}

	public void setHref(String href) {
	    this.href = href;
	}

	public Html toHTML(DocAttributes docAttr) {
		return new Tag("a").attr("href", this.href).sub(new TextHtml(this.text));
	}

	/* (non-Javadoc)
	 * @see com.fr.base.XMLable#readXML(com.fr.base.xml.XMLableReader)
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			String text = null;
			if ((text = reader.getAttr("t")) != null)
				this.text = text;
			if ((text = reader.getAttr("h")) != null)
				this.href = text;
		}
	}

	/* (non-Javadoc)
	 * @see com.fr.base.XMLable#writeXML(com.fr.base.xml.XMLPrintWriter)
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attr").attr("t", this.text).attr("h", this.href).end();
	}

	public void toPDF() {
	}

	public void toWORD() {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getLength() {
		// Throws NullPointerException when no text was set, as after the no-argument constructor.
		return this.text.length();
	}

}
