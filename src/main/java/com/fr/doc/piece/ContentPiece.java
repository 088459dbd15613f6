/*
 * Holds a list of paragraphs rendered as an HTML list, plus a type that decides how each entry is
 * wrapped. Adding a paragraph through addParagraphPiece or readXML also sets the paragraph's back
 * link to this content. The XML form is an Attr element carrying the type, then one P element per
 * paragraph written by PieceXMLUtils. Length sums the paragraphs.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

import java.util.ArrayList;
import java.util.List;

public class ContentPiece implements Piece {
	/**
	 * Entry wrapper choices for toHTML: LI wraps each paragraph in li, OL wraps it in ol.
	 */
	public static final int LI = 0;
	public static final int OL = 1;

    private List paragraphPieceList = new ArrayList(); // 段落内容列表
    private int                    type = LI;
    /**
     * Separate reference set only through setParagraph; toHTML, XML and clone do not use it.
     */
    private ParagraphPiece pp;

	public ContentPiece(){
	}

	public int getType() {
	    return type;
	}

	public void setType(int type) {
	    this.type = type;
	}

	public void setParagraph(ParagraphPiece pp){
	    this.pp = pp;
	}

	public ParagraphPiece getParagraph(){
	    return this.pp;
	}

	/**
	 * Sets the paragraph's content link, so a paragraph added here can reach its list.
	 */
	public void addParagraphPiece(ParagraphPiece piece){
		this.paragraphPieceList.add(piece);
		piece.setContent(this);
	}

	public int getParagraphCount(){
		return this.paragraphPieceList.size();
	}

	public ParagraphPiece getParagraphPiece(int pos){
		if(pos>=0 && pos<getParagraphCount()){
			return (ParagraphPiece)this.paragraphPieceList.get(pos);
		}
		return null;
	}

	/**
	 * Empties the list only; the removed paragraphs keep their link to this content.
	 */
	public void clearParagraphPiece(){
		this.paragraphPieceList.clear();
	}

	public Html toHTML(DocAttributes docAttr) {
		// An empty list renders as an empty tag rather than an empty ul.
		if(this.getParagraphCount()>0){
			Tag tp = new Tag("ul");
			for (int i = 0; i < this.getParagraphCount(); i++) {
				ParagraphPiece pp = this.getParagraphPiece(i);
				// A type other than LI or OL adds nothing for that paragraph, which leaves an
				// empty ul.
				if(type == LI){
					tp.sub(new Tag("li").sub(pp.toHTML(docAttr)));
				}else if(type == OL){
					tp.sub(new Tag("ol").sub(pp.toHTML(docAttr)));
				}
			}
			return tp;
		}else{
			return new Tag();
		}
	}

	public void readXML(XMLableReader reader) {
	    if (reader.isChildNode()) {
	        if ("Attr".equals(reader.getTagName())) {
	            String text = null;
	            // Integer.parseInt throws on a non-numeric type attribute; a missing attribute
	            // keeps LI.
	            if ((text = reader.getAttr("type")) != null)
	                type = Integer.parseInt(text);
	        } else if ("P".equals(reader.getTagName())) {
	            Piece piece = PieceXMLUtils.readPieceXML(reader);
	            // Pieces read from P elements that are not paragraphs are dropped.
	            if (piece instanceof ParagraphPiece)
	                this.addParagraphPiece((ParagraphPiece)piece);
	        }
	    }
	}

	public void writeXML(XMLPrintWriter writer) {
	    // The type goes in its own Attr element, ahead of the paragraph P elements.
	    writer.startTAG("Attr").attr("type", type).end();
		for (int i = 0; i < this.getParagraphCount(); i++)
			PieceXMLUtils.writePieceXML(writer, this.getParagraphPiece(i));
	}

	public void toPDF() {
	}

	public void toWORD() {
	}

	public Object clone() throws CloneNotSupportedException {
	    ContentPiece contentPiece = (ContentPiece)super.clone();
		// The clone always gets its own list. The cloned paragraphs keep their
		// back-reference to the original content, since addParagraphPiece is bypassed.
		contentPiece.paragraphPieceList = new ArrayList();
		if(this.getParagraphCount()>0){
			for (int i = 0; i < this.getParagraphCount(); i++) {
			    contentPiece.paragraphPieceList.add((ParagraphPiece)this.getParagraphPiece(i).clone());
			}
		}
		return contentPiece;
	}

	public int getLength() {
		int count = 0;
		for(int i = 0; i < this.paragraphPieceList.size(); i++) {
			// Null entries are skipped by the instanceof check.
			if(this.paragraphPieceList.get(i) instanceof ParagraphPiece){
				count += ((ParagraphPiece) this.paragraphPieceList.get(i)).getLength();
			}
		}
		return count;
	}

}
