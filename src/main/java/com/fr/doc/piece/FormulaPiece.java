/*
 * Renders formula text as a span of class fields, the same markup DBPiece uses; everything else is
 * inherited.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.doc.DocAttributes;

public class FormulaPiece extends AbstractPiece {
	public FormulaPiece(){
	}

	public Html toHTML(DocAttributes docAttr) {
		return new Tag("span").cls("fields").sub(new TextHtml(text));
	}

}
