/*
 * Department node with plain accessors. A parent is found by matching parentid to another item's
 * deptid. Ids are compared as strings, so "01" and "1" would not match.
 */
package com.fenvatia.imdemo.controller.approve.model;

/**
 * 组织架构中的部门。id 都是数字字符串，顶层部门的 parentid 为 "0"。
 */
public class DeptementItem {
	private String deptid;
	private String parentid;
	private String deptname;

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
}
