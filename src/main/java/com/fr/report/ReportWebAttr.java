package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.report.web.WebForm;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Web settings of a report or of the server: page title, background, imported CSS and JS
 * files, and the settings of the page, write and form views, the printer and the mail.
 */
public class ReportWebAttr implements XMLable, Cloneable, Serializable {
    private String title = null;
    private Background background = null;
    /**
     * Both import lists start empty and are never null; paths are kept in the order added and
     * written back in that order.
     */
    private List cssImportList = new ArrayList();
    private List jsImportList = new ArrayList();
    private WebPage webPage = null;
    private WebWrite webWrite = null;
    private WebForm webForm = null;
    private Printer printer = null;
    private EmailManager emailManager = null;

    public ReportWebAttr() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getCSSImportCount() {
        return cssImportList.size();
    }

    public String getCSSImport(int index) {
        return (String) cssImportList.get(index);
    }

    public void addCSSImport(String path) {
        cssImportList.add(path);
    }

    public int getJSImportCount() {
        return jsImportList.size();
    }

    public String getJSImport(int index) {
        return (String) jsImportList.get(index);
    }

    public void addJSImport(String path) {
        jsImportList.add(path);
    }

    public WebPage getWebPage() {
        return webPage;
    }

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    public WebWrite getWebWrite() {
        return webWrite;
    }

    public void setWebWrite(WebWrite webWrite) {
        this.webWrite = webWrite;
    }

    public WebForm getWebForm() {
        return webForm;
    }

    public void setWebForm(WebForm webForm) {
        this.webForm = webForm;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public EmailManager getEmailManager() {
        return emailManager;
    }

    public void setEmailManager(EmailManager emailManager) {
        this.emailManager = emailManager;
    }

    /**
     * Only child tags are read and unknown tags are ignored. A repeated tag replaces the earlier
     * value, including the import lists, because readPaths clears the list first.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Title".equals(tagName)) {
                title = reader.getElementValue();
            } else if ("Background".equals(tagName)) {
                background = BaseXMLUtils.readBackground(reader);
            } else if ("CSSImport".equals(tagName)) {
                readPaths(reader, cssImportList);
            } else if ("JSImport".equals(tagName)) {
                readPaths(reader, jsImportList);
            } else if ("WebPage".equals(tagName)) {
                webPage = (WebPage) ReportXMLUtils.readXMLable(reader);
            } else if ("WebWrite".equals(tagName)) {
                webWrite = (WebWrite) ReportXMLUtils.readXMLable(reader);
            } else if ("WebForm".equals(tagName)) {
                webForm = (WebForm) ReportXMLUtils.readXMLable(reader);
            } else if ("Printer".equals(tagName)) {
                printer = (Printer) ReportXMLUtils.readXMLable(reader);
            } else if ("EmailManager".equals(tagName)) {
                emailManager = (EmailManager) ReportXMLUtils.readXMLable(reader);
            }
        }
    }

    private static void readPaths(XMLableReader reader, final List list) {
        // Clearing makes a second CSSImport or JSImport element replace the paths read before
        // rather than add to them. It also drops paths added through addCSSImport or addJSImport
        // before reading.
        list.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Import".equals(reader.getTagName())) {
                    String path = reader.getElementValue();
                    // An Import element with no text is skipped, so the list holds no null for
                    // writePaths to cast and write.
                    if (path != null) {
                        list.add(path);
                    }
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null title or background writes nothing, so reading the XML back leaves the field
        // null.
        if (title != null) {
            writer.startTAG("Title").textNode(title).end();
        }
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writePaths(writer, "CSSImport", cssImportList);
        writePaths(writer, "JSImport", jsImportList);
        ReportXMLUtils.writeXMLable(writer, webPage, "WebPage");
        ReportXMLUtils.writeXMLable(writer, webWrite, "WebWrite");
        ReportXMLUtils.writeXMLable(writer, webForm, "WebForm");
        ReportXMLUtils.writeXMLable(writer, printer, "Printer");
        ReportXMLUtils.writeXMLable(writer, emailManager, "EmailManager");
    }

    private static void writePaths(XMLPrintWriter writer, String tagName, List list) {
        // An empty list writes no wrapper tag at all. Reading such XML then leaves the list as it
        // was.
        if (list.isEmpty()) {
            return;
        }
        writer.startTAG(tagName);
        for (int i = 0; i < list.size(); i++) {
            writer.startTAG("Import").textNode((String) list.get(i)).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone would share both lists with this object. Fresh lists keep imports added to
        // the copy out of the original; the path strings themselves are shared.
        ReportWebAttr cloned = (ReportWebAttr) super.clone();
        cloned.cssImportList = new ArrayList(cssImportList);
        cloned.jsImportList = new ArrayList(jsImportList);
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        if (webPage != null) {
            cloned.webPage = (WebPage) webPage.clone();
        }
        if (webWrite != null) {
            cloned.webWrite = (WebWrite) webWrite.clone();
        }
        if (webForm != null) {
            cloned.webForm = (WebForm) webForm.clone();
        }
        if (printer != null) {
            cloned.printer = (Printer) printer.clone();
        }
        if (emailManager != null) {
            cloned.emailManager = (EmailManager) emailManager.clone();
        }
        return cloned;
    }
}
