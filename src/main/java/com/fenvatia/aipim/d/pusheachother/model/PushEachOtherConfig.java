/*
 * Holds a version code and a list of App entries; the list starts empty and getPushApp returns the
 * field itself, so changes made through that list change this config.
 */
package com.fenvatia.aipim.d.pusheachother.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐软件配置：版本号和软件列表
 */
public class PushEachOtherConfig {
	private int versionCode;
	private List<App> pushApp = new ArrayList<App>();

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public List<App> getPushApp() {
		return pushApp;
	}
}
