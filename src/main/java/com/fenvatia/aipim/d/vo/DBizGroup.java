/*
 * Links one bizId to one groupId and turns that link into ContentValues for a database row.
 */
package com.fenvatia.aipim.d.vo;

import android.content.ContentValues;

public class DBizGroup {

	public long id;
	public long bizId;
	public long groupId;
	public int isValid = 1;

	public DBizGroup() {
	}

	public DBizGroup(long bizId, long groupId) {
		this.bizId = bizId;
		this.groupId = groupId;
	}

	/**
	 * id is not written, so the row key is left to the database. isValid goes in as 1 unless
	 * changed.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("BIZCARD_ID", bizId);
		values.put("GROUP_ID", groupId);
		values.put("IS_VALID", isValid);
		return values;
	}
}
