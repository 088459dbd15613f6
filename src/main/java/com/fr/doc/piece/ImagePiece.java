/*
 * Holds an image path in the inherited text and renders an img tag whose src is the value
 * docAttr.copyImage2OutDir returns for that path.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.doc.DocAttributes;

public class ImagePiece extends AbstractPiece {

	public ImagePiece(){
	}

	public ImagePiece(String imagepath) {
		this.text = imagepath;
	}

	public int getLength() {
		// Counts as one unit of length, whatever the path.
		return 1;
	}

	public Html toHTML(DocAttributes docAttr) {
		return new Tag("img").attr("src", docAttr.copyImage2OutDir(text));
	}
}
