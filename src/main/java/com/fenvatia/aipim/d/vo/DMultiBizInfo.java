package com.fenvatia.aipim.d.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多名片信息：一次录入的多张名片的ID及各自是否已保存
 */
public class DMultiBizInfo {

	private List<String> bizIdList = new ArrayList<String>();
	private List<Boolean> savedList = new ArrayList<Boolean>();

	public int size() {
		return bizIdList.size();
	}

	public String getId(int index) {
		return bizIdList.get(index);
	}

	/**
	 * Checks the index against savedList, so a card with no saved flag yet counts as unsaved
	 * instead of throwing; e.g. two ids and one flag make isSaved(1) false.
	 */
	public boolean isSaved(int index) {
		return index < savedList.size() && savedList.get(index);
	}

	public List<String> getBizIdList() {
		return bizIdList;
	}
}
