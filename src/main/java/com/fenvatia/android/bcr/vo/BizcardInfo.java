/*
 * Plain serializable bean in which each card field is a String, stored and returned without
 * validation or formatting. Java serialization checks serialVersionUID, so a changed value makes
 * previously serialized instances unreadable.
 */
package com.fenvatia.android.bcr.vo;

import java.io.Serializable;

/**
 * 一张名片的识别结果，按字段类型归好（见 Bizcard.getBizcardInfo），imgPath 为名片图片的路径。
 * 在界面之间以 "BIZCARDINFO" 传递。
 */
public class BizcardInfo implements Serializable {

	/**
	 * Must stay the same while serialized BizcardInfo objects are passed or stored, or
	 * deserialization fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as null and stays so unless its setter runs, so readers must handle null
	 * for any field.
	 */
	private String name;
	private String company;
	private String department;
	private String title;
	private String designation;
	private String tel;
	private String mobile;
	private String email;
	private String web;
	private String fax;
	private String telh;
	/**
	 * address and homeAdd are separate fields, as are tel, mobile, homeTel and fax; setting one
	 * never fills another.
	 */
	private String address;
	private String postcode;
	private String memo;
	private String node;
	private String didtel;
	private String birthday;
	private String homeTel;
	private String homeAdd;
	private String position;
	private String icq;
	/**
	 * Stored as given; nothing here checks that the file exists.
	 */
	private String imgPath;

	public String getName() {
		return name;
	}

	/**
	 * Like every setter here, it overwrites the previous value; passing null clears it.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getTelh() {
		return telh;
	}

	public void setTelh(String telh) {
		this.telh = telh;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public void setDidtel(String didtel) {
		this.didtel = didtel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	public String getHomeAdd() {
		return homeAdd;
	}

	public void setHomeAdd(String homeAdd) {
		this.homeAdd = homeAdd;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getIcq() {
		return icq;
	}

	public void setIcq(String icq) {
		this.icq = icq;
	}

	public String getImgPath() {
		return imgPath;
	}

	/**
	 * The path is kept as text only; the image itself is neither loaded nor copied.
	 */
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
