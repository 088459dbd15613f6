/*
 * Models one node of a document outline tree: each node has an id, a display name, a path to its
 * XML page source and an editable flag, and owns an ordered list of child nodes whose parent links
 * it keeps in step. The tree is saved and loaded as nested TNF elements. toJSONConfig turns it
 * recursively into a JSON config for a navigation tree. genFrame builds one node's Frame by
 * loading or generating its page, then appending a list of links to its children, each pointing at
 * the child's id plus .html. The parent link is transient and is restored on reading only because
 * children are attached through addChild.
 */
package com.fr.doc;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.piece.ContentPiece;
import com.fr.doc.piece.HyperlinkPiece;
import com.fr.doc.piece.ParagraphPiece;
import com.fr.doc.piece.PlainTextPiece;
import com.fr.doc.piece.SubTitlePiece;
import com.fr.doc.piece.TitlePiece;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class TreeNodeFrag implements XMLable {

    /**
     * Element name that writeXML uses for every node and that readXML uses to recognize nested
     * child nodes.
     */
    public static final String XML_TAG = "TNF";

    /**
     * Written as the id attribute; genFrame uses it to form this node's page link in its parent's
     * list, for example id 7 gives 7.html.
     */
    private int id;

    private String name = "";
    /**
     * Empty by default, so genFrame's blank-path check skips nodes that were never given a page
     * path.
     */
    private String path = "";
    /**
     * Kept in step by addChild, insertChild, removeChild and clearChildren; transient and not
     * written by writeXML.
     */
    private transient TreeNodeFrag parent = null;
    /**
     * Raw list holding TreeNodeFrag entries; its order is the order used by next, previous,
     * genFrame and toJSONConfig.
     */
    private List childTreeNodeList = new ArrayList();

    /**
     * Set by genFrame or setFrame; genFrame leaves it unchanged whenever it returns early.
     */
    private Frame frame;

    /**
     * When false, genFrame returns before building anything.
     */
    private boolean editable = true;

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public Frame getFrame() {
        return frame;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParent(TreeNodeFrag parent) {
        this.parent = parent;
    }

    public TreeNodeFrag getParent() {
        return this.parent;
    }

    /**
     * A first child gets its parent, a later child gets its immediately preceding sibling (not
     * that sibling's descendants), and a node without a parent gets null. Siblings are matched by
     * identity, not equals.
     */
    public TreeNodeFrag previous() {
        if (this.parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (this.parent.getChild(i) == this) {
                    if (i == 0) {
                        return this.parent;
                    } else {
                        return this.parent.getChild(i - 1);
                    }
                }
            }
        }
        return null;

    }

    /**
     * Returns the first child if there is one, otherwise the following sibling. A last child
     * without children gets null, as does a lone root, because the search never moves up to the
     * parent's siblings.
     */
    public TreeNodeFrag next() {
        if (this.getChildCount() > 0) {
            return this.getChild(0);
        } else if (this.parent != null) {
            for (int i = 0; i < this.parent.getChildCount(); i++) {
                if (this.parent.getChild(i) == this) {
                    if (i < this.parent.getChildCount() - 1) {
                        return this.parent.getChild(i + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * add childTreeNode
     * 
     * @param treenodefrag
     */
    public void addChild(TreeNodeFrag treenodefrag) {
        // Null is refused before the list changes, so this path never stores a null child.
        if (treenodefrag == null) {
            throw new NullPointerException();
        }
        this.childTreeNodeList.add(treenodefrag);
        // Only the parent link is overwritten; the node stays in any earlier parent's list, so
        // moving a node needs removeChild on the old parent first.
        treenodefrag.setParent(this);
    }

    /**
     * get childtreenodefrag count
     * @return int
     */
    public int getChildCount() {
        return childTreeNodeList.size();
    }

    /**
     * get childtreenode via index
     *
     * @param index
     * @return treenodefrag
     */
    public TreeNodeFrag getChild(int index) {
        // Out-of-range indexes return null instead of throwing, so callers must check the result.
        if (index >= 0 && index < this.getChildCount()) {
            return (TreeNodeFrag) childTreeNodeList.get(index);
        } else {
            return null;
        }
    }

    /**
     * remove childnode via treenodefrag
     * 
     * @param treenodefrag
     */
    public void removeChild(TreeNodeFrag treenodefrag) {
        // Matches by identity; a node that is not in the list leaves both the list and its own
        // parent link untouched.
        for (int i = 0; i < childTreeNodeList.size(); i++) {
            if (childTreeNodeList.get(i) == treenodefrag) {
                childTreeNodeList.remove(treenodefrag);
                treenodefrag.setParent(null);
            }
        }
    }

    /**
     * add treenodefrag to childnode in pos <pos>
     *
     */
    public void insertChild(TreeNodeFrag treenodefrag, int pos) {
        // pos may range from 0 to getChildCount(); outside that range List.add throws
        // IndexOutOfBoundsException before the parent link is set.
        childTreeNodeList.add(pos, treenodefrag);
        treenodefrag.setParent(this);
    }

    public void clearChildren() {
        // Parent links are cleared first, while getChild can still reach each child; after clear()
        // the loop would see none.
        for (int i = 0; i < this.getChildCount(); i++) {
            getChild(i).setParent(null);
        }
        this.childTreeNodeList.clear();
    }

    public void genFrame(DocAttributes docAttr) throws Exception {
        // A blank path or a non-editable node returns without touching the current frame.
        if (StringUtils.isBlank(this.path))
            return;
        if (!this.editable)
            return;
        Frame frame = new Frame();
        // The page source is the node path plus .xml, resolved under the project directory taken
        // from docAttr.
        File file = new File(BaseCoreUtils.pathJoin(new String[]{docAttr.getProjectDir(), this.path + ".xml"}));
        if (!file.exists()) {
            // With no source file and no children there is nothing to show, so the frame stays as
            // it was.
            if (this.getChildCount() <= 0)
                return;
            
            // Generated page: a title from the node name, a subtitle paragraph with a fixed label,
            // then a paragraph that wraps the content list.
            TitlePiece tp = new TitlePiece();
            tp.setText(this.getName());
            frame.setTitlePiece(tp);
            
            ParagraphPiece pp = new ParagraphPiece();
            pp.addPiece(new SubTitlePiece("\u5185\u5bb9:"));
            frame.addParagraphPiece(pp);

            ParagraphPiece contentPP = new ParagraphPiece();
            frame.addParagraphPiece(contentPP);

            ContentPiece cp = new ContentPiece();
            contentPP.addPiece(cp);

            // One hyperlink paragraph per child, with the child's name as text and its id plus
            // .html as href; for example, children A and B with ids 3 and 4 give links A to 3.html
            // and B to 4.html.
            for (int i = 0; i < this.getChildCount(); i++) {
                ParagraphPiece contentPiece = new ParagraphPiece();
                String key = this.getChild(i).getName();
                String value = this.getChild(i).getId() + ".html";
                contentPiece.addPiece(new HyperlinkPiece(key, value));
                cp.addParagraphPiece(contentPiece);
            }
        } else {
            // The existing page is loaded first; read errors propagate as the declared Exception
            // and leave the old frame in place.
            frame.readInputStreamXML(new FileInputStream(file));
            // The children list is appended after the loaded content only when children exist,
            // headed by a plain CONTENT paragraph instead of the generated page's subtitle.
            if (this.getChildCount() > 0) {
                ParagraphPiece pp = new ParagraphPiece();
                pp.addPiece(new PlainTextPiece("CONTENT"));
                frame.addParagraphPiece(pp);

                ParagraphPiece contentPP = new ParagraphPiece();
                frame.addParagraphPiece(contentPP);

                ContentPiece cp = new ContentPiece();
                contentPP.addPiece(cp);

                for (int i = 0; i < this.getChildCount(); i++) {
                    ParagraphPiece contentPiece = new ParagraphPiece();
                    String key = this.getChild(i).getName();
                    String value = this.getChild(i).getId() + ".html";
                    contentPiece.addPiece(new HyperlinkPiece(key, value));
                    cp.addParagraphPiece(contentPiece);
                }
            }
        }
        // Reached only on the two successful paths, and the frame is replaced as a whole.
        this.frame = frame;
    }
    
    /**
     * Ids join the parent id and the 1-based position as strings, separated by "-". For example,
     * the 2nd child of "1" gets "1-2", so ids stay distinct for any number of children; a root
     * without parent id gets the position alone.
     */
    public JSONObject toJSONConfig(DocAttributes docAttr, String parentId, int idIdx) throws Exception {
        JSONObject object = new JSONObject();
        String id = StringUtils.isEmpty(parentId) ? String.valueOf(idIdx) : parentId + "-" + idIdx;
        object.put("id", id);
        // parentId is stored as given; with org.json a null value leaves the key out, as for a
        // root.
        object.put("parentId", parentId);
        object.put("name", name);
        object.put("value", name);
        // docAttr.genFrameFile decides the page file; an empty result means the node gets no url
        // entry.
        String file = docAttr.genFrameFile(this);
        if (!StringUtils.isEmpty(file))
            object.put("url", new StringBuffer().append("javascript:link('").append(file).append("')").toString());
        // Each node gets either a children array, filled by recursing with this node's id, or the
        // leaf flag, never both.
        if (this.getChildCount() > 0) {
            JSONArray array = new JSONArray();
            object.put("children", array);
            for (int i = 0; i < this.getChildCount(); i++) {
                array.put(this.getChild(i).toJSONConfig(docAttr, id, i + 1));
            }
        } else {
            object.put("leaf", true);
        }
        return object;
    }

    /* (non-Javadoc)
     * @see com.fr.base.XMLable#readXML(com.fr.base.xml.XMLableReader)
     */
    public void readXML(XMLableReader reader) {
        // Handles both the attribute callback and the child-element callbacks from the reader;
        // attributes that are absent keep their current values.
        if (reader.isAttr()) {
            String tempStr = null;
            if ((tempStr = reader.getAttr("id")) != null) {
                // Integer.parseInt throws NumberFormatException for a non-numeric id.
                this.setId(Integer.parseInt(tempStr));
            }
            if ((tempStr = reader.getAttr("name")) != null) {
                this.setName(tempStr);
            }
            if ((tempStr = reader.getAttr("path")) != null) {
                this.setPath(tempStr);
            }
            if ((tempStr = reader.getAttr("editable")) != null) {
                // Boolean.valueOf gives true only for "true", ignoring case; any other value makes
                // the node non-editable.
                this.setEditable(Boolean.valueOf(tempStr));
            }
        }
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // Each nested TNF element is read into a fresh node and attached through addChild,
            // which restores the transient parent link; other child tags are ignored.
            this.addChild((TreeNodeFrag) reader.readXMLObject(new TreeNodeFrag()));
        }
    }

    /* (non-Javadoc)
     * @see com.fr.base.XMLable#writeXML(com.fr.base.xml.XMLPrintWriter)
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the four attributes that readXML reads; frame and parent are not saved.
        writer.startTAG(XML_TAG).attr("id", this.id).attr("name", this.name).attr("path", this.path).attr("editable", this.editable);
        // Children are written nested inside this element before end(), which is the shape
        // readXML's recursion expects.
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChild(i).writeXML(writer);
        }
        writer.end();
    }
    
    /**
     * Object.clone copies fields, so the copy shares the child list, frame and parent with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
