package com.fenvatia.aipim.d.control;

import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.HttpUtils;

import java.util.Map;

/**
 * 以名片帐号（loginid、password）发请求的控制类的基类
 */
abstract class NamecardController extends Controller {
	/**
	 * 校验字段加上登录时保存的名片帐号和密码
	 */
	protected Map<String, String> getBody(String action) {
		Map<String, String> map = getVerify(action);
		String[] loginInfo = getLoginInfo();
		map.put("loginid", loginInfo[0]);
		map.put("password", loginInfo[1]);
		return map;
	}

	/**
	 * 发送请求；应答为 OK 时返回应答文本，否则（超时、出错、错误码）返回 null
	 */
	protected String send(Map<String, String> map, HttpUtils.TimeOutCallBack cb) {
		String result = send(new StringBuffer(getPostXml(map)), cb);
		FenvatiaLog.d(result);
		return getResultCode(result) == 1 ? result : null;
	}
}
