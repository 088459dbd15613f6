package com.fr.report.highlight;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The highlights of a cell, applied in order.
 */
public class HighlightGroup implements XMLable, Cloneable, java.io.Serializable {
    private List list = new ArrayList();

    public HighlightGroup() {
    }

    /**
     * A null array gives an empty group; null entries are skipped.
     */
    public HighlightGroup(Highlight[] highlights) {
        if (highlights != null) {
            for (int i = 0; i < highlights.length; i++) {
                addHighlight(highlights[i]);
            }
        }
    }

    public int size() {
        return list.size();
    }

    public Highlight getHighlight(int index) {
        return (Highlight) list.get(index);
    }

    public void addHighlight(Highlight highlight) {
        if (highlight != null) {
            list.add(highlight);
        }
    }

    /**
     * Reads the children of the group tag: one Highlight tag per highlight, naming its class.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Highlight.XML_TAG.equals(reader.getTagName())) {
            String className = reader.getAttr("class");
            try {
                // Without a class attribute the highlight defaults to DefaultHighlight.
                Highlight highlight = className == null ? new DefaultHighlight() : (Highlight) Class.forName(className).newInstance();
                reader.readXMLObject(highlight);
                list.add(highlight);
            } catch (Exception e) {
                // A highlight that fails to load is logged and dropped; the rest of the group
                // still loads.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Writes one Highlight tag per highlight; the caller opens and closes the group tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < list.size(); i++) {
            Highlight highlight = getHighlight(i);
            writer.startTAG(Highlight.XML_TAG).attr("class", highlight.getClass().getName());
            highlight.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup cloned = (HighlightGroup) super.clone();
        cloned.list = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Highlight highlight = getHighlight(i);
            // Only AbstractHighlight instances are copied; other Highlight implementations are
            // shared by the clone and the original.
            cloned.list.add(highlight instanceof AbstractHighlight ? ((AbstractHighlight) highlight).clone() : highlight);
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // Equal when both lists hold equal highlights in the same order; hashCode agrees.
        return obj instanceof HighlightGroup && list.equals(((HighlightGroup) obj).list);
    }

    public int hashCode() {
        return list.hashCode();
    }
}
