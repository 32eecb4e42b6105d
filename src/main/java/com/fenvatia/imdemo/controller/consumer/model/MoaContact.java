/*
 * Carries a customer in the server's form, with each multi-valued field as a list instead of a
 * '#'-joined string. It inherits the single-valued fields from Consumer. The server's groupname,
 * duty and image web path are stored in the inherited group name, job title and image URL, so
 * those values survive conversion both ways. The constructor from Consumer reverses Consumer.join
 * through split, and Consumer's constructor from MoaContact joins the lists back.
 */
package com.fenvatia.imdemo.controller.consumer.model;

import com.fenvatia.imdemo.controller.consumer.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 与服务器客户接口（customer.*）交换的联系人：可有多个值的字段是列表，每个值对应 XML 里的一个 <v>。
 * 单值字段与本地客户相同，存在 Consumer 里；分组名、职位、图片地址在这里另有服务器的叫法。
 */
public class MoaContact extends Consumer {
	// 姓
	private String surname;
	// 手机
	private List<String> mobileList;
	// 电话
	private List<String> telList;
	// 电子邮箱
	private List<String> emailList;
	// 公司
	private List<String> companyList;
	// 公司地址
	private List<String> addressList;
	// 网址
	private List<String> webList;
	// 商务电话
	private List<String> busiTel;
	// 家庭电话
	private List<String> homeTeList;
	// 家庭地址
	private List<String> homeAddressList;
	// 邮编
	private List<String> postCodeList;

	/**
	 * Leaves every list null; Consumer's constructor from MoaContact treats a null list as empty.
	 */
	public MoaContact() {
	}

	/**
	 * 由本地客户生成：以"#"拼接的字段拆回列表，空值不放入；公司地址只有一个。
	 */
	public MoaContact(Consumer consumer) {
		// surname and busiTel are not filled here, since Consumer has no such fields.
		copyCommon(consumer);
		this.mobileList = split(consumer.getCellPhone());
		this.telList = split(consumer.getTel());
		this.emailList = split(consumer.getEmail());
		this.companyList = split(consumer.getCompany());
		// The company address is a single string, so it becomes a list of at most one entry and is
		// not split.
		this.addressList = new ArrayList<String>();
		if (consumer.getCompanyAddress() != null && consumer.getCompanyAddress().length() > 0) {
			this.addressList.add(consumer.getCompanyAddress());
		}
		this.webList = split(consumer.getWebSite());
		this.homeTeList = split(consumer.getHomeTel());
		this.homeAddressList = split(consumer.getHomeAdd());
		this.postCodeList = split(consumer.getPostCode());
	}

	/**
	 * "111#222#" 得到 ["111", "222"]；null 得到空列表
	 */
	private static List<String> split(String str) {
		List<String> list = new ArrayList<String>();
		if (str != null) {
			// String.split drops trailing empty pieces and the length check drops inner ones, so
			// "111##222#" gives ["111", "222"] and "" gives an empty list. A value that itself
			// contains '#' comes back as separate entries.
			for (String s : str.split("#")) {
				if (s.length() > 0) {
					list.add(s);
				}
			}
		}
		return list;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * Server-side names for inherited fields; both getters and setters go straight to the Consumer
	 * field, so either name sees the same value.
	 */
	public String getGroupname() {
		return getGroupName();
	}

	public void setGroupname(String groupname) {
		setGroupName(groupname);
	}

	public String getDuty() {
		return getJobTitle();
	}

	public void setDuty(String duty) {
		setJobTitle(duty);
	}

	public void setImageWebPath(String imageWebPath) {
		setImageUrl(imageWebPath);
	}

	public List<String> getMobileList() {
		return mobileList;
	}

	public void setMobileList(List<String> mobileList) {
		this.mobileList = mobileList;
	}

	public List<String> getTelList() {
		return telList;
	}

	public void setTelList(List<String> telList) {
		this.telList = telList;
	}

	public List<String> getEmailList() {
		return emailList;
	}

	public void setEmailList(List<String> emailList) {
		this.emailList = emailList;
	}

	public List<String> getCompanyList() {
		return companyList;
	}

	public void setCompanyList(List<String> companyList) {
		this.companyList = companyList;
	}

	public List<String> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<String> addressList) {
		this.addressList = addressList;
	}

	public List<String> getWebList() {
		return webList;
	}

	public void setWebList(List<String> webList) {
		this.webList = webList;
	}

	public List<String> getBusiTel() {
		return busiTel;
	}

	public void setBusiTel(List<String> busiTel) {
		this.busiTel = busiTel;
	}

	public List<String> getHomeTeList() {
		return homeTeList;
	}

	public void setHomeTeList(List<String> homeTeList) {
		this.homeTeList = homeTeList;
	}

	public List<String> getHomeAddressList() {
		return homeAddressList;
	}

	public void setHomeAddressList(List<String> homeAddressList) {
		this.homeAddressList = homeAddressList;
	}

	public List<String> getPostCodeList() {
		return postCodeList;
	}

	public void setPostCodeList(List<String> postCodeList) {
		this.postCodeList = postCodeList;
	}
}
