package com.fr.report.web;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * The web settings of page mode: besides toolbars and listeners, whether pages are shown as
 * paper pages and the page margins of the web view (css lengths).
 */
public class WebPage extends WebContent {

    public static final String XML_TAG = "WebPage";

    private boolean isPage = false;
    private String[] margin = new String[0];

    public WebPage() {
    }

    public boolean getIsPage() {
        return isPage;
    }

    public void setIsPage(boolean isPage) {
        this.isPage = isPage;
    }

    /**
     * The margins, top, right, bottom, left as far as given; never null.
     */
    public String[] getMargin() {
        return margin;
    }

    public void setMargin(String[] margin) {
        this.margin = margin == null ? new String[0] : margin;
    }

    public void readXML(XMLableReader reader) {
        // The parent reads ToolBars and Listener tags first; WebPageAttr is handled here.
        super.readXML(reader);
        if (reader.isChildNode() && "WebPageAttr".equals(reader.getTagName())) {
            String tmp;
            if ((tmp = reader.getAttr("isPage")) != null) {
                this.isPage = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("margin")) != null) {
                // An empty attribute gives no margins, and "1px,2px" gives two. String.split drops
                // trailing empty parts, so "1px,," gives one.
                this.margin = tmp.length() == 0 ? new String[0] : tmp.split(",");
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Joins with commas, e.g. {"1px","2px"} becomes "1px,2px". No margins writes margin="",
        // which reads back as an empty array.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < margin.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(margin[i]);
        }
        writer.startTAG("WebPageAttr").attr("isPage", isPage).attr("margin", sb.toString()).end();
    }

    public Object clone() throws CloneNotSupportedException {
        WebPage cloned = (WebPage) super.clone();
        // Copying the array lets the clone's margins be replaced in place without changing this
        // page.
        cloned.margin = (String[]) margin.clone();
        return cloned;
    }
}
