package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

public class FooterPiece implements Piece {
    public FooterPiece() {
    }

    public Html toHTML(DocAttributes docAttr) {
		Tag footer = new Tag();
		// The rule separates the footer from the page content above it.
		footer.sub(new Tag("hr"));
		footer.sub(new Tag("table").attr("width", "100%").sub(new Tag("tbody").sub(new Tag("tr").sub(new Tag("td").attr("align", "right").sub(new TextHtml("CopyRight@2009<br/>示例科技公司.保留所有权利."))))));
		return footer;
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
};
