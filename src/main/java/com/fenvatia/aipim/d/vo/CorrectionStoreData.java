/*
 * Pairs an int index with a list of DCharacterInfo entries. The no-argument constructor leaves
 * index at 0 and the list null.
 */
package com.fenvatia.aipim.d.vo;

import java.util.List;

public class CorrectionStoreData {

	private int index;
	/**
	 * The caller's list is kept by reference, so later edits to it show through getCharacterInfos.
	 */
	private List<DCharacterInfo> characterInfos;

	public CorrectionStoreData() {

	}

	public CorrectionStoreData(int index, List<DCharacterInfo> characterInfos) {
		super();
		this.index = index;
		this.characterInfos = characterInfos;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<DCharacterInfo> getCharacterInfos() {
		return characterInfos;
	}

	public void setCharacterInfos(List<DCharacterInfo> characterInfos) {
		this.characterInfos = characterInfos;
	}

}
