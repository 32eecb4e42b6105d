/*
 * Plain holder for three counts and two id strings, set and read only through its accessors;
 * nothing here fills, parses or checks them.
 */
package com.fenvatia.im.model.Enterprise;

public class EnterpriseResult {
	/**
	 * The counts start at 0 and the id strings at null until a setter runs.
	 */
	private int successcount;
	private int samecount;
	private String sameids;
	private int errorcount;
	private String errorids;

	public int getSuccesscount() {
		return successcount;
	}

	public void setSuccesscount(int successcount) {
		this.successcount = successcount;
	}

	public int getSamecount() {
		return samecount;
	}

	public void setSamecount(int samecount) {
		this.samecount = samecount;
	}

	public String getSameids() {
		return sameids;
	}

	public void setSameids(String sameids) {
		this.sameids = sameids;
	}

	public int getErrorcount() {
		return errorcount;
	}

	public void setErrorcount(int errorcount) {
		this.errorcount = errorcount;
	}

	public String getErrorids() {
		return errorids;
	}

	public void setErrorids(String errorids) {
		this.errorids = errorids;
	}

}
