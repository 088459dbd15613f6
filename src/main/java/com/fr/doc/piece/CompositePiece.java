/*
 * Groups an ordered list of child pieces and delegates to them. toHTML places each child's HTML in
 * one container, XML reading and writing go through PieceXMLUtils one P element per child, and
 * length sums the children. clone copies each child too, so the copy can be edited without
 * changing the original.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

import java.util.ArrayList;
import java.util.List;

public class CompositePiece implements Piece {

    private List   pieceList = new ArrayList();                   // 段落内容列表

	public CompositePiece(){
	}

	public void addPiece(Piece piece){
		this.pieceList.add(piece);
	}

	public int getPieceCount(){
		return this.pieceList.size();
	}

	/**
	 * Out-of-range positions return null.
	 */
	public Piece getPiece(int pos){
		if(pos>=0 && pos<getPieceCount()){
			return (Piece)this.pieceList.get(pos);
		}
		return null;
	}

	public void clearPiece(){
		this.pieceList.clear();
	}

	public Html toHTML(DocAttributes docAttr) {
		Tag tp = new Tag();
		// Children are rendered in list order; with no children the container stays empty.
		for (int i = 0; i < this.getPieceCount(); i++) {
			Piece p = this.getPiece(i);
			tp.sub(p.toHTML(docAttr));
		}
		return tp;
	}

	public void readXML(XMLableReader reader) {
		// Only P child elements are read, each turned into a piece by PieceXMLUtils.
		if (reader.isChildNode() && "P".equals(reader.getTagName())) {
			this.addPiece(PieceXMLUtils.readPieceXML(reader));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Writes no wrapper of its own, so each child's output sits directly in the caller's
		// element.
		for (int i = 0; i < this.getPieceCount(); i++)
			PieceXMLUtils.writePieceXML(writer, this.getPiece(i));
	}

	public void toPDF() {
	}

	public void toWORD() {
	}

	public Object clone() throws CloneNotSupportedException {
		CompositePiece compositePiece = (CompositePiece)super.clone();
		// Deep copy into a list of the clone's own, also when there are no pieces.
		compositePiece.pieceList = new ArrayList();
		if(this.getPieceCount()>0){
			for (int i = 0; i < this.getPieceCount(); i++) {
				compositePiece.pieceList.add( (Piece)this.getPiece(i).clone());
			}
		}
		return compositePiece;
	}

	public int getLength() {
		int count = 0;
		for(int i = 0; i < this.pieceList.size(); i++) {
			// The instanceof check also skips null entries, so a null added through addPiece adds
			// nothing to the length.
			if(this.pieceList.get(i) instanceof Piece){
				count += ((Piece) this.pieceList.get(i)).getLength();
			}
		}
		return count;
	}

}
