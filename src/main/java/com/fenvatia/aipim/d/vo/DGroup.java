/*
 * Holds one document group record, including parent ids, sort order, dates, owning account and
 * sync fields, plus in-memory UI flags. Every constructor that takes a Context reads the current
 * account from SharedPreferenceUtil, but only the single-argument one stamps creatDate.
 * getContentValues turns the stored fields into ContentValues and adds the pinyin of name as a
 * sort column. getContentValuesWithId adds _ID on top.
 */
package com.fenvatia.aipim.d.vo;

import android.content.ContentValues;
import android.content.Context;

import com.fenvatia.aipim.m.other.PinyinUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文档分组信息
 * 
 */
public class DGroup {
	public long id;
	public long pid = 0;
	public long sgid = 0;
	public long spid = 0;
	public String name;
	public int sortKey = 1;
	public String creatDate;
	/**
	 * Starts at 0, whereas DField, DBizGroup and DLabel start IS_VALID at 1.
	 */
	public int isValid = 0;
	public String pimUser;
	public String updateDate;
	public int needSync;
	public String status;
	public String other;
	public boolean isChecked = false;
	public boolean isFocused = false;

	/**
	 * 以当前时间和当前账号创建分组
	 */
	public DGroup(Context context) {
		// With no time zone set, SimpleDateFormat uses the default zone, and HH gives a 24-hour
		// clock.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 格式化时间
		creatDate = sf.format(new Date()); // 得到系统当前时间
		pimUser = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
	}

	/**
	 * creatDate stays null on this path, so CREATE_DATE is written as null.
	 */
	public DGroup(Context context, int defaultGroupId, String defaultGroupName) {
		pimUser = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		this.id = defaultGroupId;
		this.name = defaultGroupName;
	}

	public DGroup(Context context, int defaultGroupId, String defaultGroupName, boolean checked) {
		pimUser = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		this.id = defaultGroupId;
		this.name = defaultGroupName;
		isChecked = checked;
	}

	/**
	 * There is no account lookup here, so pimUser stays null and PIM_USER is written as null.
	 */
	public DGroup(long id, long p_id, String name) {
		this.id = id;
		this.pid = p_id;
		this.name = name;
	}

	public int level = 0;
	public int childMaxCount = 0;

	/**
	 * isChecked, isFocused, level, childMaxCount, status and other are not persisted. id is
	 * written only by getContentValuesWithId.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("SORT_KEY", sortKey);
		values.put("CREATE_DATE", creatDate);
		values.put("IS_VALID", isValid);
		values.put("PID", pid);
		values.put("SGID", sgid);
		values.put("SPID", spid);
		// Recomputed from name on every call, so a rename changes the sort column the next time
		// the values are built.
		values.put("SORT_KEY_NAME_PINYIN", PinyinUtil.hanziToPinyin(name));
		values.put("UPDATE_DATE", updateDate);
		values.put("NEED_SYNC", needSync);
		values.put("PIM_USER", pimUser);
		return values;
	}

	public ContentValues getContentValuesWithId() {
		ContentValues values = getContentValues();
		values.put("_ID", id);
		return values;
	}

}
