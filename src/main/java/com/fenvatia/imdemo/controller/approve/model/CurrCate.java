package com.fenvatia.imdemo.controller.approve.model;

/**
 * 币种：服务器给出的编号和名称
 */
public class CurrCate {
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
