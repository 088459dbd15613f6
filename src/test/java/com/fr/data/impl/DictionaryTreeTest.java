package com.fr.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.condition.Condition;
import com.fr.report.script.Calculator;
import com.fr.report.script.TreeLayerNameSpace;
import com.fr.report.web.ui.TreeEditor;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

    private static TreeEditor read(String xml) {
        TreeEditor editor = new TreeEditor();
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(editor);
        return editor;
    }

    @Test
    public void dictionariesGiveDisplayText() throws Exception {
        TreeNodeAttr[] levels = read(TREE).getTreeNodeAttr();
        assertEquals(2, levels.length);
        Dictionary top = levels[0].getDictionary();
        assertEquals("East", top.get(new Integer(1), null));
        assertNull(top.get("1", null)); // keys keep their type
        assertNull(top.get("[x]", null));
        List entries = new ArrayList();
        for (Iterator it = top.entrys(null); it.hasNext();) {
            entries.add(it.next());
        }
        assertEquals("[1:East, 2:West, [x]:null]", entries.toString());
        CustomDictionary copy = CustomDictionary.customify(top);
        assertTrue(copy.equals((CustomDictionary) top));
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
        writer.startTAG("Widget");
        editor.writeXML(writer);
        writer.end();
        writer.flush();
        writer.close();
        TreeEditor again = read(out.toString("UTF-8"));
        assertEquals(attr, again.getTreeAttr());
        assertTrue(((CustomDictionary) again.getTreeNodeAttr()[1].getDictionary())
                .equals((CustomDictionary) editor.getTreeNodeAttr()[1].getDictionary()));

        // level 2 keeps the entries under the level 1 value ($1), as the direct tree load does
        TreeNodeAttr[] levels = again.getTreeNodeAttr();
        levels[1].getDictionary().setCondition(new com.fr.data.condition.FormulaCondition("=$$$ > $1 * 10 && $$$ < $1 * 10 + 10"));
        List nodes = new ArrayList();
        build("0", 0, levels, nodes, new HashMap(), Calculator.createCalculator());
        assertEquals("[1=1:East [1-1=11:Rome, 1-2=12:Oslo], 2=2:West [2-1=21:Lima], 3=[x]:]",
                describe(JQNode.QNode.createTreeNode(nodes)));

        // an ajax load gives one level: nodes that can open, except on the last level
        List ajax = new ArrayList();
        ajax.add(new JQNode("1", "1", "East", true));
        ajax.add(new JQNode("1-1", "11", "Rome", false));
        assertEquals("[1=1:East +, 1-1=11:Rome]", describe(JQNode.toJSONArray(ajax)));
    }

    /** Depth first: each level's entries that pass its condition, with the level values as $1, $2... */
    private static void build(String parentId, int depth, TreeNodeAttr[] levels, List list, Map layerMap, Calculator cal)
            throws Exception {
        if (depth == levels.length) {
            return;
        }
        Dictionary dict = levels[depth].getDictionary();
        Condition condition = dict.getCondition();
        int num = 1;
        for (Iterator it = dict.entrys(cal); it.hasNext();) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            layerMap.put(String.valueOf(depth + 1), mv.getModel());
            TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(ns);
            try {
                if (condition == null || condition.eval(mv.getModel(), cal)) {
                    String id = depth == 0 ? "" + num : parentId + "-" + num;
                    list.add(new JQNode.QNode(id, parentId, String.valueOf(mv.getModel()),
                            mv.getView() == null ? "" : String.valueOf(mv.getView())));
                    build(id, depth + 1, levels, list, layerMap, cal);
                    num++;
                }
            } finally {
                cal.removeNameSpace(ns);
            }
        }
    }

    /** id=value:text of each node, its children in brackets ("+" when it can open but holds none). */
    private static String describe(JSONArray nodes) throws Exception {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            sb.append(i > 0 ? ", " : "").append(node.getString("id")).append('=').append(node.getString("value"))
                    .append(':').append(node.getString("text"));
            if (node.getBoolean("hasChildren")) {
                sb.append(' ').append(node.has("children") ? describe(node.getJSONArray("children")) : "+");
            }
        }
        return sb.append(']').toString();
    }
}
