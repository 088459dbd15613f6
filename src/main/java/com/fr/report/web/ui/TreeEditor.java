package com.fr.report.web.ui;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree editor: one dictionary (TreeNodeAttr) for each level of the tree.
 */
public class TreeEditor extends FieldEditor {

    /**
     * Starts non-null. If set to null, the JSON and XML skip it, and it stays null after a round
     * trip.
     */
    private TreeAttr treeAttr = new TreeAttr();
    private TreeNodeAttr[] treeNodeAttrs = null;
    /**
     * Separate from DictionaryEditor's flag of the same name; stored in the TreeEditorAttr tag.
     */
    private boolean removeRepeat = false;

    public TreeEditor() {
    }

    public String getXType() {
        return "tree";
    }

    public TreeAttr getTreeAttr() {
        return treeAttr;
    }

    public void setTreeAttr(TreeAttr treeAttr) {
        this.treeAttr = treeAttr;
    }

    public TreeNodeAttr[] getTreeNodeAttr() {
        return treeNodeAttrs;
    }

    public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttrs) {
        this.treeNodeAttrs = treeNodeAttrs;
    }

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public JSONObject createJSONConfig(Object value, Repository repo) throws JSONException {
        JSONObject jo = super.createJSONConfig(value, repo);
        // Width and height go out only when positive, so 0 leaves the size to the browser control.
        if (treeAttr != null) {
            jo.put("multipleSelection", treeAttr.isMultipleSelection());
            jo.put("ajax", treeAttr.isAjax());
            jo.put("returnArray", treeAttr.isReturnArray());
            jo.put("delimiter", treeAttr.getDelimiter());
            jo.put("startSymbol", treeAttr.getStartSymbol());
            jo.put("endSymbol", treeAttr.getEndSymbol());
            if (treeAttr.getWidth() > 0) {
                jo.put("treeWidth", treeAttr.getWidth());
            }
            if (treeAttr.getHeight() > 0) {
                jo.put("treeHeight", treeAttr.getHeight());
            }
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (TreeAttr.XML_TAG.equals(tagName)) {
            // A fresh TreeAttr means attributes absent from the tag take TreeAttr's defaults
            // rather than earlier values.
            this.treeAttr = new TreeAttr();
            reader.readXMLObject(this.treeAttr);
        } else if ("TreeEditorAttr".equals(tagName)) {
            String tmp;
            if ((tmp = reader.getAttr("removeRepeat")) != null) {
                this.removeRepeat = Boolean.valueOf(tmp).booleanValue();
            }
        } else if ("TreeNodeAttrList".equals(tagName)) {
            // Each TreeNodeAttrList tag replaces the whole array. It holds one entry per tree
            // level, in document order.
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && TreeNodeAttr.XML_TAG.equals(r.getTagName())) {
                        TreeNodeAttr attr = new TreeNodeAttr();
                        r.readXMLObject(attr);
                        list.add(attr);
                    }
                }
            });
            this.treeNodeAttrs = (TreeNodeAttr[]) list.toArray(new TreeNodeAttr[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written only when true; an absent tag reads back as false.
        if (removeRepeat) {
            writer.startTAG("TreeEditorAttr").attr("removeRepeat", removeRepeat).end();
        }
        if (treeAttr != null) {
            // the attributes TreeAttr.readXML reads: flags only when they differ from the defaults
            writer.startTAG(TreeAttr.XML_TAG);
            if (!treeAttr.isAjax()) {
                writer.attr("async", false);
            }
            if (treeAttr.isMultipleSelection()) {
                writer.attr("mutiSelect", true);
                // Delimiter, start and end symbols are written only for multiple selection that
                // does not return an array. In every other case they come back as TreeAttr
                // defaults after a round trip.
                if (!treeAttr.isReturnArray()) {
                    writer.attr("ra", false);
                    writer.attr("delimiter", treeAttr.getDelimiter());
                    writer.attr("start", treeAttr.getStartSymbol());
                    writer.attr("end", treeAttr.getEndSymbol());
                }
            }
            // Zero or negative sizes are not written and read back as TreeAttr's defaults.
            if (treeAttr.getWidth() > 0) {
                writer.attr("width", treeAttr.getWidth());
            }
            if (treeAttr.getHeight() > 0) {
                writer.attr("height", treeAttr.getHeight());
            }
            writer.end();
        }
        if (treeNodeAttrs != null) {
            writer.startTAG("TreeNodeAttrList");
            for (int i = 0; i < treeNodeAttrs.length; i++) {
                // TreeNodeAttr writes only its contents, so its tag is opened and closed here.
                writer.startTAG(TreeNodeAttr.XML_TAG);
                treeNodeAttrs[i].writeXML(writer);
                writer.end();
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // A deep copy, so editing the clone's tree settings or levels leaves this editor
        // unchanged.
        TreeEditor cloned = (TreeEditor) super.clone();
        if (treeAttr != null) {
            cloned.treeAttr = (TreeAttr) treeAttr.clone();
        }
        if (treeNodeAttrs != null) {
            cloned.treeNodeAttrs = new TreeNodeAttr[treeNodeAttrs.length];
            for (int i = 0; i < treeNodeAttrs.length; i++) {
                cloned.treeNodeAttrs[i] = (TreeNodeAttr) treeNodeAttrs[i].clone();
            }
        }
        return cloned;
    }
}
