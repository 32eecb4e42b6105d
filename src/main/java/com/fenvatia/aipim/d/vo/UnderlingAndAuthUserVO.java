/*
 * Serializable pair of lists, one of Underling objects and one of UserVo objects, filled either
 * through the two-argument constructor or through the setters. The lists are stored as given, not
 * copied, and serialization succeeds only if their elements are serializable too.
 */
package com.fenvatia.aipim.d.vo;

import com.fenvatia.imdemo.controller.consumer.model.Underling;

import java.io.Serializable;
import java.util.List;

public class UnderlingAndAuthUserVO implements Serializable{

	private static final long serialVersionUID = 1L;
	//下属列表
	private List<Underling> underlingList;
	//被授权人列表
	private List<UserVo> userList;
	
	
	public UnderlingAndAuthUserVO() {
		super();
	}
	
	
	public UnderlingAndAuthUserVO(List<Underling> underlingList,
			List<UserVo> userList) {
		super();
		this.underlingList = underlingList;
		this.userList = userList;
	}
	
	
	public List<Underling> getUnderlingList() {
		return underlingList;
	}
	public void setUnderlingList(List<Underling> underlingList) {
		this.underlingList = underlingList;
	}
	public List<UserVo> getUserList() {
		return userList;
	}
	public void setUserList(List<UserVo> userList) {
		this.userList = userList;
	}
	
	
	
}
