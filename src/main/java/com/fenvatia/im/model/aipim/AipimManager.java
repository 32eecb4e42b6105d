/*
 * Wraps the name-card login call and turns its XML reply into an int result code: a CODE element
 * of 406 becomes the no-account code, and any other reply is parsed through GroupManager's result
 * code.
 */
package com.fenvatia.im.model.aipim;

import com.fenvatia.im.controller.ChatRoomController;
import com.fenvatia.im.model.GroupManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;

public class AipimManager {
	public static int AIPIM_NOT_ACCOUNT = 406;

	private static AipimManager instance;

	private AipimManager() {
	}

	public static AipimManager getInstance() {
		if (instance == null) {
			instance = new AipimManager();
		}
		return instance;
	}

	/**
	 * aipim手机端登录
	 * 
	 * @return 服务器结果码；-1109 无此名片夹账号；-1106 参数为空
	 */
	public int aipimLogin(String aipimId, String aipimPwd) {
		// This stays the result when either argument is empty, since no request is then sent.
		int resultCode = ChatRoomController.PARAMETER_NULL;
		// 检查不能为空
		if (!StringUtil.isEmpty(aipimId) && !StringUtil.isEmpty(aipimPwd)) {
			try {
				// Set before the call, so any exception below, such as a null reply or a
				// non-numeric code, is swallowed and 0 is returned.
				resultCode = 0;
				// 读取服务器返回结果
				String result = AipimAPI.aipimLogin(aipimId, aipimPwd);

				// 出错
				if (result.contains("<CODE>") && Integer.valueOf(XMLFunctions.getXMLValue(result, "CODE")) == AIPIM_NOT_ACCOUNT) {
					resultCode = ChatRoomController.AIPIM_ACCOUNT_NO_EXIST;
				} else {
					resultCode = Integer.valueOf(GroupManager.getResultCode(result));
				}
			} catch (Exception e) {
			}
		}
		return resultCode;
	}
}
