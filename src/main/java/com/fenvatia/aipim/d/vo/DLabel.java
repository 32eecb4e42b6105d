/*
 * Describes one label: a local int id, a server-side string id, its name, owning user, selection
 * state, the document ids and bcr ids tagged with it, and sync fields. getContentValues maps the
 * name, validity, server id, update date and sync flag to columns. It takes PIM_USER from the
 * current account in SharedPreferenceUtil rather than from userName.
 */
package com.fenvatia.aipim.d.vo;

import android.content.ContentValues;

import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.io.Serializable;
import java.util.List;

public class DLabel implements Serializable {

	/**
	 * Serializing a DLabel requires the lists it holds to be Serializable, as ArrayList is.
	 */
	private static final long serialVersionUID = 1L;
	// 标签ID
	private int labelId;
	// 标签名称
	private String labelName;
	// 是否选中
	private boolean isChecked;
	// 用户所属
	private String userName;
	// 该label对应的文档ID
	private List<Integer> docIdList;
	/**
	 * Null when the label was built with the two-argument int constructor or the no-argument one.
	 */
	private String serverLabelId;
	/**
	 * Starts at 1, and no constructor changes it.
	 */
	private int isValid = 1;

	public DLabel() {

	}

	public DLabel(int labelId, String labelName) {
		super();
		this.labelId = labelId;
		this.labelName = labelName;
	}

	public DLabel(int labelId, String serverLabelId, String labelName) {
		super();
		this.labelId = labelId;
		this.serverLabelId = serverLabelId;
		this.labelName = labelName;
	}

	public DLabel(String serverLabelId, String labelName) {
		super();
		this.serverLabelId = serverLabelId;
		this.labelName = labelName;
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

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<Integer> getDocIdList() {
		return docIdList;
	}

	public void setDocIdList(List<Integer> docIdList) {
		this.docIdList = docIdList;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public String getServerLabelId() {
		return serverLabelId;
	}

	public void setServerLabelId(String serverLabelId) {
		this.serverLabelId = serverLabelId;
	}

	/**
	 * These are public and also reachable through accessors. status is not written by
	 * getContentValues.
	 */
	public String status;
	public int needSync;
	public String updateDate;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getNeedSync() {
		return needSync;
	}

	public void setNeedSync(int needSync) {
		this.needSync = needSync;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public ContentValues getContentValues() {
		// labelId, isChecked, userName, status, docIdList and bcrIdList are not written. PIM_USER
		// is read at call time, so the same label written under another account gets that account.
		ContentValues values = new ContentValues();
		values.put("LABEL_NAME", getLabelName());
		values.put("IS_VALID", getIsValid());
		values.put("SERVER_LABEL_ID", getServerLabelId());
		values.put("UPDATE_DATE", getUpdateDate());
		values.put("NEED_SYNC", getNeedSync());
		values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
		return values;
	}

	/**
	 * Null until setBcrIdList is called.
	 */
	private List<String> bcrIdList;

	public List<String> getBcrIdList() {
		return bcrIdList;
	}

	public void setBcrIdList(List<String> bcrIdList) {
		this.bcrIdList = bcrIdList;
	}

}
