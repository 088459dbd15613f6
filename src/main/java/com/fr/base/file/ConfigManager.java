package com.fr.base.file;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.ReportWebAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * The server settings (config.xml): servlet mapping, charset, gzip, the PDF/Flash plug-in install
 * paths, css and js files imported into every page, and the server-wide web attributes of the
 * reports. Settings absent from the file keep their defaults.
 */
public class ConfigManager extends XMLFileManager {
    public static final String DEFAULT_SERVLET_MAPPING = "ReportServer";
    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Each setting starts at its default; readXML only overrides it when config.xml holds the
     * attribute, so a missing attribute keeps the value below.
     */
    private String servletMapping = DEFAULT_SERVLET_MAPPING;
    private String serverCharset = DEFAULT_CHARSET;
    private boolean supportGzip = true;
    private String pdfInstallPath = null;
    private String flashInstallPath = null;
    private boolean popupFlashPrintSetting = false;
    private List importedCss = new ArrayList();
    private List importedJs = new ArrayList();
    private ReportWebAttr reportWebAttr = null;

    public ConfigManager() {
    }

    public String getServletMapping() {
        return servletMapping;
    }

    public void setServletMapping(String servletMapping) {
        this.servletMapping = servletMapping;
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    public String getPdfInstallPath() {
        return pdfInstallPath;
    }

    public void setPdfInstallPath(String pdfInstallPath) {
        this.pdfInstallPath = pdfInstallPath;
    }

    public String getFlashInstallPath() {
        return flashInstallPath;
    }

    public void setFlashInstallPath(String flashInstallPath) {
        this.flashInstallPath = flashInstallPath;
    }

    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }

    public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
        this.popupFlashPrintSetting = popupFlashPrintSetting;
    }

    /**
     * Returns a new array each call, so changing it leaves the stored list untouched.
     */
    public String[] getImportedCss() {
        return (String[]) importedCss.toArray(new String[importedCss.size()]);
    }

    /**
     * Null and already listed entries are ignored; the order of first addition is kept and is the
     * order written.
     */
    public void addImportedCss(String css) {
        if (css != null && !importedCss.contains(css)) {
            importedCss.add(css);
        }
    }

    public void clearImportedCss() {
        importedCss.clear();
    }

    public String[] getImportedJs() {
        return (String[]) importedJs.toArray(new String[importedJs.size()]);
    }

    public void addImportedJs(String js) {
        if (js != null && !importedJs.contains(js)) {
            importedJs.add(js);
        }
    }

    public void clearImportedJs() {
        importedJs.clear();
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public void readXML(XMLableReader reader) {
        // Only child tags are handled; any other call returns at once.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("XMLVersion".equals(tag)) {
            readXMLVersion(reader);
        } else if ("ServerAttr".equals(tag)) {
            // Each attribute overrides only when present, so a partial ServerAttr keeps the
            // earlier values for the rest.
            String tmp;
            if ((tmp = reader.getAttr("servletMapping")) != null) {
                this.servletMapping = tmp;
            }
            if ((tmp = reader.getAttr("charset")) != null) {
                this.serverCharset = tmp;
            }
            if ((tmp = reader.getAttr("gzip")) != null) {
                // Only "true" in any case gives true; any other text, such as "yes" or "1", gives
                // false.
                this.supportGzip = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("pdfInstallPath")) != null) {
                this.pdfInstallPath = tmp;
            }
            if ((tmp = reader.getAttr("flashInstallPath")) != null) {
                this.flashInstallPath = tmp;
            }
            if ((tmp = reader.getAttr("popupFlashPrintSetting")) != null) {
                this.popupFlashPrintSetting = Boolean.valueOf(tmp).booleanValue();
            }
        } else if ("ImportedCss".equals(tag)) {
            // Cleared first, so the file's list replaces entries added before reading. A file
            // without this tag leaves the list as it was.
            importedCss.clear();
            reader.readXMLObject(new ItemReader(importedCss));
        } else if ("ImportedJs".equals(tag)) {
            importedJs.clear();
            reader.readXMLObject(new ItemReader(importedJs));
        } else if ("ReportWebAttr".equals(tag)) {
            // A new object each time; it replaces any earlier one instead of merging into it.
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            this.reportWebAttr = attr;
        }
    }

    /**
     * Adds the trimmed text of each Item child. Blank items, and items whose trimmed text is
     * already listed, are skipped: "  a.css " and "a.css" give one entry.
     */
    private static class ItemReader implements XMLReadable {
        private List list;

        ItemReader(List list) {
            this.list = list;
        }

        public void readXML(XMLableReader reader) {
            if (reader.isChildNode() && "Item".equals(reader.getTagName())) {
                String value = reader.getElementValue();
                if (value != null && value.trim().length() > 0 && !list.contains(value.trim())) {
                    list.add(value.trim());
                }
            }
        }
    }

    /**
     * Mapping, charset, gzip and popup flag are always written; the install paths only when set,
     * so a null path reads back as null. Empty lists write no tag at all.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ConfigManager");
        writer.startTAG("ServerAttr").attr("servletMapping", servletMapping)
                .attr("charset", serverCharset).attr("gzip", supportGzip);
        // These attributes go on the still-open ServerAttr tag, so they must come before the end()
        // that closes it.
        if (pdfInstallPath != null) {
            writer.attr("pdfInstallPath", pdfInstallPath);
        }
        if (flashInstallPath != null) {
            writer.attr("flashInstallPath", flashInstallPath);
        }
        writer.attr("popupFlashPrintSetting", popupFlashPrintSetting).end();
        writeItems(writer, "ImportedCss", importedCss);
        writeItems(writer, "ImportedJs", importedJs);
        if (reportWebAttr != null) {
            writer.startTAG("ReportWebAttr");
            reportWebAttr.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    private static void writeItems(XMLPrintWriter writer, String tag, List items) {
        if (items.isEmpty()) {
            return;
        }
        writer.startTAG(tag);
        for (int i = 0; i < items.size(); i++) {
            writer.startTAG("Item").textNode((String) items.get(i)).end();
        }
        writer.end();
    }
}
