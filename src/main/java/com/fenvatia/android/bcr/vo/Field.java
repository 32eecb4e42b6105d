/*
 * One recognised card field: its OCR type number, its text, its pinyin, the id of the owning card
 * and a sort key for the card list. The two-argument constructor takes that sort key from
 * getSortKeyByType, and getContentValues maps the fields onto database columns.
 */
package com.fenvatia.android.bcr.vo;

import android.content.ContentValues;

import com.fenvatia.android.bcr.engine.OcrEngine;

public class Field {
	public long id;
	public long bizId;
	public int type;
	public String value;
	public String pinYin = "";
	/**
	 * Objects built with the no-argument constructor keep Integer.MIN_VALUE here unless a caller
	 * assigns a key.
	 */
	public int sortKey = Integer.MIN_VALUE;//排序键，在名片列表界面排序用
	public int isValid = 1;
	public Field(int type, String value) {
		this.type = type;
		this.value = value;
		this.sortKey = getSortKeyByType(this.type);
	}
	
	public Field() {
	}
	
	/**
	 * Only bizId is written, not id, and the column names are upper case.
	 */
	public ContentValues getContentValues() {
		ContentValues fieldValues = new ContentValues();
		fieldValues.put("BIZ_ID", bizId);
		fieldValues.put("TYPE", type);
		fieldValues.put("VALUE", value);
		fieldValues.put("PINYIN", pinYin);
		fieldValues.put("SORT_KEY", sortKey);
		fieldValues.put("IS_VALID", isValid);
		return fieldValues;
	}
	/**
	 * Ranks name 1, mobile (BFID_HP) 2, company 3, department 4, designation 5, tel 6, telh 7,
	 * email 8, fax 9, web 10, address 11, postcode 12 and memo 13. Any other type, such as
	 * BFID_ICQ, keeps Integer.MAX_VALUE.
	 */
	public static int getSortKeyByType(int type) {
		// 字段类型编号 -> 列表排序键，未列出的类型排在最后
		int sortKey = Integer.MAX_VALUE;
		switch (type) {
		case OcrEngine.BFID_NAME:
			sortKey = 1;
			break;
		case OcrEngine.BFID_COMPANY:
			sortKey = 3;
			break;
		case OcrEngine.BFID_DEPARTMENT:
			sortKey = 4;
			break;
		case OcrEngine.BFID_TEL:
			sortKey = 6;
			break;
		case OcrEngine.BFID_TELH:
			sortKey = 7;
			break;
		case OcrEngine.BFID_HP:
			sortKey = 2;
			break;
		case OcrEngine.BFID_EMAIL:
			sortKey = 8;
			break;
		case OcrEngine.BFID_FAX:
			sortKey = 9;
			break;
		case OcrEngine.BFID_WEB:
			sortKey = 10;
			break;
		case OcrEngine.BFID_ADDRESS:
			sortKey = 11;
			break;
		case OcrEngine.BFID_POSTCODE:
			sortKey = 12;
			break;
		case OcrEngine.BFID_MEMO:
			sortKey = 13;
			break;
		case OcrEngine.BFID_DESIGNATION:
			sortKey = 5;
			break;
		default:
			break;
		}
		return sortKey;
	}
}
