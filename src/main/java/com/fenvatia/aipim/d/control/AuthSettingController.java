/*
 * Wraps three permission requests over the inherited Controller transport. Each public method
 * starts from getBody with its action constant, adds fields, and sends through the private send.
 * That send records errorCode and returns the reply only on code 1; the method then parses item
 * elements from the XML. getInstance keeps one shared instance but replaces the static context on
 * every call, and getUnderlingAndAuthUserList reads a group title from that context. nbCount and
 * errorCode are static, so they should be read right after the call they belong to.
 */
package com.fenvatia.aipim.d.control;

import android.content.Context;

import com.fenvatia.aipim.d.vo.UserVo;
import com.fenvatia.entcc.R;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.HttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看权限接口。type 为 0 时是文档权限，为 1 时是名片（客户）权限。
 * 某用户的权限是他可以查看哪些用户的文档或客户；用户以 IM 帐号 @ 之前的部分表示。
 */
public class AuthSettingController extends Controller {
	private static AuthSettingController authSettingController;
	private static Context mContext;

	public static final String ACTION_AUTH_USER_LIST = "permission.userList";
	public static final String ACTION_AUTH_USER_SAVE = "permission.save";
	public static final String ACTION_UNDERLING_AND_AUTH_USER = "permission.underlingList";

	/**
	 * 最近一次 saveAuthUserList 中未能设置的人数（未绑定名片帐号的用户）
	 */
	public static int nbCount;
	/**
	 * 最近一次请求的结果：1 成功，-1107 无应答，0 出错，其余为服务器返回的错误码
	 * （-11：该用户未绑定名片帐号）
	 */
	public static int errorCode;

	private AuthSettingController() {
	}

	public static AuthSettingController getInstance(Context context) {
		if (authSettingController == null) {
			authSettingController = new AuthSettingController();
		}
		mContext = context;
		return authSettingController;
	}

	/**
	 * 获取 user 可以查看的用户
	 * 
	 * @return 只有 user 字段；请求失败时为 null
	 */
	public List<UserVo> getAuthUserList(String user, int type, HttpUtils.TimeOutCallBack cb) {
		Map<String, String> map = getBody(ACTION_AUTH_USER_LIST);
		map.put("userid", user);
		map.put("type", String.valueOf(type));
		// This call resolves to the override below, so map requests also go through the errorCode
		// check.
		String result = send(map, cb);
		if (result == null) {
			return null;
		}
		List<UserVo> users = new ArrayList<UserVo>();
		// Each item yields a UserVo carrying only its userid. A successful reply with no items
		// gives an empty list, which differs from null on failure.
		for (String item : XMLFunctions.getXMLValues(result, "item")) {
			UserVo userVo = new UserVo();
			userVo.setUser(XMLFunctions.getXMLValue(item, "userid"));
			users.add(userVo);
		}
		return users;
	}

	/**
	 * 保存 user 的权限：list 中勾选的用户就是 user 可以查看的全部用户。
	 * 成功后 nbCount 为其中未能设置的人数。
	 */
	public boolean saveAuthUserList(String user, List<UserVo> list, int type, HttpUtils.TimeOutCallBack cb) {
		// Resetting first means a failed request leaves 0 rather than the previous call's count.
		nbCount = 0;
		Map<String, String> map = getBody(ACTION_AUTH_USER_SAVE);
		map.put("userid", user);
		map.put("type", String.valueOf(type));
		// The body is built by hand: the XML that getPostXml makes from the map, followed by a
		// users block appended after it.
		StringBuilder sb = new StringBuilder(getPostXml(map));
		sb.append("<users>");
		for (UserVo userVo : list) {
			// Unchecked users are left out, so a list with nothing checked sends an empty users
			// block.
			if (userVo.isChecked()) {
				// Only the part before the first '@' is sent, so "zhang@host" becomes "zhang". A
				// value without '@' is sent whole.
				sb.append(getAppendStr("item", userVo.getUser().split("@")[0]));
			}
		}
		sb.append("</users>");
		String result = send(sb.toString(), cb);
		if (result == null) {
			return false;
		}
		// A missing or empty nbcount leaves nbCount at 0, and the method still returns true.
		String count = XMLFunctions.getXMLValue(result, "nbcount");
		if (!StringUtil.isEmpty(count)) {
			nbCount = Integer.valueOf(count);
		}
		return true;
	}

	/**
	 * 获取我的下属和授权我查看的用户，按组返回（组名 -> 成员）。成员的 id 是其名片帐号。
	 * 没有成员的组不返回；请求失败时为 null。
	 */
	public Map<String, List<Underling>> getUnderlingAndAuthUserList(int type, HttpUtils.TimeOutCallBack cb) {
		Map<String, String> map = getBody(ACTION_UNDERLING_AND_AUTH_USER);
		map.put("type", String.valueOf(type));
		String result = send(map, cb);
		if (result == null) {
			return null;
		}
		Map<String, List<Underling>> groups = new LinkedHashMap<String, List<Underling>>();
		// A LinkedHashMap keeps insertion order, so iteration yields the subordinates group before
		// the authorised-colleagues group.
		List<Underling> underlings = getUnderlings(XMLFunctions.getXMLValue(result, "underlings"));
		if (underlings.size() > 0) {
			groups.put(mContext.getString(R.string.underling_subemployee), underlings);
		}
		List<Underling> authUsers = getUnderlings(XMLFunctions.getXMLValue(result, "authusers"));
		if (authUsers.size() > 0) {
			groups.put("授权我查看的同事", authUsers);
		}
		return groups;
	}

	private List<Underling> getUnderlings(String xml) {
		List<Underling> underlings = new ArrayList<Underling>();
		// The same item parsing serves both sections, reading userid into the id and name into the
		// name.
		for (String item : XMLFunctions.getXMLValues(xml, "item")) {
			Underling underling = new Underling();
			underling.setId(XMLFunctions.getXMLValue(item, "userid"));
			underling.setName(XMLFunctions.getXMLValue(item, "name"));
			underlings.add(underling);
		}
		return underlings;
	}

	/**
	 * This overrides the base map send so that map requests go through the local string send and
	 * its errorCode handling.
	 */
	@Override
	protected String send(Map<String, String> map, HttpUtils.TimeOutCallBack cb) {
		return send(getPostXml(map), cb);
	}

	/**
	 * 发送请求并记下 errorCode；应答为 OK 时返回应答文本，否则返回 null
	 */
	private String send(String xml, HttpUtils.TimeOutCallBack cb) {
		// Calls the inherited StringBuffer overload. The raw result is logged before it is
		// checked, and errorCode is set on every request, failed ones included.
		String result = send(new StringBuffer(xml), cb);
		FenvatiaLog.d(result);
		errorCode = getResultCode(result);
		// Any code other than 1 yields null, so callers learn the cause only from errorCode.
		return errorCode == 1 ? result : null;
	}
}
