/*
 * One recognized character kept in public fields and turned into a database row by
 * getContentValues.
 */
package com.fenvatia.aipim.d.vo;

import android.content.ContentValues;

/**
 * 一个识别字符的数据，对应t_ocrdata表的一行
 */
public class DOcrData {

	public long biz_id; // 所属文档ID
	public String ocrimage_path; // ocr图片路径
	public String word; // 字符
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int textCredibility; // 置信度
	public String wordStr; // 字符串
	public int rowcount; // 行号

	public ContentValues getContentValues() {
		// Keys are the upper-case t_ocrdata column names and every field is written, so a null
		// ocrimage_path, word or wordStr is stored as NULL and unset ints as 0.
		ContentValues values = new ContentValues();
		values.put("BIZ_ID", biz_id);
		values.put("OCRIMAGE_PATH", ocrimage_path);
		values.put("WORD", word);
		values.put("LEFT", left);
		values.put("TOP", top);
		values.put("RIGHT", right);
		values.put("BOTTOM", bottom);
		values.put("TEXTCREDIBILITY", textCredibility);
		values.put("WORDSTR", wordStr);
		values.put("ROWCOUNT", rowcount);
		return values;
	}
}
