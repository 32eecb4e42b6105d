/*
 * A mutable holder filled through setters; userId and docId can be set but have no getters here,
 * so only labelId and labelName are read back.
 */
package com.fenvatia.aipim.d.vo;

/**
 * 文档与标签的对应关系(t_label_doc_map的一行及标签名称)
 */
public class DLabelMapVo {

	private String userId;
	private int docId;
	private int labelId;
	private String labelName;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}
