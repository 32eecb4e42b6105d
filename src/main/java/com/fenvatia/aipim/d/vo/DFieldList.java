/*
 * Extends a list of DField with cached display strings. getDisplayStr first clears every cached
 * string and then rebuilds filterString by joining all field values with spaces. The other display
 * strings come back empty unless assigned directly afterwards, and getSortKeyName and
 * getSortKeyCompany read from them. toString and checkingName scan for fields of type 1.
 */
package com.fenvatia.aipim.d.vo;

import com.fenvatia.aipim.m.base.Debug;

import java.util.ArrayList;

public class DFieldList extends ArrayList<DField> {

	private static final long serialVersionUID = 8184574215115910179L;

	public String displayName = "";
	public String displayMobile = "";
	public String displayCompany = "";
	public String displayDepartment = "";
	public String namePinyin = "";
	public String copyPinyin = "";
	public String filterString = "";
	public String firstValueName = "";
	public String firstValueCompany = "";
	public String firstValueJobTitle = "";

	/**
	 * Non-null only while getDisplayStr runs. It is set to null at the end, so appending to it
	 * outside that call throws NullPointerException.
	 */
	public StringBuilder sb;

	private void reset() {
		displayName = "";
		displayMobile = "";
		displayCompany = "";
		displayDepartment = "";
		namePinyin = "";
		copyPinyin = "";
		filterString = "";

		firstValueName = "";
		firstValueCompany = "";
		firstValueJobTitle = "";

		sb = new StringBuilder();
	}

	public void getDisplayStr() {
		reset();

		long time = System.currentTimeMillis();

		for (DField df : this) {
			// Each value gets a leading space, and a null value appends the text "null". For
			// example, values "Ann" and "Li" give " Ann Li", which is trimmed to "Ann Li".
			sb.append(" " + df.value);
		}

		filterString = sb.toString();

		displayName = displayName.trim();
		displayMobile = displayMobile.trim();
		displayCompany = displayCompany.trim();
		displayDepartment = displayDepartment.trim();
		namePinyin = namePinyin.trim();
		copyPinyin = copyPinyin.trim();
		filterString = filterString.trim();

		sb = null;

		// The elapsed milliseconds are only logged and do not affect the result.
		time = System.currentTimeMillis() - time;
		Debug.e("耗时：" + time);
	}

	/**
	 * 获取用于分组的指标
	 */
	public String getSortKeyName() {
		// Returns the first character, or "" when displayName is empty.
		return (displayName.length() > 0 ? displayName.substring(0, 1) : "");
	}

	public String getSortKeyCompany() {
		return (displayCompany.length() > 0 ? displayCompany.substring(0, 1) : "");
	}

	public boolean checkingName() {
		for (DField o : this) {
			// Type 1 is the type that getSortKeyByType ranks first.
			if (o.type == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		String fieldName = "";
		// The loop does not stop at the first match, so the last type-1 field with a non-empty
		// value wins. It returns "" when there is none, and a null value also passes the check.
		for (DField df : this) {
			if (df.type == 1 && !"".equals(df.value)) {
				fieldName = df.value;
			}
		}
		return fieldName;
	}

}
