/*
 * Tree node with parent and child links plus an expansion flag. Visibility and depth are derived
 * on each call by walking up the parent chain.
 */
package com.fenvatia.imdemo.adapter.treeview.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点
 */
public class Node {
	private int id;
	private int pId;
	private String name;
	private boolean isExpand = false;
	private List<Node> children = new ArrayList<Node>();
	private Node parent;
	/**
	 * 生成这个节点的数据项
	 */
	public Object fileBean;

	public Node(int id, int pId, String name, Object fileBean) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.fileBean = fileBean;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 收起时子节点一并收起
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Collapsing recurses, so reopening a node shows only its direct children, all closed.
		if (!isExpand) {
			for (Node node : children) {
				node.setExpand(false);
			}
		}
	}

	public List<Node> getChildren() {
		return children;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 所有上级都展开时可见
	 */
	public boolean isVisible() {
		// For example, a member under a collapsed department under an open root is hidden.
		for (Node p = parent; p != null; p = p.getParent()) {
			if (!p.isExpand()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 层级，根节点为 0
	 */
	public int getLevel() {
		// Recomputed on each call: a root is 0, a department under it 1, and a member in that
		// department 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
