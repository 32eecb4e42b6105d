/*
 * One purchase row held entirely as strings with plain accessors; no arithmetic is done here.
 */
package com.fenvatia.imdemo.controller.approve.model;

/**
 * 采购明细的一行。数量、单价、总价都是输入框里的原文。
 */
public class PurchaseDetail {
	private String no;
	private String good;
	/**
	 * Kept as typed, so "" or non-numeric text is stored unchanged.
	 */
	private String num;
	private String price;
	/**
	 * Not derived from num and price: setting num "2" and price "3.5" leaves totalprice as
	 * whatever was set, not "7".
	 */
	private String totalprice;
	private String provider;
	private String contact;
	private String notes;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
