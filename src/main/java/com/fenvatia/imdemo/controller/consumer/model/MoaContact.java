package com.fenvatia.imdemo.controller.consumer.model;

import com.fenvatia.imdemo.controller.consumer.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 与服务器客户接口（customer.*）交换的联系人：可有多个值的字段是列表，每个值对应 XML 里的一个 <v>。
 */
public class MoaContact {
	// 联系人ID
	private String id;
	// 姓名
	private String name;
	// 姓
	private String surname;
	// 住宅电话
	private String livePhol;
	// 生日
	private String birthday;
	// 备注
	private String remark;
	// 分组名称
	private String groupname;
	// 部门
	private String department;
	// 职位
	private String duty;
	// 传真
	private String fax;
	// IM
	private String im;
	// 标签的服务器ID，以","分隔
	private String labelIds;
	// 标签名称，每个后面跟";"
	private String labelName;
	// 名片图片的本地路径
	private String imagePath;
	// 名片图片的下载地址
	private String imageWebPath;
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

	public MoaContact() {
	}

	/**
	 * 由本地客户生成：以"#"拼接的字段拆回列表，空值不放入；公司地址只有一个。
	 */
	public MoaContact(Consumer consumer) {
		this.id = consumer.getId();
		this.name = consumer.getName();
		this.livePhol = consumer.getLivePhol();
		this.birthday = consumer.getBirthday();
		this.remark = consumer.getRemark();
		this.groupname = consumer.getGroupName();
		this.department = consumer.getDepartment();
		this.duty = consumer.getJobTitle();
		this.fax = consumer.getFax();
		this.im = consumer.getIm();
		this.labelIds = consumer.getLabelIds();
		this.labelName = consumer.getLabelName();
		this.imagePath = consumer.getImagePath();
		this.imageWebPath = consumer.getImageUrl();
		this.mobileList = split(consumer.getCellPhone());
		this.telList = split(consumer.getTel());
		this.emailList = split(consumer.getEmail());
		this.companyList = split(consumer.getCompany());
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
			for (String s : str.split("#")) {
				if (s.length() > 0) {
					list.add(s);
				}
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getLivePhol() {
		return livePhol;
	}

	public void setLivePhol(String livePhol) {
		this.livePhol = livePhol;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getLabelIds() {
		return labelIds;
	}

	public void setLabelIds(String labelIds) {
		this.labelIds = labelIds;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getImageWebPath() {
		return imageWebPath;
	}

	public void setImageWebPath(String imageWebPath) {
		this.imageWebPath = imageWebPath;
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
