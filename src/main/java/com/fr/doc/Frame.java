package com.fr.doc;

import com.fr.base.XMLable;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.piece.ParagraphPiece;
import com.fr.doc.piece.Piece;
import com.fr.doc.piece.PieceXMLUtils;
import com.fr.doc.piece.TitlePiece;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the document: a title and a list of paragraphs. Stored as
 * &lt;Frame&gt;&lt;Title&gt;&lt;P class=".."&gt;..&lt;/P&gt;&lt;/Title&gt;&lt;P class=".."&gt;..&lt;/P&gt;...&lt;/Frame&gt;
 * (UTF-8).
 */
public class Frame implements XMLable {
    public static final String XML_TAG = "Frame";

    private TitlePiece titlePiece;
    private List paragraphPieceList = new ArrayList();

    public Frame() {
    }

    public TitlePiece getTitlePiece() {
        return titlePiece;
    }

    public void setTitlePiece(TitlePiece titlePiece) {
        this.titlePiece = titlePiece;
    }

    public void addParagraphPiece(ParagraphPiece piece) {
        this.paragraphPieceList.add(piece);
    }

    public int getParagraphPieceCount() {
        return paragraphPieceList.size();
    }

    public ParagraphPiece getParagraphPiece(int index) {
        return (ParagraphPiece) paragraphPieceList.get(index);
    }

    public void clearParagraphPieces() {
        paragraphPieceList.clear();
    }

    /**
     * Reads a stored frame; the stream is closed afterwards.
     */
    public void readInputStreamXML(InputStream in) throws Exception {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(in, "UTF-8"));
            if (reader != null) {
                reader.readXMLObject(this);
            }
        } finally {
            in.close();
        }
    }

    /**
     * The whole page as an HTML document: the title in the head and at the top of the body, then
     * the paragraphs.
     */
    public Tag toHTML(DocAttributes docAttr) {
        Tag head = new Tag("head");
        head.sub(new Tag("meta").attr("http-equiv", "Content-Type").attr("content", "text/html; charset=UTF-8"));
        if (titlePiece != null && titlePiece.getText() != null) {
            head.sub(new Tag("title").sub(new TextHtml(titlePiece.getText())));
        }
        Tag body = new Tag("body");
        if (titlePiece != null) {
            body.sub(titlePiece.toHTML(docAttr));
        }
        for (int i = 0; i < paragraphPieceList.size(); i++) {
            body.sub(getParagraphPiece(i).toHTML(docAttr));
        }
        return new Tag("html").sub(head).sub(body);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Title".equals(tag)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && Piece.XML_TAG.equals(r.getTagName())) {
                        Piece p = PieceXMLUtils.readPieceXML(r);
                        if (p instanceof TitlePiece) {
                            titlePiece = (TitlePiece) p;
                        }
                    }
                }
            });
        } else if (Piece.XML_TAG.equals(tag)) {
            Piece p = PieceXMLUtils.readPieceXML(reader);
            if (p instanceof ParagraphPiece) {
                addParagraphPiece((ParagraphPiece) p);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (titlePiece != null) {
            writer.startTAG("Title");
            PieceXMLUtils.writePieceXML(writer, titlePiece);
            writer.end();
        }
        for (int i = 0; i < paragraphPieceList.size(); i++) {
            PieceXMLUtils.writePieceXML(writer, getParagraphPiece(i));
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Frame f = (Frame) super.clone();
        if (titlePiece != null) {
            f.titlePiece = (TitlePiece) titlePiece.clone();
        }
        f.paragraphPieceList = new ArrayList();
        for (int i = 0; i < paragraphPieceList.size(); i++) {
            f.paragraphPieceList.add(getParagraphPiece(i).clone());
        }
        return f;
    }
}
