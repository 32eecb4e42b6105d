/*
 * Code and name pair with plain accessors; CurrCate extends it to reuse the same two fields for
 * currencies.
 */
package com.fenvatia.imdemo.controller.approve.model;

/**
 * 审批类型：code 为提交时用的类型编号（"1" 到 "12"），name 为显示的类型名称
 */
public class EventTypeModel {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
