/*
 * Holds a tree of navigation nodes: each FaceNode has one optional NodeDef and an ordered list of
 * child FaceNodes. readXML rebuilds the tree from nested FaceNode elements and picks the NodeDef
 * class from the class attribute. writeXML emits the same nesting, so the two round-trip.
 * toJSONConfig walks the tree depth first and asks VoteManager whether the Authentication may see
 * each node. It turns the visible part into nested JSON objects whose value is the URI from the
 * NodeDef.
 */
package com.fr.web.face;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.file.FaceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.vote.VoteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * 此对象用于描述一个树节点。
 */
public class FaceNode implements XMLable {

    /**
     * Null for a node read without a usable NodeDef element; toJSONConfig then writes value
     * "undefined" and no text.
     */
    private NodeDef nodeDef;           // 保存节点定义对象
    /**
     * Raw list that holds only FaceNode children, cast back in getChild; its order is the display
     * order and gives the child index used in ids.
     */
    private List faceNodeList;

    public FaceNode() {
        faceNodeList = new ArrayList();
    }

    public JSONObject toJSONConfig(HttpServletRequest req, Authentication auth, FaceManager faceManager, String seed, int count) throws Exception {

        // A denied node returns null and the caller drops it, so the whole subtree under it is
        // hidden as well.
        if (!VoteManager.vote(auth, nodeDef)) {
            return null;
        }

        JSONObject json = new JSONObject();
        // The id is seed, a "-" separator and count, e.g. seed "1" and count 2 give "1-2"; children
        // take this id as their seed and their 1-based index as count.
        String op = new StringBuffer().append(seed).append('-').append(count).toString();
        json.put("id", op);
        if (nodeDef != null) {
            json.put("text", nodeDef.getName());
            String uri = nodeDef.createURI(req);
            if (!StringUtils.isEmpty(uri)) {
                json.put("value", uri);
            }
        } else {
            json.put("value", "undefined");
        }
        json.put("complete", true);
        json.put("isexpand", false);
        json.put("checkstate", 0);
        // hasChildren is set from the raw child count, so if every child is denied the node still
        // reports children, with an empty ChildNodes array.
        if (getChildCount() > 0) {
            json.put("hasChildren", true);
            JSONArray array = new JSONArray();
            json.put("ChildNodes", array);
            for (int i = 0; i < getChildCount(); i++) {
                JSONObject tmp = getChild(i).toJSONConfig(req, auth, faceManager, op, i + 1);
                if (tmp != null) {
                    array.put(tmp);
                }
            }
        } else {
            json.put("leaf", true);
        }
        return json;
    }

    /**
     * 获得此节点的NodeDef
     *
     * @return 节点的nodeDef对象
     */
    public NodeDef getNodeDef() {
        return nodeDef;
    }

    /**
     * 设置此节点的NodeDef
     *
     * @param newNodeDef 此节点的nodeDef对象
     */
    public void setNodeDef(NodeDef newNodeDef) {
        nodeDef = newNodeDef;
    }

    /**
     * 添加一个子节点
     *
     * @param node 要添加的子面板节点。
     */
    public void addChild(FaceNode node) {
        this.faceNodeList.add(node);
    }

    /**
     * 返回面板子节点个数
     *
     * @return 子节点的个数
     */
    public int getChildCount() {
        return this.faceNodeList.size();
    }

    /**
     * 返回第i个面板子节点
     *
     * @param arg 第i个子节点
     * @return 返回的是第arg个子节点
     */
    public FaceNode getChild(int arg) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getChildCount() - 1.
        return (FaceNode) faceNodeList.get(arg);
    }

    /**
     * 清空子节点列表
     */
    public void clearChildren() {
        this.faceNodeList.clear();
    }

    public void readXML(XMLableReader reader) {
        String tmpname;

        // When the reader is on the element's attributes, existing children are cleared, so
        // reading into a reused node replaces its tree instead of appending to it.
        if (reader.isAttr()) {
            this.clearChildren();
        }
        if (reader.isChildNode()) {

            String tagName = reader.getTagName();

            if ("FaceNode".equals(tagName)) {
                FaceNode node = new FaceNode();
                this.addChild(node);
                // The child is added first, and the recursive readXMLObject then fills it,
                // including its own nested children.
                reader.readXMLObject(node);
            } else if ("NodeDef".equals(tagName)) {
                if ((tmpname = reader.getAttr("class")) != null) {
                    NodeDef nodeDef = null;
                    // A class name ending in .ReportletDef is read as a ViewReportletDef, the same
                    // as .ViewReportletDef.
                    if (tmpname.endsWith(".ReportletDef")) {
                        nodeDef = new ViewReportletDef();
                        // 查看模板
                    } else if (tmpname.endsWith(".ViewReportletDef")) {
                        nodeDef = new ViewReportletDef();
                        // 编写模板
                    } else if (tmpname.endsWith(".WriteReportletDef")) {
                        nodeDef = new WriteReportletDef();
                        // web链接
                    } else if (tmpname.endsWith(".WebURLDef")) {
                        nodeDef = new WebURLDef();
                        // 目录
                    } else if (tmpname.endsWith(".FolderDef")) {
                        nodeDef = new FolderDef();
                    } else {
                        try {
                            // Any other class name is loaded by reflection and needs a public
                            // no-argument constructor. If loading, creating or the cast fails, a
                            // warning is logged and the node keeps its previous NodeDef.
                            nodeDef = (NodeDef) FRCoreContext.classForName(tmpname).newInstance();
                        } catch (Exception e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    if (nodeDef != null) {
                        // The nested elements are read into the new object before it replaces the
                        // current definition.
                        reader.readXMLObject(nodeDef);
                        this.setNodeDef(nodeDef);
                    }
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        int cc;

        writer.startTAG("FaceNode");
        if (nodeDef != null) {
            // The runtime class name is stored so readXML can rebuild the same NodeDef type; the
            // definition's own elements go inside this element.
            writer.startTAG("NodeDef").attr("class", nodeDef.getClass().getName());
            nodeDef.writeXML(writer);
            writer.end();
        }

        cc = this.getChildCount();
        // Children are written inside this FaceNode element in list order, which gives the nesting
        // readXML expects.
        for (int i = 0; i < cc; i++) {
            this.getChild(i).writeXML(writer);
        }

        writer.end();
    }

    /**
     * 浅层克隆
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the clone shares the same child list and
        // NodeDef with this node.
        return super.clone();
    }
}
