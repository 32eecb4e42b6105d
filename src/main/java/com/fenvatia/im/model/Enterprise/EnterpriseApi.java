/*
 * Builds XML request bodies for enterprise account, member, binding and password actions and sends
 * each one through GroupApi. Every public method takes the same path: GroupApi.getVerify opens the
 * body with one of the action names below, the method appends its fields as elements whose values
 * pass through escapeXml, and the text is turned into bytes and posted to the caller's url by
 * GroupApi.sendXmlShortTime, whose String result is returned unparsed. The class keeps no mutable
 * state, so its methods do not depend on one another or on call order.
 */
package com.fenvatia.im.model.Enterprise;

import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.StringUtil;

import java.util.List;

public class EnterpriseApi {
	/**
	 * Action names passed to GroupApi.getVerify; each constant heads exactly one public request
	 * method, so changing a value affects only that request.
	 */
	private static final String ACTION_ENT_ENTLIST = "ent.entList";
	private static final String ACTION_ENT_MEMBERLIST = "ent.memberList";
	private static final String ACTION_ENT_ADDLIST = "ent.addList";
	private static final String ACTION_ENT_DEL_MEMBER = "ent.del";
	private static final String ACTION_ENT_MEMBER_INFO = "ent.info";

	private static final String ACTION_BIND_CHKBIND = "bind.chkBind";
	private static final String ACTION_BIND_BIND = "bind.bind";

	private static final String ACTION_BIND_LOGIN = "bind.login";

	/**
	 * Sent by getEntCCByAipim; the action on the wire is user.find.
	 */
	private static final String ACTION_GET_ENT_CC_BY_AIPIM = "user.find";

	private static final String ACTION_BIND_REMOVE = "bind.remove";

	private static final String ACTION_SYNC_PASSWORD = "user.syncPass";

    private static final String ACTION_USER_INFO = "user.info";

	private static final String ACTION_FIND_PWD = "ent.FindPwdForEnt";

	private static final String ACTION_RESET_PWD = "ent.AdminResetPwd";

	private static final String ACTION_GENRATE_VALIDATE_NUM = "ent.GenrateValidateNum";

	private static final String ACTION_ENT_REG = "ent.reg";

	/**
	 * Replaces the five characters XML reserves with entities so field values cannot break the
	 * request markup. Each character is handled once, so "a<b&c" becomes "a&lt;b&amp;c". A null
	 * value comes back as null.
	 */
	private static String escapeXml(String value) {
		// Because null is passed through, StringBuffer.append later writes the four characters
		// null into the body; only methods that first apply StringUtil.isEmpty send an empty
		// element instead.
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Every ampersand is escaped, including one that already starts an entity, so callers
			// must pass raw text: an input of &amp; is sent as &amp;amp;.
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Sends the enterprise id, password, name, email, mobile number and verify value as one
	 * ent.reg body. Whatever StringUtil.isEmpty treats as empty is sent as an empty element rather
	 * than left out, so the set of elements is always the same six.
	 */
	public static String entReg(String entId, String pwd, String name, String email, String phoneNum,
								String verify, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_REG))
				.append("<entid>").append(escapeXml(StringUtil.isEmpty(entId) ? ""
                 : entId )).append("</entid>")
				.append("<entpwd>").append(escapeXml( StringUtil.isEmpty(pwd) ? ""
                : pwd )).append("</entpwd>")
				.append("<name>").append(escapeXml( StringUtil.isEmpty(name) ? ""
                : name)).append("</name>")
				.append("<email>").append(escapeXml( StringUtil.isEmpty(email) ? ""
                : email )).append("</email>")
				.append("<mobile>").append(escapeXml( StringUtil.isEmpty(phoneNum) ? ""
                : phoneNum)).append("</mobile>")
				.append("<validateNum>").append(escapeXml(StringUtil.isEmpty(verify) ? ""
                : verify)).append("</validateNum>");
		// getBytes() with no charset uses the platform default encoding, so non-ASCII names and
		// values are sent in that encoding; every method here encodes the same way.
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}
	/**
	 * [获取验证码]
	 *
	 * @param phoneNum
	 *            手机号
	 * @return
	 */
	public static String genrateValidateNum(String phoneNum, String url) {
		StringBuffer sb = new StringBuffer();
		// The phone number is the only field, and an empty one still yields an empty phoneNum
		// element.
		sb.append(GroupApi.getVerify(ACTION_GENRATE_VALIDATE_NUM))
				.append("<phoneNum>").append(escapeXml( StringUtil.isEmpty(phoneNum) ? ""
                : phoneNum)).append("</phoneNum>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [批量添加企业用户]
	 * 
	 * @param entId
	 * @param pwd
	 * @param list
	 * @return
	 */
	public static String entAddList(String entId, String pwd,
			List<EnterpriseStaff> list, String url) {
		// The enterprise credentials come first, then a single member element holding one item per
		// staff entry, in list order.
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_ADDLIST))
				.append("<entid>").append(escapeXml( StringUtil.isEmpty(entId) ? ""
                : entId )).append("</entid>")
				.append("<entpwd>").append(escapeXml( StringUtil.isEmpty(pwd) ? ""
                : pwd)).append("</entpwd>");
		sb.append("<member>");
		// A null list, or a null entry in it, throws NullPointerException before anything is sent;
		// an empty list sends an empty member element. Each item carries only userId, passWord,
		// nickName and eMail from the EnterpriseStaff, so two staff give member containing two
		// items of four elements each.
		for (EnterpriseStaff es : list) {
			sb.append("<item>");

			sb.append("<userid>").append(escapeXml( StringUtil
                 .isEmpty(es.getUserId()) ? "" : es.getUserId() )).append(
                "</userid>")
					.append("<pwd>").append(escapeXml( StringUtil.isEmpty(es.getPassWord
					()) ? "" : es.getPassWord() )).append("</pwd>")
					.append("<name>").append(escapeXml( StringUtil.isEmpty(es
             .getNickName()) ? "" : es.getNickName() )).append("</name>")
					.append("<email>").append(escapeXml( StringUtil.isEmpty(es
             .getEMail()) ? "" : es.getEMail() )).append("</email>");
			sb.append("</item>");
		}
		sb.append("</member>");

		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [获取用户加入的企业列表]
	 * 
	 * @param userId
	 * @return
	 */
	public static String getEntList(String userId, String url) {
		// Looks up by user id alone; no password element is sent.
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_ENTLIST))
				.append("<userid>").append(escapeXml( StringUtil.isEmpty(userId) ? ""
                : userId )).append("</userid>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [获取企业man名下成员AIPIM帐号]
	 * 
	 * @param username
	 * @param pwd
	 * @return
	 */
	public static String getEntMemberList(String username,String pwd, String url){
		// Unlike the other credential requests, the elements here are named username and pwd
		// rather than entid and entpwd.
		StringBuffer sb=new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_MEMBERLIST))
				.append("<username>").append(escapeXml( StringUtil.isEmpty(username) ?
				"" : username )).append("</username>").append( "<pwd>")
				.append(escapeXml( StringUtil.isEmpty(pwd) ? "" : pwd )).append(
						"</pwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * get MenberInfo from enterpriseman.
	 * */
	public static String getMenberInfo(String entid, String pwd, String url) {
		// Same two credential elements as bindCheckBind and removeBind, but empty values are
		// blanked through StringUtil.isEmpty first.
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_MEMBER_INFO))
				.append("<entid>").append(escapeXml( StringUtil.isEmpty(entid) ? ""
                : entid )).append("</entid>")
				.append("<entpwd>").append(escapeXml( StringUtil.isEmpty(pwd) ? ""
                : pwd )).append("</entpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [删除企业名下成员]
	 * 
	 * @param entid
	 * @param pwd
	 * @param entMember
	 * @return
	 */
	public static String delMember(String entid, String pwd, String entMember,
                                   String url) {
		// From here on, values are escaped but not blanked: an empty string gives an empty
		// element, while a null becomes the text null in the body (see escapeXml).
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_DEL_MEMBER))
				.append("<entid>").append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(pwd)).append("</entpwd>")
				.append("<entmember>").append(escapeXml(entMember)).append("</entmember>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [企业CC、企业密码是否已经与aipim帐号绑定]
	 * 
	 * @param entid
	 * @param entpwd
	 * @return
	 */
	public static String bindCheckBind(String entid, String entpwd, String url) {
		StringBuffer sb = new StringBuffer();
		// The opening entid tag is appended to the object getVerify returns, and that object is
		// then appended to sb, so the text comes out in the same order as in the other methods.
		sb.append(GroupApi.getVerify(ACTION_BIND_CHKBIND).append(
				"<entid>")).append(escapeXml(entid)).append("</entid>").append("<entpwd>")
				.append(escapeXml(entpwd)).append("</entpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [绑定企业的CC 密码 和AIPIM帐号 密码]
	 * 
	 * @param entid
	 * @param entpwd
	 * @param aipimId
	 * @param aipimPwd
	 * @return
	 */
	public static String bindBindAipim(String entid, String entpwd,
			String aipimId, String aipimPwd, String url) {
		StringBuffer sb = new StringBuffer();
		// syncPassword sends exactly these four elements in this order; only the action name given
		// to getVerify differs between the two.
		sb.append(GroupApi.getVerify(ACTION_BIND_BIND))
				.append("<entid>").append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(entpwd)).append("</entpwd>")
				.append("<aipimid>").append(escapeXml(aipimId)).append("</aipimid>")
				.append("<aipimpwd>").append(escapeXml(aipimPwd)).append("</aipimpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [企业aipim帐号登录]
	 * 
	 * @param aipimId
	 * @param aipimPwd
	 * @return
	 */
	public static String bindAipimLogin(String aipimId, String aipimPwd, String
            url) {
		StringBuffer sb = new StringBuffer();
		// The type element is a fixed 2 on every call; callers cannot change it.
		sb.append(GroupApi.getVerify(ACTION_BIND_LOGIN)).append(
				"<aipimid>").append(escapeXml(aipimId)).append("</aipimid>").append(
				"<aipimpwd>").append(escapeXml(aipimPwd)).append("</aipimpwd>").append(
				"<type>2</type>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [根据aipim帐号获取其在某企业cc下成员信息]
	 * 
	 * @param entCC
	 * @param pwd
	 * @param aipimAccount
	 * @return
	 */
	public static String getEntCCByAipim(String entCC, String pwd,
			String aipimAccount, String url) {
		StringBuffer sb = new StringBuffer();
		// The enterprise credentials plus the aipim account to look up, with no aipim password.
		sb.append(GroupApi.getVerify(ACTION_GET_ENT_CC_BY_AIPIM))
				.append("<entid>").append(escapeXml(entCC)).append("</entid>")
				.append("<entpwd>").append(escapeXml(pwd)).append("</entpwd>")
				.append("<aipimid>").append(escapeXml(aipimAccount)).append("</aipimid>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [解除企业CC 与帐号 的绑定]
	 * 
	 * @param entCC
	 * @param pwd
	 *            企业CC属于 的密码
	 * @return
	 */
	public static String removeBind(String entCC, String pwd, String url) {
		StringBuffer sb = new StringBuffer();
		// Apart from the action name, the body is identical to the one bindCheckBind builds.
		sb.append(GroupApi.getVerify(ACTION_BIND_REMOVE)).append(
				"<entid>").append(escapeXml(entCC)).append("</entid>").append("<entpwd>")
				.append(escapeXml(pwd)).append("</entpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * [同步密码]
	 * 
	 * @param entid
	 * @param entpwd
	 * @param aipimid
	 * @param aipimpwd
	 * @return
	 */
	public static String syncPassword(String entid, String entpwd,
			String aipimid, String aipimpwd, String url) {
		StringBuffer sb = new StringBuffer();
		// Identical elements to bindBindAipim; only the action name differs.
		sb.append(GroupApi.getVerify(ACTION_SYNC_PASSWORD))
				.append("<entid>").append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(entpwd)).append("</entpwd>")
				.append("<aipimid>").append(escapeXml(aipimid)).append("</aipimid>")
				.append("<aipimpwd>").append(escapeXml(aipimpwd)).append("</aipimpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
     * 
     * @param entid 企业cc号
     * @param pwd 企业cc号密码
     * @param ccid 要查询aipim密码 的cc号
     * @param url
     * @return
     */
	public static String getAipimInfoByENTCC(String entid,String pwd,String ccid
            ,String url){
		StringBuffer sb=new StringBuffer();
		// The member to look up goes in ccid, sent alongside the enterprise entid and entpwd.
		sb.append(GroupApi.getVerify(ACTION_USER_INFO))
				.append("<entid>").append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(pwd)).append("</entpwd>")
				.append("<ccid>").append(escapeXml(ccid)).append("</ccid>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 *
	 * @param userid 要查询密码的aipim号
	 * @param url
	 * @return
	 */
	public static String entFindPWD(String userid, String url) {
		StringBuffer sb = new StringBuffer();
		// Only the user id is sent, with no credentials.
		sb.append(GroupApi.getVerify(ACTION_FIND_PWD))
				.append("<userid>").append(escapeXml(userid)).append("</userid>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 *
	 * @param managerId 企业账号
	 * @param managerPwd 企业密码
	 * @param userid 要重置密码的用户
	 * @param url
	 * @return
	 */
	public static String entResetPWD(String managerId, String managerPwd,
									 String userid, String url) {
		StringBuffer sb = new StringBuffer();
		// The user being reset is written first and the manager credentials after it, the reverse
		// of the parameter order.
		sb.append(GroupApi.getVerify(ACTION_RESET_PWD))
				.append("<userid>").append(escapeXml(userid)).append("</userid>")
				.append("<managerId>").append(escapeXml(managerId)).append("</managerId>")
				.append("<managerPwd>").append(escapeXml(managerPwd)).append(
						"</managerPwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}
}
