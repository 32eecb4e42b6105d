/*
 * Holds one recommended app's name, logo URL, description and APK URL; the class shown has setters
 * for these fields and no getters.
 */
package com.fenvatia.aipim.d.pusheachother.model;

/**
 * 推荐软件列表中的一个软件
 */
public class App {
	private String name;
	private String logoUrl;
	private String description;
	private String apkUrl;

	public void setName(String name) {
		this.name = name;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
