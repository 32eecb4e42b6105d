/*
 * Represents one typed value attached to a bizId and maps it to ContentValues for storage. The
 * two-argument constructor derives sortKey from type through getSortKeyByType. The no-argument
 * constructor leaves sortKey at Integer.MIN_VALUE.
 */
package com.fenvatia.aipim.d.vo;

import android.content.ContentValues;

public class DField {

	public long id;
	public long bizId;
	public int type;
	public String value;
	/**
	 * Starts as an empty string, so PINYIN is written as "" rather than null unless reassigned.
	 */
	public String pinYin = "";
	/**
	 * MIN_VALUE sorts before every key getSortKeyByType can return, which is either 1–13 or
	 * MAX_VALUE.
	 */
	public int sortKey = Integer.MIN_VALUE;
	public int isValid = 1;
	public String imagePath;

	public DField() {
	}

	public DField(int type, String value) {
		this.type = type;
		this.value = value;
		this.sortKey = getSortKeyByType(type);
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("BIZ_ID", bizId);
		values.put("TYPE", type);
		values.put("VALUE", value);
		values.put("PINYIN", pinYin);
		values.put("SORT_KEY", sortKey);
		values.put("IS_VALID", isValid);
		values.put("IMAGE_PATH", imagePath);
		return values;
	}

	/**
	 * Adds _ID on top of getContentValues for cases where the row key must be written explicitly.
	 */
	public ContentValues getContentValuesWithId() {
		ContentValues values = getContentValues();
		values.put("_ID", id);
		return values;
	}

	/**
	 * 获取sort_key
	 * 
	 * @param type
	 *            DField类型
	 */
	public static int getSortKeyByType(int type) {
		int sort_key;
		// Maps type to a rank. For example, type 16 gives 2, and types 4 and 5 both give 5. Any
		// unlisted type gets Integer.MAX_VALUE, so it ranks after all listed ones.
		switch (type) {
		case 1:
			sort_key = 1;
			break;
		case 16:
			sort_key = 2;
			break;
		case 7:
			sort_key = 3;
			break;
		case 6:
			sort_key = 4;
			break;
		case 4:
		case 5:
			sort_key = 5;
			break;
		case 14:
			sort_key = 6;
			break;
		case 15:
			sort_key = 7;
			break;
		case 20:
			sort_key = 8;
			break;
		case 18:
			sort_key = 9;
			break;
		case 21:
			sort_key = 10;
			break;
		case 8:
			sort_key = 11;
			break;
		case 9:
			sort_key = 12;
			break;
		case 36:
			sort_key = 13;
			break;
		default:// 其他
			sort_key = Integer.MAX_VALUE;
			break;
		}
		return sort_key;
	}

	public static int getImageRId(int type, boolean addImage) {
		return -1;
	}

}
