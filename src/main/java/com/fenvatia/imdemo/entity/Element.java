/*
 * Node of a tree list, with text, depth level, own id, parent id, and children and expanded flags,
 * all set only in the constructor. Among the shown accessors only id and parent id are readable,
 * so parent links are found by matching parendId to id.
 */
package com.fenvatia.imdemo.entity;

/**
 * 树形列表的一个节点
 */
public class Element {
	private String contentText;
	private int level;
	private int id;
	private int parendId;
	private boolean hasChildren;
	private boolean isExpanded;

	public Element(String contentText, int level, int id, int parendId, boolean hasChildren,
			boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public int getId() {
		return id;
	}

	public int getParendId() {
		return parendId;
	}
}
