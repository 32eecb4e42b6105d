package com.fenvatia.imdemo.controller.attendance;

import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.attendance.model.AttendanceConfig;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 考勤的服务器接口。请求带 aipim 帐号和密码，发往 tomcat_port 上的 SrvXMLAPI。每次请求把结果码记在
 * errorCode（成功为 1，没有应答为 -1107，服务器的错误码原样记下，如 -1 表示企业还没有考勤配置），
 * 所以要紧接着请求读取 getErrorCode。
 */
public class AttendanceManager {
	private static final String ACTION_GET_CONFIG = "attendance.getConfig";
	private static final String ACTION_ADD_CONFIG = "attendance.addConfig";
	private static final String ACTION_UPDATE_CONFIG = "attendance.updateConfig";
	private static final String ACTION_ADD = "attendance.add";
	private static final String ACTION_LIST = "attendance.list";
	private static final String ACTION_SERVER_TIME = "attendance.serverTime";

	private static final int TIMEOUT = 30000;

	private static int errorCode;

	public static int getErrorCode() {
		return errorCode;
	}

	/**
	 * 最近一次请求结果码对应的提示文字
	 */
	public static String getErrorMsg() {
		return ErrorMsg.getErrMsg(errorCode);
	}

	/**
	 * 企业的考勤配置；没有配置或失败时为 null
	 */
	public AttendanceConfig queryConfig(HttpUtils.TimeOutCallBack cb) {
		String data = getData(send(getRequest(ACTION_GET_CONFIG), cb));
		if (data == null) {
			return null;
		}
		try {
			AttendanceConfig config = new AttendanceConfig();
			config.setLatitude(Double.valueOf(XMLFunctions.getXMLValue(data, "latitude")));
			config.setLongitude(Double.valueOf(XMLFunctions.getXMLValue(data, "longitude")));
			config.setRange(Integer.valueOf(XMLFunctions.getXMLValue(data, "range")));
			config.setOnAttendTime(XMLFunctions.getXMLValue(data, "ontime"));
			config.setOffAttendTime(XMLFunctions.getXMLValue(data, "offtime"));
			return config;
		} catch (NumberFormatException e) {
			errorCode = 0;
			return null;
		}
	}

	/**
	 * 新建企业的考勤配置（只有企业管理员可以）
	 */
	public boolean addConfig(AttendanceConfig config, HttpUtils.TimeOutCallBack cb) {
		return getData(send(getConfigRequest(ACTION_ADD_CONFIG, config), cb)) != null;
	}

	/**
	 * 修改企业的考勤配置（只有企业管理员可以）
	 */
	public boolean updateConfig(AttendanceConfig config, HttpUtils.TimeOutCallBack cb) {
		return getData(send(getConfigRequest(ACTION_UPDATE_CONFIG, config), cb)) != null;
	}

	/**
	 * 提交一次打卡
	 */
	public boolean addAttendance(Attendance attendance, HttpUtils.TimeOutCallBack cb) {
		StringBuffer sb = getRequest(ACTION_ADD);
		appendTag(sb, "id", attendance.getId());
		appendTag(sb, "type", String.valueOf(attendance.getAttendanceType()));
		appendTag(sb, "time", String.valueOf(attendance.getTime()));
		appendTag(sb, "latitude", String.valueOf(attendance.getLatlng().latitude));
		appendTag(sb, "longitude", String.valueOf(attendance.getLatlng().longitude));
		appendTag(sb, "addr", attendance.getAddr());
		appendTag(sb, "memo", attendance.getMemo());
		appendTag(sb, "netpath", attendance.getFileNetPath());
		return getData(send(sb, cb)) != null;
	}

	/**
	 * 服务器当前时间（毫秒），失败时为 0
	 */
	public long getServerTime(HttpUtils.TimeOutCallBack cb) {
		String data = getData(send(getRequest(ACTION_SERVER_TIME), cb));
		if (data == null) {
			return 0;
		}
		try {
			return Long.valueOf(XMLFunctions.getXMLValue(data, "time"));
		} catch (NumberFormatException e) {
			errorCode = 0;
			return 0;
		}
	}

	/**
	 * 时间区间内自己和下属的打卡记录，按时间排列；每条为 {姓名, 打卡类型, 时间（毫秒）, 地址, 备注}。失败时为 null。
	 */
	public List<String[]> getAttendanceList(String startTime, String endTime, HttpUtils.TimeOutCallBack cb) {
		StringBuffer sb = getRequest(ACTION_LIST);
		appendTag(sb, "dstart", startTime);
		appendTag(sb, "dend", endTime);
		String data = getData(send(sb, cb));
		if (data == null) {
			return null;
		}
		List<String[]> list = new ArrayList<String[]>();
		for (String item : XMLFunctions.getXMLValues(data, "item")) {
			list.add(new String[] { getValue(item, "name"), getValue(item, "type"), getValue(item, "time"),
					getValue(item, "addr"), getValue(item, "memo") });
		}
		return list;
	}

	private StringBuffer getConfigRequest(String action, AttendanceConfig config) {
		StringBuffer sb = getRequest(action);
		appendTag(sb, "latitude", String.valueOf(config.getLatitude()));
		appendTag(sb, "longitude", String.valueOf(config.getLongitude()));
		appendTag(sb, "range", String.valueOf(config.getRange()));
		appendTag(sb, "ontime", config.getOnAttendTime());
		appendTag(sb, "offtime", config.getOffAttendTime());
		return sb;
	}

	/**
	 * 接口验证参数加上当前 aipim 帐号和密码
	 */
	private StringBuffer getRequest(String action) {
		StringBuffer sb = GroupApi.getVerify(action);
		appendTag(sb, "userid", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
		appendTag(sb, "userpwd", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD));
		return sb;
	}

	private static void appendTag(StringBuffer sb, String tag, String value) {
		sb.append("<").append(tag).append(">");
		if (value != null) {
			sb.append(StringUtils.escapeForXML(value));
		}
		sb.append("</").append(tag).append(">");
	}

	private String send(StringBuffer sb, HttpUtils.TimeOutCallBack cb) {
		String url = "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/SrvXMLAPI";
		return HttpUtils.sendRequst(url, sb.toString().getBytes(Charset.forName("UTF-8")), "POST", TIMEOUT, cb);
	}

	/**
	 * 成功应答的 data 内容（没有 data 时为 ""），失败时为 null；同时记下结果码
	 */
	private static String getData(String result) {
		if (result == null) {
			errorCode = -1107;
			return null;
		}
		if (result.contains("<status>OK</status>")) {
			errorCode = 1;
			return XMLFunctions.getXMLValue(result, "data");
		}
		try {
			errorCode = Integer.valueOf(XMLFunctions.getXMLValue(result, "status"));
		} catch (NumberFormatException e) {
			errorCode = 0;
		}
		return null;
	}

	/**
	 * 标签内的文本，转回 XML 实体
	 */
	private static String getValue(String xml, String tag) {
		return XMLFunctions.getXMLValue(xml, tag).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
