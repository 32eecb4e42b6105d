/*
 * A mutable carrier for one DocumentList, null until setAllDocsList is called.
 */
package com.fenvatia.aipim.d.vo;

/**
 * 后台加载的文档列表，交给界面刷新
 */
public class DocsAndLabelListData {

	private DocumentList allDocsList;

	public DocumentList getAllDocsList() {
		return allDocsList;
	}

	public void setAllDocsList(DocumentList allDocsList) {
		this.allDocsList = allDocsList;
	}
}
