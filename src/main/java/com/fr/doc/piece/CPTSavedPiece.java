/*
 * Renders a saved report path as span text, prefixed with the reportlet home from docAttr;
 * storage, XML and length come from AbstractPiece.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

public class CPTSavedPiece extends AbstractPiece {

	public CPTSavedPiece(){
	}

	public Html toHTML(DocAttributes docAttr) {
		if(text.indexOf("reportlets") != -1) {
			System.out.println(text);
		}
		return new Tag("span").sub(new TextHtml(new StringBuffer().append(docAttr.getReportletHome()).append(text).toString()));
	}

}
