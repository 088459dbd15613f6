package com.fr.data;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.ParameterHelper;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.util.Arrays;

/**
 * Base of table data: holds the parameters and the semantic (column name to business name) and
 * reads/writes them as XML.
 */
public abstract class AbstractTableData implements TableData {

	protected Parameter[] parameters;

	private Semantic semantic;

	public Parameter[] getParameters() {
		return parameters;
	}

	public Semantic getSemantic() {
		return semantic;
	}

	public void setSemantic(Semantic semantic) {
		this.semantic = semantic;
	}

	public boolean hasRow(int rowIndex) throws TableDataException {
		return rowIndex >= 0 && rowIndex < getRowCount();
	}

	/**
	 * Nothing is held here; subclasses holding connections override this.
	 */
	public void release() throws Exception {
	}

	public void readXML(XMLableReader reader) {
		// Only child elements are handled. Attributes and text of this element are ignored.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("Parameters".equals(tagName)) {
			// A later Parameters element replaces the earlier parameters rather than adding to
			// them.
			this.parameters = ReportXMLUtils.readParameters(reader);
		} else if (Semantic.XML_TAG.equals(tagName)) {
			Semantic s = new Semantic();
			reader.readXMLObject(s);
			this.semantic = s;
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// An empty parameter array writes nothing and reads back as null. This is why equals
		// treats null and empty as the same.
		if (parameters != null && parameters.length > 0) {
			ReportXMLUtils.writeParameters(writer, parameters);
		}
		if (semantic != null) {
			semantic.writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractTableData)) {
			return false;
		}
		AbstractTableData other = (AbstractTableData) obj;
		Parameter[] p1 = parameters == null ? new Parameter[0] : parameters;
		Parameter[] p2 = other.parameters == null ? new Parameter[0] : other.parameters;
		return Arrays.equals(p1, p2)
				&& (semantic == null ? other.semantic == null : semantic.equals(other.semantic));
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies references only, so parameters and semantic are then replaced by
		// clones and the copy can be edited on its own.
		AbstractTableData cloned = (AbstractTableData) super.clone();
		if (parameters != null) {
			cloned.parameters = ParameterHelper.cloneParameters(parameters);
		}
		if (semantic != null) {
			cloned.semantic = (Semantic) semantic.clone();
		}
		return cloned;
	}
}
