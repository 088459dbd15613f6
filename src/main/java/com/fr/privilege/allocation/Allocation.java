package com.fr.privilege.allocation;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What one authority may use: the files it may view, fill in as a form and write,
 * and the server data sets it may use.
 */
public class Allocation implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Allocation";

    private List viewList = new ArrayList();
    private List formList = new ArrayList();
    private List writeList = new ArrayList();
    private List serverDSList = new ArrayList();

    public Allocation() {
    }

    public int getViewCount() {
        return viewList.size();
    }

    public FileFrag getView(int index) {
        return (FileFrag) viewList.get(index);
    }

    public void addView(FileFrag frag) {
        viewList.add(frag);
    }

    public int getFormCount() {
        return formList.size();
    }

    public FileFrag getForm(int index) {
        return (FileFrag) formList.get(index);
    }

    public void addForm(FileFrag frag) {
        formList.add(frag);
    }

    public int getWriteCount() {
        return writeList.size();
    }

    public FileFrag getWrite(int index) {
        return (FileFrag) writeList.get(index);
    }

    public void addWrite(FileFrag frag) {
        writeList.add(frag);
    }

    public int getServerDSCount() {
        return serverDSList.size();
    }

    public String getServerDS(int index) {
        return (String) serverDSList.get(index);
    }

    public void addServerDS(String name) {
        serverDSList.add(name);
    }

    public void clear() {
        viewList.clear();
        formList.clear();
        writeList.clear();
        serverDSList.clear();
    }

    /**
     * Reads the children View, Form, Write (path, dir) and ServerDS (name) of the current element.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ServerDS".equals(tagName)) {
                String name = reader.getAttr("name");
                if (name != null) {
                    addServerDS(name);
                }
                return;
            }
            List target = null;
            if ("View".equals(tagName)) {
                target = viewList;
            } else if ("Form".equals(tagName)) {
                target = formList;
            } else if ("Write".equals(tagName)) {
                target = writeList;
            }
            String path = reader.getAttr("path");
            if (target != null && path != null) {
                target.add(new FileFrag(path, Boolean.valueOf(reader.getAttr("dir")).booleanValue()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeFrags(writer, "View", viewList);
        writeFrags(writer, "Form", formList);
        writeFrags(writer, "Write", writeList);
        for (int i = 0; i < serverDSList.size(); i++) {
            writer.startTAG("ServerDS").attr("name", (String) serverDSList.get(i)).end();
        }
        writer.end();
    }

    private static void writeFrags(XMLPrintWriter writer, String tag, List frags) {
        for (int i = 0; i < frags.size(); i++) {
            FileFrag frag = (FileFrag) frags.get(i);
            writer.startTAG(tag).attr("path", frag.getPath()).attr("dir", frag.isDir()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Allocation cloned = (Allocation) super.clone();
        // FileFrag and String are immutable, so copies of the lists are enough.
        cloned.viewList = new ArrayList(viewList);
        cloned.formList = new ArrayList(formList);
        cloned.writeList = new ArrayList(writeList);
        cloned.serverDSList = new ArrayList(serverDSList);
        return cloned;
    }
}
