/*
 * Describes a report URL by reportlet path and view type, and renders it as a span of class url
 * holding a link whose visible text is the URL itself. The URL comes from a template filled with
 * the web app and servlet names from docAttr, the reportlet, and an op value chosen by type. Its
 * XML form is an Attr element with r and t attributes.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

public class CPTURLPiece implements Piece {

    /**
     * View types; only FORM and WRITE produce an op value.
     */
    public static final int PAGE = 0;
    public static final int FORM = 1;
    public static final int WRITE = 2;

    private String           reportlet; // nb:path
    private int    type = PAGE;

	public CPTURLPiece(){
	}

	public CPTURLPiece(String reportlet, int type){
		this.reportlet = reportlet;
		this.type = type;
	}

	public String getReportlet() {
	    return reportlet;
	}

	public void setReportlet(String reportlet) {
	    this.reportlet = reportlet;
	}

	public int getType() {
	    return type;
	}

	public void setType(int type) {
	    this.type = type;
	}

	public Html toHTML(DocAttributes docAttr) {
		Tag span = new Tag("span");
		span.cls("url");
		// PAGE, and any type other than FORM or WRITE, leave op null.
		String op = null;
		if(this.type == FORM)
			op = "form";
		else if(this.type == WRITE)
			op = "write";
		// Host and port are fixed in the template; only the path segments and the query values
		// come from docAttr and this piece.
		String url = TemplateUtils.render("http://localhost:8079/${web}/${servlet}?reportlet=${reportlet}<if op>&op=${op}</if>", new String[]{"web", "servlet", "reportlet", "op"},
				new String[]{docAttr.getWebAppName(), docAttr.getServletName(), this.reportlet, op});
		span.sub(new Tag("a").attr("href", url)
							 .sub(new TextHtml(url)));
		return span;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			String text = null;
			if ((text = reader.getAttr("r")) != null)
				this.reportlet = text;
			// A non-numeric t attribute makes Integer.parseInt throw NumberFormatException.
			if ((text = reader.getAttr("t")) != null)
				this.type = Integer.parseInt(text);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attr")
			.attr("r", this.reportlet)
			.attr("t", this.type)
			.end();
	}

	public void toPDF() {
	}

	public void toWORD() {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getLength() {
		// Length is the length of the reportlet path; a null reportlet throws
		// NullPointerException.
		return reportlet.length();
	}

}
