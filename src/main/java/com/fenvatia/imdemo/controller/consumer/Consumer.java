/*
 * Represents one customer card as a flat record of strings and builds it from two sources: a
 * server contact (MoaContact) and a recognized business card (BizcardInfo). Multi-valued fields
 * are flattened by join, which drops null and empty values and ends each value with '#';
 * MoaContact splits them back into lists, so the two forms convert into each other. copyCommon
 * copies the single-valued fields both forms share, and sortKeyOf derives the index letter from
 * the name's first character through PinyinBiao.
 */
package com.fenvatia.imdemo.controller.consumer;

import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.im.controller.PinyinBiao;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户（名片）。本地表 my_consumer 的一行，也经 Intent 在界面间传递。
 * 可有多个值的字段存为一个字符串，每个值后面跟一个"#"，如"111#222#"。
 */
public class Consumer implements Serializable {

	/**
	 * Fixed so that serialized instances passed between screens stay readable as long as the
	 * fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 客户ID
	private String id;
	// 姓名
	private String name;
	// 分组名称
	private String groupName;
	// 部门
	private String department;
	// 职位
	private String jobTitle;
	// 传真
	private String fax;
	// IM
	private String im;
	// 公司，多个值各以"#"结尾
	private String company;
	// 手机，多个值各以"#"结尾
	private String cellPhone;
	// 公司地址（一个）
	private String companyAddress;
	// 网址，多个值各以"#"结尾
	private String webSite;
	// 电话，多个值各以"#"结尾
	private String tel;
	// 电子邮箱，多个值各以"#"结尾
	private String email;
	// 所属帐号
	private String belongId;
	// 排序用的姓名拼音首字母
	private String sortKeyChar;
	// 家庭电话，多个值各以"#"结尾
	private String homeTel;
	// 家庭地址，多个值各以"#"结尾
	private String homeAdd;
	// 备注
	private String remark;
	// 住宅电话
	private String livePhol;
	// 生日
	private String birthday;
	// 标签的服务器ID，以","分隔
	private String labelIds;
	// 标签名称，以";"分隔
	private String labelName;
	// 名片图片的本地路径
	private String imagePath;
	// 邮编，多个值各以"#"结尾
	private String postCode;
	// 名片图片的下载地址
	private String imageUrl;

	public Consumer() {
	}

	/**
	 * 由服务器返回的联系人生成：列表字段按"#"拼接，排序字母取姓名首字的拼音首字母。
	 */
	public Consumer(MoaContact moaContact) {
		// copyCommon must run first, because sortKeyOf below reads name, which copyCommon sets.
		// MoaContact keeps its group name, job title and image URL in these inherited fields, so
		// they carry over through this copy.
		copyCommon(moaContact);
		this.company = join(moaContact.getCompanyList());
		this.cellPhone = join(moaContact.getMobileList());
		// Only one company address is kept: the first non-empty entry, or "" when the list is null
		// or has no non-empty value.
		this.companyAddress = first(moaContact.getAddressList());
		this.webSite = join(moaContact.getWebList());
		this.tel = join(moaContact.getTelList());
		this.email = join(moaContact.getEmailList());
		this.homeTel = join(moaContact.getHomeTeList());
		this.homeAdd = join(moaContact.getHomeAddressList());
		this.postCode = join(moaContact.getPostCodeList());
		this.sortKeyChar = sortKeyOf(name);
	}

	/**
	 * 与服务器联系人共有的字段（ID、姓名、分组、部门、职位、传真、IM、备注、住宅电话、生日、标签、名片图片）照抄 other 的
	 */
	protected void copyCommon(Consumer other) {
		// Reads the other object's private fields directly, which Java allows inside Consumer even
		// when other is a MoaContact. belongId, sortKeyChar and the multi-valued fields are not
		// copied.
		this.id = other.id;
		this.name = other.name;
		this.groupName = other.groupName;
		this.department = other.department;
		this.jobTitle = other.jobTitle;
		this.fax = other.fax;
		this.im = other.im;
		this.remark = other.remark;
		this.livePhol = other.livePhol;
		this.birthday = other.birthday;
		this.labelIds = other.labelIds;
		this.labelName = other.labelName;
		this.imagePath = other.imagePath;
		this.imageUrl = other.imageUrl;
	}

	/**
	 * 姓名首字的拼音首字母；姓名为空或首字没有拼音时为""
	 */
	private static String sortKeyOf(String name) {
		if (name != null && name.length() > 0) {
			// Example: if the pinyin returned for the first character is "zhang", the key is "z";
			// a null or empty pinyin leaves the key as "".
			String sortKey = PinyinBiao.getFirstPinyin(name.charAt(0));
			if (sortKey != null && sortKey.length() > 0) {
				return String.valueOf(sortKey.charAt(0));
			}
		}
		return "";
	}

	/**
	 * 由识别出的名片生成：可有多个值的字段各自只有一个值，其后跟"#"；ID 留空。
	 */
	public static Consumer bizcardInfoToMyConsumer(BizcardInfo bizcardInfo) {
		Consumer consumer = new Consumer();
		// Name and sort key come from the same card value, so the index letter matches the stored
		// name.
		consumer.setName(bizcardInfo.getName());
		consumer.setSortKeyChar(sortKeyOf(bizcardInfo.getName()));
		consumer.setDepartment(bizcardInfo.getDepartment());
		consumer.setJobTitle(bizcardInfo.getTitle());
		consumer.setFax(bizcardInfo.getFax());
		consumer.setIm(bizcardInfo.getIcq());
		consumer.setCompanyAddress(bizcardInfo.getAddress());
		consumer.setLivePhol(bizcardInfo.getTelh());
		consumer.setBirthday(bizcardInfo.getBirthday());
		consumer.setRemark(bizcardInfo.getMemo());
		// Wrapping the single card value in a list lets join apply the same rule as server lists:
		// "abc" becomes "abc#", and a null or empty value becomes "".
		consumer.setCompany(join(one(bizcardInfo.getCompany())));
		consumer.setCellPhone(join(one(bizcardInfo.getMobile())));
		consumer.setWebSite(join(one(bizcardInfo.getWeb())));
		consumer.setTel(join(one(bizcardInfo.getTel())));
		consumer.setEmail(join(one(bizcardInfo.getEmail())));
		consumer.setHomeTel(join(one(bizcardInfo.getHomeTel())));
		consumer.setHomeAdd(join(one(bizcardInfo.getHomeAdd())));
		consumer.setPostCode(join(one(bizcardInfo.getPostcode())));
		consumer.setImagePath(bizcardInfo.getImgPath());
		return consumer;
	}

	/**
	 * The returned list may hold a single null; join later skips it.
	 */
	private static List<String> one(String value) {
		List<String> list = new ArrayList<String>();
		list.add(value);
		return list;
	}

	/**
	 * 第一个非空值；没有时为""
	 */
	private static String first(List<String> list) {
		if (list != null) {
			for (String str : list) {
				// Example: [null, "", "Main St", "Side St"] gives "Main St".
				if (str != null && str.length() > 0) {
					return str;
				}
			}
		}
		return "";
	}

	/**
	 * 每个值后面跟一个"#"；null 或空列表得到""
	 */
	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String str : list) {
				// Example: ["111", "", null, "222"] gives "111#222#"; the '#' after every value is
				// the form MoaContact.split reads back.
				if (str != null && str.length() > 0) {
					sb.append(str).append("#");
				}
			}
		}
		return sb.toString();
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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public String getSortKeyChar() {
		return sortKeyChar;
	}

	public void setSortKeyChar(String sortKeyChar) {
		this.sortKeyChar = sortKeyChar;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
