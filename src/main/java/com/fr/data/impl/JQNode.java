package com.fr.data.impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a tree control in the browser: id, value (model), text (view) and whether it can be
 * expanded to load children.
 */
public class JQNode implements Serializable {

	private String id;
	private String value;
	private String text;
	private boolean hasChildren;

	public JQNode(String id, String value, String text, boolean hasChildren) {
		this.id = id;
		this.value = value;
		this.text = text;
		this.hasChildren = hasChildren;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	/**
	 * hasChildren only tells the browser that the node can be expanded. No children are included
	 * here.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("value", value);
		jo.put("text", text);
		jo.put("hasChildren", hasChildren);
		return jo;
	}

	/**
	 * The nodes (JQNode) as a JSON array, in order.
	 */
	public static JSONArray toJSONArray(List nodes) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < nodes.size(); i++) {
			array.put(((JQNode) nodes.get(i)).toJSONObject());
		}
		return array;
	}

	/**
	 * A node of a whole tree given as a flat list: it names its parent's id.
	 */
	public static class QNode implements Serializable {
		private String id;
		private String pId;
		private String value;
		private String text;

		public QNode(String id, String pId, String value, String text) {
			this.id = id;
			this.pId = pId;
			this.value = value;
			this.text = text;
		}

		public String getId() {
			return id;
		}

		public String getPId() {
			return pId;
		}

		/**
		 * Nests the flat list of QNodes: nodes whose parent is not in the list are the roots, each
		 * node holds its nodes in "children" (list order kept).
		 */
		public static JSONArray createTreeNode(List qnodes) throws JSONException {
			// Keyed by id. When an id repeats, the last node's object stands for every entry with
			// that id.
			Map objects = new LinkedHashMap();
			for (int i = 0; i < qnodes.size(); i++) {
				QNode node = (QNode) qnodes.get(i);
				JSONObject jo = new JSONObject();
				jo.put("id", node.id);
				jo.put("value", node.value);
				jo.put("text", node.text);
				// Stays false until a first child is attached below.
				jo.put("hasChildren", false);
				objects.put(node.id, jo);
			}
			JSONArray roots = new JSONArray();
			List order = new ArrayList(qnodes);
			for (int i = 0; i < order.size(); i++) {
				QNode node = (QNode) order.get(i);
				JSONObject jo = (JSONObject) objects.get(node.id);
				// A null pId, or a pId not found in the list, makes the node a root.
				JSONObject parent = node.pId == null ? null : (JSONObject) objects.get(node.pId);
				// A node naming itself as its parent becomes a root instead of containing itself.
				if (parent == null || parent == jo) {
					roots.put(jo);
				} else {
					JSONArray children = parent.optJSONArray("children");
					if (children == null) {
						children = new JSONArray();
						parent.put("children", children);
						parent.put("hasChildren", true);
					}
					children.put(jo);
				}
			}
			return roots;
		}
	}
}
