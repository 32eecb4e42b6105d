/*
 * A mutable bean for the server's latest version, filled through setters; all four fields are
 * strings and nothing here checks their content.
 */
package com.fenvatia.aipim.m.entity;

/**
 * 服务器上的最新版本信息
 */
public class VersionEntity {
	/**
	 * 版本号，与本地 versionCode 比较时按整数解析
	 */
	private String versionCode;
	private String versionName;
	/**
	 * 安装包下载地址
	 */
	private String url;
	/**
	 * 更新说明
	 */
	private String description;

	public String getVersionCode() {
		return versionCode;
	}

	/**
	 * Any string is accepted; nothing here checks that the value parses as an integer.
	 */
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
