/*
 * Carries one enterprise member's account, identity, department and supervisor fields, and can be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * handle the same twelve values in the same order, because a Parcel is read back by position.
 * EnterpriseApi.entAddList reads userId, passWord, nickName and eMail from each instance to build
 * its request.
 */
package com.fenvatia.im.model.Enterprise;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseStaff implements Parcelable {
	private String userId;// 用户ID
	private String passWord;// 用户密码
	private String eMail;
	private String aipimId;
	private String aipimPwd;
	private String entId;
	private String nickName;
	private String department;
	private String position;
	private String parentname;// 直属领导
	/**
	 * Defaults to 1 and is not written to the Parcel, so a copy rebuilt by CREATOR always has 1,
	 * whatever the sender held.
	 */
	private int subordinatenum = 1;
	private String parentAipimId;
	/**
	 * Stays null until setmParentAipimIdList or CREATOR sets it.
	 */
	private List<String> mParentAipimIdList ;
	/**
	 * Boxed, so it reads null until set; like subordinatenum it is not parcelled, and an
	 * unparcelled copy always has null.
	 */
	private Boolean isCommon;

	public EnterpriseStaff() {
		super();
	}


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getAipimId() {
		return aipimId;
	}

	public void setAipimId(String aipimId) {
		this.aipimId = aipimId;
	}

	public String getAipimPwd() {
		return aipimPwd;
	}

	public void setAipimPwd(String aipimPwd) {
		this.aipimPwd = aipimPwd;
	}

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public int getSubordinatenum() {
		return subordinatenum;
	}

	public void setSubordinatenum(int subordinatenum) {
		this.subordinatenum = subordinatenum;
	}

	
	 /**
     * Creates an EnterpriseStaff from the Parcel.
     */
    public static final Creator<EnterpriseStaff> CREATOR = new Creator<EnterpriseStaff>() {
        // Reads values in exactly the order writeToParcel writes them, so a new field must go in
        // at the same position in both. The list is always read into a fresh ArrayList, so a
        // rebuilt staff never has a null list.
        @Override
        public EnterpriseStaff createFromParcel(Parcel source) {
        	List<String> tempList=new ArrayList<String>();
        	EnterpriseStaff mEnterpriseStaff=new EnterpriseStaff();
        	mEnterpriseStaff.setUserId(source.readString());
        	mEnterpriseStaff.setEntId(source.readString());
        	mEnterpriseStaff.setPassWord(source.readString());
        	mEnterpriseStaff.setNickName(source.readString());
        	mEnterpriseStaff.setEMail(source.readString());
        	mEnterpriseStaff.setAipimId(source.readString());
        	mEnterpriseStaff.setAipimPwd(source.readString());
        	mEnterpriseStaff.setDepartment(source.readString());
        	mEnterpriseStaff.setPosition(source.readString());
        	mEnterpriseStaff.setParentname(source.readString());
        	mEnterpriseStaff.setParentAipimId(source.readString());
        	source.readList(tempList, List.class.getClassLoader());
        	mEnterpriseStaff.setmParentAipimIdList(tempList);
            return mEnterpriseStaff;
        }

        @Override
        public EnterpriseStaff[] newArray(int size) {
            return new EnterpriseStaff[size];
        }
    };
	/**
	 * 0 means the parcelled contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Write order must match the read order in CREATOR; subordinatenum and isCommon are left out.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(entId);
		dest.writeString(passWord);
		dest.writeString(nickName);
		dest.writeString(eMail);
		dest.writeString(aipimId);
		dest.writeString(aipimPwd);
		dest.writeString(department);
		dest.writeString(position);
		dest.writeString(parentname);
		dest.writeString(parentAipimId);
		dest.writeList(mParentAipimIdList);
	}


	public Boolean getIsCommon() {
		return isCommon;
	}


	public void setIsCommon(Boolean isCommon) {
		this.isCommon = isCommon;
	}


	public String getParentAipimId() {
		return parentAipimId;
	}


	public void setParentAipimId(String parentAipimId) {
		this.parentAipimId = parentAipimId;
	}


	public List<String> getmParentAipimIdList() {
		return mParentAipimIdList;
	}


	public void setmParentAipimIdList(List<String> mParentAipimIdList) {
		this.mParentAipimIdList = mParentAipimIdList;
	}




	
}
