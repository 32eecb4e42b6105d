/*
 * Bundles group and document collections into one holder: a DGroupList, two DocumentList
 * references, a plain list of DGroup and one current DGroup. Each value is stored as the reference
 * given, so a change made through a getter's result is seen by every other holder of the same
 * object.
 */
package com.fenvatia.aipim.d.vo;

import java.util.ArrayList;

public class ChildDocsListData {

	private DGroupList dgroupList;
	private DocumentList docList;
	/**
	 * Kept apart from docList so one instance can carry two different document lists at once.
	 * Nothing here keeps the two consistent.
	 */
	private DocumentList allDocList;
	private ArrayList<DGroup> groupList;
	private DGroup curDGroup;

	public ChildDocsListData() {

	}

	/**
	 * Any argument may be null, and each one is stored as given.
	 */
	public ChildDocsListData(DGroupList dgroupList, DocumentList docList, DocumentList allDocList, ArrayList<DGroup> groupList, DGroup curDGroup) {
		super();
		this.dgroupList = dgroupList;
		this.docList = docList;
		this.allDocList = allDocList;
		this.groupList = groupList;
		this.curDGroup = curDGroup;
	}

	public DGroupList getDgroupList() {
		return dgroupList;
	}

	public void setDgroupList(DGroupList dgroupList) {
		this.dgroupList = dgroupList;
	}

	public DocumentList getDocList() {
		return docList;
	}

	public void setDocList(DocumentList docList) {
		this.docList = docList;
	}

	public DocumentList getAllDocList() {
		return allDocList;
	}

	public void setAllDocList(DocumentList allDocList) {
		this.allDocList = allDocList;
	}

	public ArrayList<DGroup> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<DGroup> groupList) {
		this.groupList = groupList;
	}

	public DGroup getCurDGroup() {
		return curDGroup;
	}

	public void setCurDGroup(DGroup curDGroup) {
		this.curDGroup = curDGroup;
	}

}
