/*
 * Lazily created singleton facade over EnterpriseManager for enterprise sign-up, verification
 * codes, staff lists, binding with an aipim account and password reset. The base URL is built from
 * the IMManager host and tomcat_port when the instance is first created. Most methods delegate
 * directly. getMemberInfo, bindCheck and bindAipimLogin fill in the returned staff record and
 * derive its userId from the part of the enterprise id before "#". entResetPWD checks its input
 * locally and, on a rejected argument, stores the code so that getErrorCode reports it.
 */
package com.fenvatia.im.controller;

import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.EnterpriseResult;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;

import java.util.List;

public class EnterpriseController {
	public static final int ENT_NO_PERMISSIONS = -23;
	public static final int ENT_MANAGER_NO_EXIST = -20;
	public static final int ENT_NO_ENT_ACCOUNT = 1002;
	public static final int ENT_MORE_ACCOUNT = -22;
	public static final int ENT_ACCOUNT_ERR = -21;
	public static final int ENT_SEND_EMAIL_FAIL = -24;
	public static final int ENT_EMAIL_NULL = -19;
	/**
	 * Enterprise ids combine a user part and an enterprise part around "#", e.g. "u1#e7".
	 */
	public static int ENT_ID_MUST_BE_PHONE = 1001;
	public static String ENT_ID_BREAK_FLAG = "#";

	String URL;
	EnterpriseManager entManager;
	/** IMManager.setHost drops it, so that the next one takes the new server */
	static EnterpriseController instance = null;
	
	/**
	 * Built on first call, so its URL reflects the host known to IMManager at that moment.
	 */
	public static EnterpriseController getInstance(){
		if(instance == null){
			instance = new EnterpriseController();
		}
		return instance;
	}

	private EnterpriseController() {
		String host = IMManager.getImManager().getHost();
		this.URL = "http://" + host + ":" + IMManager.tomcat_port + "";
		this.entManager = new EnterpriseManager(URL);
	}

	/**
	 * 企业管理员注册
	 * 
	 * @param entname
	 * @param entpwd
	 * @param entRealName
	 * @param entEmail
	 * @param entPhone
	 * @param verNum
	 * @return
	 */
	public int enterpriseReg(String entname, String entpwd, String entRealName,
			String entEmail, String entPhone, String verNum) {
		return entManager.enterpriseReg(entname, entpwd, entRealName, entEmail,
				entPhone, verNum);
	}

	/**
	 * 获取验证码
	 * 
	 * @param entPhone
	 * @return
	 */
	public int genrateValidateNum(String entPhone) {
		return entManager.genrateValidateNum(entPhone);
	}

	/**
	 * 添加企业用户名
	 * 
	 * @param entname
	 * @param entpwd
	 * @param entmemberlist
	 * @return
	 */
	public EnterpriseResult enterpriseAddList(String entname, String entpwd,
			List<EnterpriseStaff> entmemberlist) {
		return entManager.enterpriseAddList(entname, entpwd, entmemberlist);
	}

	/**
	 * 获取企业用户
	 * 
	 * @param userid
	 * @return
	 */
	public List<Enterprise> getEnterpriseList(String userid) {
		return entManager.getEnterpriseList(userid);
	}

	/**
	 * 获取企业成员列表
	 * 
	 * @param entname
	 * @param entpwd
	 * @return
	 */
	public List<EnterpriseStaff> getEntMemberList(String entname, String entpwd) {
		return entManager.getEntMemberList(entname, entpwd);
	}

	/**
	 * 获取企业成员信息
	 * 
	 * @param entid
	 * @param pwd
	 * @return
	 */
	public EnterpriseStaff getMemberInfo(String entid, String pwd) {
		// On success, stores the credentials used on the returned record and sets userId to the
		// part before the first "#", e.g. "u1#e7" gives "u1". Without "#", userId keeps whatever
		// the manager set. A null result is returned as is.
		EnterpriseStaff entsStaff = entManager.getMemberInfo(entid,
				pwd);
		if (entsStaff != null) {
			entsStaff.setEntId(entid);
			entsStaff.setPassWord(pwd);
			if (entid.contains(ENT_ID_BREAK_FLAG)) {
				entsStaff.setUserId(entid.substring(0,
						entid.indexOf(ENT_ID_BREAK_FLAG)));
			}
		}
		return entsStaff;
	}

	/**
	 * 删除企业成员
	 * 
	 * @param entname
	 * @param entpwd
	 * @param entmemberid
	 * @return
	 */
	public int delMember(String entname, String entpwd, String entmemberid) {
		return entManager.delMember(entname, entpwd, entmemberid);
	}

	/**
	 * 绑定检查
	 * 
	 * @param entname
	 * @param entpwd
	 * @return
	 */
	public EnterpriseStaff bindCheck(String entname, String entpwd) {
		// Same post-processing as getMemberInfo, here applied to the name and password that were
		// checked.
		EnterpriseStaff entsStaff = entManager.bindCheck(entname, entpwd);
		if (entsStaff != null) {
			entsStaff.setEntId(entname);
			entsStaff.setPassWord(entpwd);
			if (entname.contains(ENT_ID_BREAK_FLAG)) {
				entsStaff.setUserId(entname.substring(0,
						entname.indexOf(ENT_ID_BREAK_FLAG)));
			}
		}
		return entsStaff;
	}

	public int bindAipim(String entname, String entpwd, String aipimname,
			String aipimpwd) {
		return entManager.bindAipim(entname, entpwd, aipimname, aipimpwd);
	}

	public EnterpriseStaff bindAipimLogin(String aipimname, String aipimpwd) {
		// Here the enterprise id comes from the returned record rather than the arguments, so a
		// non-null result must carry one; the userId split rule matches getMemberInfo.
		EnterpriseStaff entsStaff = entManager
				.bindAipimLogin(aipimname, aipimpwd);
		if (entsStaff != null) {
			if (entsStaff.getEntId().contains(ENT_ID_BREAK_FLAG)) {
				entsStaff.setUserId(entsStaff.getEntId().substring(0,
						entsStaff.getEntId().indexOf(ENT_ID_BREAK_FLAG)));
			}
		}
		return entsStaff;
	}

	/**
	 * 获取企业CC列表
	 * 
	 * @param entCC
	 * @param pwd
	 * @param aipimList
	 * @return
	 */
	public List<FriendInfo> getEntCCByAipim(String entCC, String pwd,
			List<String> aipimList) {
		return entManager.getEntCCByAipim(entCC, pwd, aipimList);
	}

	/**
	 * 取消绑定
	 * 
	 * @param entCC
	 * @param pwd
	 * @return
	 */
	public boolean removeBind(String entCC, String pwd) {
		return entManager.removeBind(entCC, pwd);
	}

	/**
	 * 同步密码
	 * @param entid
	 * @param entpwd
	 * @param aipimid
	 * @param aipimpwd
	 * @return
	 */
	public String syncPassWord(String entid, String entpwd,
			String aipimid, String aipimpwd) {
		return entManager.syncPassword(entid, entpwd, aipimid, aipimpwd);
	}

	public EnterpriseStaff getAipimInfoByENTCC(String entid, String entpwd,
			String ccid) {
		return entManager.getAipimInfoByENTCC(entid, entpwd, ccid);
	}

	public List<Enterprise> entFindPWD(String userid) {
		return entManager.entFindPWD(userid);
	}

	/**
	 * managerId must contain "#", otherwise the result is PARAMETER_ERR (-2); an empty userid
	 * gives PARAMETER_NULL (-1106). A userid without "#" takes the manager's enterprise part, e.g.
	 * manager "m#e7" and user "u1" give "u1#e7". With manager "m#", split returns one part and
	 * userid stays unchanged.
	 */
	public int entResetPWD(String managerId, String managerPwd, String userid) {
		int iRet ;
		if (managerId.contains("#")) {
			if (StringUtil.isEmpty(userid)) {
				iRet = ChatRoomController.PARAMETER_NULL;
				entManager.setErrorCode(iRet);
			} else {
				if(!userid.contains("#")){
					String[] parts=managerId.split("#");
					if(parts.length>1){
						userid=userid +"#"+parts[1];
					}
				}
				iRet = entManager.entResetPWD(managerId, managerPwd, userid);
			}

		} else {
			iRet = ChatRoomController.PARAMETER_ERR;
			entManager.setErrorCode(iRet);
		}
		return iRet;
	}

	/**
	 * 获取错误码
	 * 
	 * @return
	 */
	public int getErrorCode() {
		// Returns either a code set by entResetPWD or the one EnterpriseManager recorded on its
		// last call.
		return entManager.getErrorCode();
	}
}
