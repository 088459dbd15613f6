package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.WidgetConfig;

/**
 * A widget given by the name of a predefined widget of the server's widget settings.
 */
public class NameWidget extends Widget {

	private String name;

	public NameWidget() {
	}

	public NameWidget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The predefined widget, or null when the settings have none of this name.
	 */
	public Widget toWidget() {
		WidgetConfig config = name == null ? null : FRContext.getWidgetManager().getWidgetConfig(name);
		return config == null ? null : config.toWidget();
	}

	/**
	 * The type of the predefined widget.
	 */
	public String getXType() {
		Widget widget = toWidget();
		if (widget == null) {
			throw new IllegalStateException("No predefined widget named " + name);
		}
		return widget.getXType();
	}

	public boolean isEditor() {
		Widget widget = toWidget();
		return widget != null && widget.isEditor();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "WidgetName".equals(reader.getTagName())) {
			String v = reader.getAttr("name");
			if (v != null) {
				name = v;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (name != null) {
			writer.startTAG("WidgetName").attr("name", name).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof NameWidget
				&& (name == null ? ((NameWidget) obj).name == null : name.equals(((NameWidget) obj).name));
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return "NameWidget[" + name + "]";
	}
}
