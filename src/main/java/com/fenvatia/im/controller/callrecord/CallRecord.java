/*
 * Holder for one call log entry: id, cached name, number type and label, date, duration, new flag,
 * number, call type and a count. Setters exist for every field, but only count has a getter, so
 * readers of this class can get only the count back.
 */
package com.fenvatia.im.controller.callrecord;

/**
 * 一条通话记录，count 为同一号码的通话次数
 */
public class CallRecord {
	private int _id;
	private String cachedName;
	private String cachedNumberType;
	private String cachedNumberLabel;
	private long date;
	private long duration;
	private boolean isNew;
	private String number;
	private int type;
	/**
	 * Because count holds the number of calls to one number, a single record can stand for several
	 * calls.
	 */
	private int count;

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}

	public void setCachedNumberType(String cachedNumberType) {
		this.cachedNumberType = cachedNumberType;
	}

	public void setCachedNumberLabel(String cachedNumberLabel) {
		this.cachedNumberLabel = cachedNumberLabel;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
