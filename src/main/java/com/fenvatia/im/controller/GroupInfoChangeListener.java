package com.fenvatia.im.controller;

/**
 * 群信息变更监听器
 */
public interface GroupInfoChangeListener {

	/**
	 * @param groupid 群id
	 * @param type 变更类型，见 ClusterExtension 的 TYPE_ 常量
	 * @param content 变更内容
	 */
	public void gourpInfoChange(String groupid, String type, String content);
}
