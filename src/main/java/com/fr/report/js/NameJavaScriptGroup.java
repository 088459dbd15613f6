package com.fr.report.js;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The named actions (hyperlinks, scripts) of a cell, float element or chart.
 */
public class NameJavaScriptGroup implements XMLable, Cloneable, java.io.Serializable {
    public static final String XML_TAG = "NameJavaScriptGroup";

    /**
     * Holds NameJavaScript entries and never null. addNameHyperlink drops nulls, and readXML adds
     * only entries that have an action.
     */
    private List list = new ArrayList();

    public NameJavaScriptGroup() {
    }

    /**
     * A group of one unnamed action; none for a null one.
     */
    public NameJavaScriptGroup(JavaScript javaScript) {
        if (javaScript != null) {
            // An unnamed action gets the empty name "", not null.
            list.add(new NameJavaScript("", javaScript));
        }
    }

    public NameJavaScriptGroup(NameJavaScript[] nameJavaScripts) {
        if (nameJavaScripts != null) {
            for (int i = 0; i < nameJavaScripts.length; i++) {
                addNameHyperlink(nameJavaScripts[i]);
            }
        }
    }

    public int size() {
        return list.size();
    }

    public NameJavaScript getNameHyperlink(int index) {
        return (NameJavaScript) list.get(index);
    }

    public void addNameHyperlink(NameJavaScript nameJavaScript) {
        if (nameJavaScript != null) {
            list.add(nameJavaScript);
        }
    }

    public void removeNameHyperlink(int index) {
        list.remove(index);
    }

    /**
     * Reads the children of the group tag: one NameJavaScript tag per action.
     */
    public void readXML(XMLableReader reader) {
        // Each NameJavaScript child becomes a new entry. Its name comes from the attribute, and
        // its action from the nested children read through ReadNameJavaScript.
        if (reader.isChildNode() && "NameJavaScript".equals(reader.getTagName())) {
            NameJavaScript nameJavaScript = new NameJavaScript();
            nameJavaScript.setName(reader.getAttr("name"));
            reader.readXMLObject(new ReadNameJavaScript(nameJavaScript));
            // An entry whose tag held no JavaScript or Hyperlink child is dropped, so a read group
            // never holds an entry without an action.
            if (nameJavaScript.getJavaScript() != null) {
                list.add(nameJavaScript);
            }
        }
    }

    /**
     * Writes the whole group tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < list.size(); i++) {
            getNameHyperlink(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        // A fresh list with cloned entries, so adding to, removing from or editing the clone
        // leaves the original group untouched.
        cloned.list = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            cloned.list.add(getNameHyperlink(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof NameJavaScriptGroup && list.equals(((NameJavaScriptGroup) obj).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    /**
     * Hands the children of one NameJavaScript tag to NameJavaScript.readXML, so it can be passed
     * to readXMLObject.
     */
    private static class ReadNameJavaScript implements com.fr.base.xml.XMLReadable {
        private final NameJavaScript nameJavaScript;

        ReadNameJavaScript(NameJavaScript nameJavaScript) {
            this.nameJavaScript = nameJavaScript;
        }

        public void readXML(XMLableReader reader) {
            nameJavaScript.readXML(reader);
        }
    }
}
