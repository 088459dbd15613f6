package com.fr.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.report.web.ui.TreeEditor;
import com.fr.web.WebappServer;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Job 6: dictionaries turn keys into display text; a tree editor's levels (TreeAttr, TreeNodeAttr)
 * read from a template give the nested tree nodes (JQNode) the browser loads.
 */
public class DictionaryTreeTest {

    // level 1 in the old form (MVList, no class), level 2 with its class and a condition on level 1
    private static final String TREE = "<Widget class=\"com.fr.report.web.ui.TreeEditor\">"
            + "<TreeAttr async=\"false\" mutiSelect=\"true\" ra=\"false\" delimiter=\";\" width=\"120\"/>"
            + "<TreeNodeAttrList>"
            + "<TreeNodeAttr><MVList><CustomDictAttr><Dict key=\"[I]1\" value=\"East\"/><Dict key=\"[I]2\" value=\"West\"/>"
            + "<Dict key=\"[S][x]\" value=\"[N]\"/></CustomDictAttr></MVList></TreeNodeAttr>"
            + "<TreeNodeAttr><Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
            + "<Dict key=\"[I]11\" value=\"Rome\"/><Dict key=\"[I]12\" value=\"Oslo\"/><Dict key=\"[I]21\" value=\"Lima\"/>"
            + "</CustomDictAttr></Dictionary></TreeNodeAttr>"
            + "</TreeNodeAttrList></Widget>";

    /**
     * Reads a whole Widget element into a fresh editor, so the XML given must have the Widget tag
     * as its root, as TREE does.
     */
    private static TreeEditor read(String xml) {
        TreeEditor editor = new TreeEditor();
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(editor);
        return editor;
    }

    @Test
    public void dictionariesGiveDisplayText() throws Exception {
        TreeNodeAttr[] levels = read(TREE).getTreeNodeAttr();
        assertEquals(2, levels.length);
        // Level 1 is written in the MVList form without a class, yet it reads as a
        // CustomDictionary; the casts below rely on that.
        Dictionary top = levels[0].getDictionary();
        assertEquals("East", top.get(new Integer(1), null));
        // Key [I]1 matches the Integer 1 only, so the String "1" finds nothing.
        assertNull(top.get("1", null)); // keys keep their type
        assertNull(top.get("[x]", null));
        List entries = new ArrayList();
        for (Iterator it = top.entrys(null); it.hasNext();) {
            entries.add(it.next());
        }
        // Entries come out in the order they are written, and the [x] entry has a null value.
        assertEquals("[1:East, 2:West, [x]:null]", entries.toString());
        CustomDictionary copy = CustomDictionary.customify(top);
        assertTrue(copy.equals((CustomDictionary) top));
        // Level 2 depends on no level, so the tree loaded below repeats every level-2 entry under
        // each level-1 node.
        assertEquals(0, levels[1].dependence().length);
    }

    @Test
    public void treeEditorLevelsBuildTheTree() throws Exception {
        TreeEditor editor = read(TREE);
        TreeAttr attr = editor.getTreeAttr();
        assertFalse(attr.isAjax());
        assertTrue(attr.isMultipleSelection());
        assertFalse(attr.isReturnArray());
        assertEquals(";", attr.getDelimiter());
        assertEquals(120, attr.getWidth());

        // the template written again reads back the same tree settings and dictionaries
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The Widget root that read() expects is opened here and closed by end(). The writer is
        // flushed and closed before the bytes are read back.
        writer.startTAG("Widget");
        editor.writeXML(writer);
        writer.end();
        writer.flush();
        writer.close();
        TreeEditor again = read(out.toString("UTF-8"));
        assertEquals(attr, again.getTreeAttr());
        assertTrue(((CustomDictionary) again.getTreeNodeAttr()[1].getDictionary())
                .equals((CustomDictionary) editor.getTreeNodeAttr()[1].getDictionary()));

        // the tree_ op loads the tree of the editor on a template's cell, level by level (an entry
        // without text is left out: the tree's nodes take the text of each entry)
        String levels = TREE.replaceFirst("<Dict key=\"\\[S\\]\\[x\\]\" value=\"\\[N\\]\"/>", "");
        // Column 0 keeps async="false" and loads the whole tree at once. Column 1 has that
        // attribute removed and loads by ajax, one level per request.
        WebappServer.start("tree-webapp", new String[] {"WEB-INF/reportlets/tree.cpt",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook><Report class=\"com.fr.report.WorkSheet\" name=\"S\">"
                + "<CellElementList><C c=\"0\" r=\"0\"><O>1</O>" + levels + "</C>"
                + "<C c=\"1\" r=\"0\"><O>1</O>" + levels.replaceFirst(" async=\"false\"", "") + "</C>"
                + "</CellElementList></Report></WorkBook>"});
        try {
            String sessionID = WebappServer.get("?op=getSessionID&reportlet=tree.cpt").trim();
            String tree = "?op=tree_&sessionID=" + sessionID + "&location=";
            // A node's id is its parent's id, a dash and its 1-based position: Lima is 1-3 under
            // East and 2-3 under West.
            assertEquals("[1=1:East [1-1=11:Rome, 1-2=12:Oslo, 1-3=21:Lima], 2=2:West [2-1=11:Rome, 2-2=12:Oslo, 2-3=21:Lima]]",
                    describe(new JSONArray(WebappServer.get(tree + location(0)))));
            // an ajax load gives one level: nodes that can open, except on the last level
            assertEquals("[1=1:East +, 2=2:West +]", describe(new JSONArray(WebappServer.get(tree + location(1)))));
            // id and value name the node to open. Its children come back without "+" because they
            // are on the last level.
            assertEquals("[1-1=11:Rome, 1-2=12:Oslo, 1-3=21:Lima]",
                    describe(new JSONArray(WebappServer.get(tree + location(1) + "&id=1&value=1"))));
        } finally {
            WebappServer.stop();
        }
    }

    private static String location(int column) throws Exception {
        // The cell is given as URL-encoded JSON: report 0, row 0, the given column.
        return URLEncoder.encode("{\"reportIndex\":0,\"column\":" + column + ",\"row\":0}", "UTF-8");
    }

    /** id=value:text of each node, its children in brackets ("+" when it can open but holds none). */
    private static String describe(JSONArray nodes) throws Exception {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            sb.append(i > 0 ? ", " : "").append(node.getString("id")).append('=').append(node.getString("value"))
                    .append(':').append(node.getString("text"));
            // Children are printed only when hasChildren is true. A node that can open but sent no
            // children array prints "+".
            if (node.getBoolean("hasChildren")) {
                sb.append(' ').append(node.has("children") ? describe(node.getJSONArray("children")) : "+");
            }
        }
        return sb.append(']').toString();
    }
}
