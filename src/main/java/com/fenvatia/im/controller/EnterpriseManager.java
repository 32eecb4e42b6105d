/*
 * Wraps the enterprise account server calls. Each public method checks its string arguments
 * locally, then calls a static EnterpriseApi method with the stored URL and passes the reply
 * through GroupManager.getResultCode. A normalised reply that contains "<data>" is parsed by the
 * private helpers, which use XMLFunctions or a pull parser, into Enterprise, EnterpriseStaff,
 * EnterpriseResult or FriendInfo objects; any other reply is read as a numeric code. Methods that
 * return objects record their outcome in the shared ErrorCode field, which callers read through
 * getErrorCode afterwards, while most int-returning methods return the code directly.
 */
package com.fenvatia.im.controller;

import android.util.Xml;

import com.fenvatia.im.controller.callrecord.Base64;
import com.fenvatia.im.model.ChatRoomManager;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.EnterpriseApi;
import com.fenvatia.im.model.Enterprise.EnterpriseResult;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.GroupManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.im.model.aipim.AipimManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EnterpriseManager {
	/**
	 * Server address handed to every EnterpriseApi call; it is set only by the constructor.
	 */
	private String URL;
	/**
	 * Outcome of the last call that assigns it: 1 is written on explicit success paths, 0 after a
	 * caught exception, and other values come from the server or from ChatRoomController and
	 * EnterpriseController constants. Calls that succeed without assigning it leave the previous
	 * value in place.
	 */
	private int ErrorCode;
	
	
	/**
	 * Package-private, so instances can only be created from inside the controller package.
	 */
	EnterpriseManager(String url) {
		URL=url;
	}

	/**
	 * 中小企业注册，企业ID必须是手机号码。
	 * @param entId 企业ID
	 * @param pwd 密码
	 * @return 结果码
	 */
	public int enterpriseReg(String entId, String pwd, String entName, String entEmail, String queryPerson, String SMSCode) {
		// The code is returned rather than stored in ErrorCode; a non-numeric normalised reply
		// makes Integer.valueOf throw, and the catch turns that into 0.
		int result;
		try {
			// Checks run in this order: empty, then the IMManager.LIMIT_CHAR character
			// (3), then the mobile format. Only input that passes all three reaches the server.
			if(StringUtil.isEmpty(entId) || StringUtil.isEmpty(pwd)) { result = ChatRoomController.PARAMETER_NULL; } else if(entId.contains(IMManager.LIMIT_CHAR)) { result = 3; } else if(!StringUtil.isMobile(entId)){ result = EnterpriseController.ENT_ID_MUST_BE_PHONE; } else {
				String returnStr = EnterpriseApi.entReg(entId, pwd, entName, entEmail, queryPerson, SMSCode, URL);
				result = Integer.valueOf(GroupManager.getResultCode(returnStr));
			}
		} catch(Exception e) { result = 0; }
		return result;
	}
	
	
	/**
	 * 手机企信通注册验证码
	 * @param phoneNum
	 * @return
	 */
	public int genrateValidateNum(String phoneNum) {
		int ret=0;
		try {
			// Unlike enterpriseReg, there is no IMManager.LIMIT_CHAR check here, only the empty
			// and mobile-format checks.
			if(StringUtil.isEmpty(phoneNum)) { ret=ChatRoomController.PARAMETER_NULL; } else if(!StringUtil.isMobile(phoneNum)) { ret=EnterpriseController.ENT_ID_MUST_BE_PHONE; } else {
				String returnStr = EnterpriseApi.genrateValidateNum(phoneNum, URL);
				// The reply is normalised with ChatRoomManager.getResultCode rather than
				// GroupManager's version used elsewhere in this class.
				ret = Integer.valueOf(ChatRoomManager.getResultCode(returnStr));
			}
		} catch(Exception e) { ret=0; }
		return ret;
	}

	/**
	 * 批量添加企业成员。
	 * @param EntID
	 * @param Password
	 * @param members
	 * @return
	 */
	public EnterpriseResult enterpriseAddList(String EntID, String Password, List<EnterpriseStaff> members) {
		EnterpriseResult entResult = null;
		try {
			// Missing credentials give PARAMETER_NULL, while a null or empty member list gives
			// PARAMETER_ERR; both return null without contacting the server.
			if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(Password)) { ErrorCode=ChatRoomController.PARAMETER_NULL; return entResult; } if(null==members||members.size()==0){ ErrorCode=ChatRoomController.PARAMETER_ERR; return entResult; }
			String returnStr = EnterpriseApi.entAddList(EntID, Password, members, URL);
			returnStr = GroupManager.getResultCode(returnStr);
			if (returnStr.contains("<data>")) {
				ErrorCode=1;
				//刷新花名册
				IMManager.getImManager().getConnection().getRoster().reload();
				entResult = getXMLEnterpriseResult(returnStr);
			} else { ErrorCode=Integer.valueOf(returnStr); }
		} catch(Exception e) { ErrorCode=0; }
		return entResult;
	}
	
	
	/** 获取用户所在的企业列表。
	 * @param useId
	 * @return
	 */
	public List<Enterprise> getEnterpriseList(String useId) {
		// Every failure path returns this empty list rather than null, so callers must read
		// ErrorCode to tell an error apart from an account with no enterprises.
		List<Enterprise> entList = new ArrayList<Enterprise>();
		try {
			if(StringUtil.isEmpty(useId)) { ErrorCode=ChatRoomController.PARAMETER_NULL; } else {
			String returnStr = EnterpriseApi.getEntList(useId, URL);
			returnStr = GroupManager.getResultCode(returnStr);
			
			if (returnStr.contains("<data>")) {
				List<Enterprise> temp = getXMLEnts(returnStr);
				// A "<data>" reply with no item entries is reported as SAX_ERROR, the same as a
				// null from getXMLEnts after a parse exception.
				if(null!=temp&&temp.size()!=0) {
					entList.addAll(temp);
				} else {
					ErrorCode=ChatRoomController.SAX_ERROR;
				}
			} else {
				ErrorCode=Integer.valueOf(returnStr);
				// The server code -1 is remapped to ENT_NO_ENT_ACCOUNT; other codes are kept as
				// returned.
				if(ErrorCode==-1){
					ErrorCode=EnterpriseController.ENT_NO_ENT_ACCOUNT;
				}
			}
			}
			
		} catch(Exception e) { ErrorCode=0; }
		return entList;
	}
	

	/**
	 * 获取企业成员列表。
	 * @param EntID
	 * @param Password
	 * @return
	 */
	public List<EnterpriseStaff> getEntMemberList(String EntID, String Password) {
		// Follows the same pattern as getEnterpriseList: an empty list on failure, with the reason
		// left in ErrorCode.
		List<EnterpriseStaff> entStaffMemberList = new ArrayList<EnterpriseStaff>();
		
		try {
			if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(Password)) { ErrorCode=ChatRoomController.PARAMETER_NULL; } else {
			String returnStr = EnterpriseApi.getEntMemberList(EntID, Password, URL);
			returnStr = GroupManager.getResultCode(returnStr);
		
			if (returnStr.contains("<data>")) {
				List<EnterpriseStaff> temp = getXMLEntMembers(returnStr);
				if(null!=temp&&temp.size()!=0) {
					entStaffMemberList.addAll(temp);
				} else {
					ErrorCode=ChatRoomController.SAX_ERROR;
				}
			}  else {
				ErrorCode=Integer.valueOf(returnStr);
			}
			}
		} catch(Exception e) { e.printStackTrace(); ErrorCode=0; }
		
		return entStaffMemberList;
	}

	/**
	 * 获取企业成员信息。
	 * @param EntID
	 * @param Password
	 * @return
	 */
	public  EnterpriseStaff getMemberInfo(String EntID, String Password) {
		EnterpriseStaff entStaff = null;
		try {
			if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(Password)) { ErrorCode=ChatRoomController.PARAMETER_NULL; } else {
			String returnStr = EnterpriseApi.getMenberInfo(EntID, Password, URL);
			returnStr = GroupManager.getResultCode(returnStr);
			
			// The credentials are forwarded to getXMLMemberInfo, but only the XML reply is read
			// there; a non-numeric subordinatenum makes the whole call fail with ErrorCode 0 and
			// null.
			if (returnStr.contains("<data>")) { entStaff = getXMLMemberInfo(EntID, Password, returnStr); } else { ErrorCode=Integer.valueOf(returnStr); }
			}
		} catch(Exception e) { ErrorCode=0; return null;}
		return entStaff;
	}

	/** 删除企业成员。
	 * @param EntID
	 * @param Password
	 * @param EntMember
	 * @return
	 */
	public int delMember(String EntID, String Password, String EntMember) {
		int result = 0;
		try {
			if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(Password) || StringUtil.isEmpty(EntMember)) { result=ChatRoomController.PARAMETER_NULL; } else {
			String returnStr = EnterpriseApi.delMember(EntID, Password, EntMember, URL);
			returnStr = GroupManager.getResultCode(returnStr);
			// The reload happens before result is assigned, so if the reload throws, the empty
			// catch leaves result at 0 even when the server replied 1.
			if(Integer.valueOf(returnStr)==1) { IMManager.getImManager().getConnection().getRoster().reload(); }
			result = Integer.valueOf(returnStr);	
			}
		} catch(Exception e) { }
		return result;
	}
	
	/**
	 * 企信通绑定验证，查询企信通绑定的爱语飞飞账号。
	 * @param EntID
	 * @param EntPWD
	 * @return
	 */
	public EnterpriseStaff bindCheck (String EntID, String EntPWD) {
		EnterpriseStaff entStaff = null;
		// The argument check sits outside the try, so it returns before any server call.
		if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(EntPWD)) { ErrorCode=ChatRoomController.PARAMETER_NULL; return entStaff; }
		try {
			String returnStr = EnterpriseApi.bindCheckBind(EntID, EntPWD, URL);
			returnStr = GroupManager.getResultCode(returnStr);
			
			if (returnStr.contains("<data>")) {
				entStaff = new EnterpriseStaff();
				// Only the aipimid and aipimpwd tags are read; any other fields in the reply are
				// ignored.
				String aipimID = XMLFunctions.getXMLValue(returnStr, "aipimid");
				entStaff.setAipimId(aipimID);

				String aipimPWD = XMLFunctions.getXMLValue(returnStr, "aipimpwd");
				entStaff.setAipimPwd(aipimPWD);

			} else {
				ErrorCode=Integer.valueOf(returnStr);
			}
		} catch(Exception e) { ErrorCode=0; }
		return entStaff;
	}

	/**
	 * 企信通绑定爱语飞飞账号，先校验爱语飞飞账号和密码，正确后再进行绑定。
	 * @param EntID
	 * @param EntPWD
	 * @param AipimID
	 * @param aipimPWD
	 * @return
	 */
	public int bindAipim(String EntID, String EntPWD, String AipimID, String aipimPWD) {
		int result;
		if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(EntPWD) || StringUtil.isEmpty(AipimID) || StringUtil.isEmpty(aipimPWD)) { result=ChatRoomController.PARAMETER_NULL; } else {
		try {
			 // The account credentials are verified first; any aipimLogin result other than 1 is
			 // returned unchanged and the bind request is never sent.
			 result = AipimManager.getInstance().aipimLogin(AipimID, aipimPWD);
			if(result == 1) {
				String returnStr = EnterpriseApi.bindBindAipim(EntID, EntPWD, AipimID, aipimPWD, URL);
				result = Integer.valueOf(GroupManager.getResultCode(returnStr));
			}
		} catch(Exception e) { result=0; }
		}
		return result;
	}

	/**
	 * 企信通登录验证，查询爱语飞飞账号对应的企信通账号和密码。
	 * @param AipimID
	 * @param aipimPWD
	 * @return
	 */
	public EnterpriseStaff bindAipimLogin(String AipimID, String aipimPWD) {
		EnterpriseStaff en = null;

		// Returns null with PARAMETER_NULL before the try, mirroring bindCheck.
		if(StringUtil.isEmpty(AipimID) || StringUtil.isEmpty(aipimPWD)) { ErrorCode=ChatRoomController.PARAMETER_NULL; return en; }

		try {
			String returnStr = EnterpriseApi.bindAipimLogin(AipimID, aipimPWD, URL);
			returnStr = GroupManager.getResultCode(returnStr);
			
			if (returnStr.contains("<data>")) {
				en = new EnterpriseStaff();
				String entID = XMLFunctions.getXMLValue(returnStr, "entid");
				en.setEntId(entID);

				String entPWD = XMLFunctions.getXMLValue(returnStr, "entpwd");
				en.setPassWord(entPWD);
			} else {
				ErrorCode=Integer.valueOf(returnStr);
			}

		} catch(Exception e) { ErrorCode=0; }
		
		return en;
	}
	

	/**
	 * 批量查询爱语飞飞账号对应的企信通成员。
	 * @param entCC
	 * @param entPWD
	 * @param phoneNumList
	 * @return
	 */
	public List<FriendInfo> getEntCCByAipim (String entCC, String entPWD, List<String> phoneNumList) {
		List<FriendInfo> entMembers = new ArrayList<FriendInfo>();

		// A null or empty id list gives PARAMETER_NULL here, whereas enterpriseAddList uses
		// PARAMETER_ERR for an empty list.
		if(StringUtil.isEmpty(entCC) || StringUtil.isEmpty(entPWD) || null == phoneNumList || phoneNumList.size() == 0) { ErrorCode=ChatRoomController.PARAMETER_NULL; } else {

		try {
			// The ids are joined with a trailing comma, for example ["a","b"] becomes "a,b,".
			StringBuffer aipimIds = new StringBuffer();
			for (String aipimId : phoneNumList) {
				aipimIds.append(aipimId).append(",");
			}
			String returnStr = EnterpriseApi.getEntCCByAipim(entCC, entPWD, aipimIds.toString(), URL);
			returnStr = GroupManager.getResultCode(returnStr);

			
			if (returnStr.contains("<data>")) {
				// The domain suffix is taken from the connected user id, from '@' inclusive up to
				// '/' exclusive: "u@host/res" gives "@host". With no '@', the whole user string is
				// kept; with '@' but no '/', substring throws and ErrorCode becomes 0.
				String domain=IMManager.getImManager().getConnection().getUser();
				if(domain.contains("@")) {
					domain=domain.substring(domain.indexOf("@"), domain.indexOf("/"));
				}
				String[] items = XMLFunctions.getXMLValues(returnStr, "item");//获取结果
				for (String item : items) {
					FriendInfo fi = new FriendInfo();
					String userId = XMLFunctions.getXMLValue(item, "aipimid");
					fi.setAipimAccount(userId);
					String user=XMLFunctions.getXMLValue(item, "entid");
					// The literal text "null" marks an item without an enterprise id; that
					// FriendInfo is still added, with its account and name but no user.
					if(!user.equals("null")) {
					    user+=domain;
					    fi.setUser(user);
					}
					fi.setName(XMLFunctions.getXMLValue(item, "name"));
					entMembers.add(fi);
				}
			} else {
				ErrorCode=Integer.valueOf(returnStr);
			}

		} catch(Exception e) { ErrorCode=0; }
		}
		
		return entMembers;
	}
	
	/**
	 * 解除绑定
	 * @param EntID
	 * @param EntPWD
	 * @return
	 */
	public boolean removeBind(String EntID, String EntPWD) {
		// ErrorCode is not touched, and there is no try, so exceptions from the API call
		// propagate. Only a normalised reply of exactly "1" yields true.
		boolean ret=false;
		if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(EntPWD)) { return ret; }
		String returnstr=EnterpriseApi.removeBind(EntID, EntPWD, URL);
		if(StringUtil.isEmpty(returnstr)) {return ret; } else {
			returnstr=GroupManager.getResultCode(returnstr);
			if(returnstr.equals(String.valueOf(1))) { ret=true; }
		}
		return ret;
	}
	
	/**
	 * 同步客户端设置密码
	 * @param entId 当前登录的企信通ID
	 * @param entPwd 登录用户的密码
	 * @param aipimId 要设置密码的爱语飞飞ID
	 * @param aipimPwd 要设置的密码
	 * @return 服务器返回的密码经Base64解码后的字符串
	 */
	public String syncPassword(String entId,String entPwd,String aipimId,String aipimPwd) {
		String resultNickName = null;
		// Missing arguments return an empty string, while a reply without "<data>" returns null
		// with the code in ErrorCode. There is no try, so a non-numeric code throws to the caller.
		if(StringUtil.isEmpty(entId) || StringUtil.isEmpty(entPwd) ||StringUtil.isEmpty(aipimId) || StringUtil.isEmpty(aipimPwd)) { ErrorCode=ChatRoomController.PARAMETER_NULL;  return "";}
		String returnStr=EnterpriseApi.syncPassword(entId, entPwd, aipimId, aipimPwd, URL);
		returnStr = GroupManager.getResultCode(returnStr);
		if (returnStr.contains("<data>")) {
			// The pass tag is Base64-decoded; both getBytes and new String use the platform
			// default charset.
			resultNickName = new String(Base64.decode(XMLFunctions.getXMLValue(returnStr, "pass").getBytes()));
		} else {
			ErrorCode=Integer.valueOf(returnStr);
		}
		return resultNickName;
	}
	
	/**
	 * There is no try here, so a non-numeric result code from Integer.valueOf propagates to the
	 * caller.
	 */
	public EnterpriseStaff getAipimInfoByENTCC(String entID, String entcc, String searchString) {
		EnterpriseStaff mEnterpriseStaff = null;
		if(StringUtil.isEmpty(entID) || StringUtil.isEmpty(entcc) || StringUtil.isEmpty(searchString)) { ErrorCode=ChatRoomController.PARAMETER_NULL;  return mEnterpriseStaff;}
		String resultStr = EnterpriseApi.getAipimInfoByENTCC(entID, entcc, searchString, URL);
		String resultCode = GroupManager.getResultCode(resultStr);
		if(resultCode.contains("<data>")) { mEnterpriseStaff = getXMLEnterpriseStaff(resultCode);} else { ErrorCode= Integer.valueOf(resultCode);}
		return mEnterpriseStaff;
	}
	
	public List<Enterprise> entFindPWD(String entId) {
		List<Enterprise> ents = new ArrayList<Enterprise>();
		if(StringUtil.isEmpty(entId)) { ErrorCode=ChatRoomController.PARAMETER_NULL;  return ents;}
		
		try {
			String resultStr = EnterpriseApi.entFindPWD(entId, URL);
			String code = GroupManager.getResultCode(resultStr);
			// The enterprise list is returned, but ErrorCode reflects the emailResult tag: "OK"
			// gives 1 and any other value gives 0.
			if(code.contains("<data>")) { ents = getXMLEnts(code);
				String emailResult=XMLFunctions.getXMLValue(code, "emailResult");
				if(emailResult.equals("OK")) { ErrorCode=1; } else { ErrorCode=0; }
			} else {
				ErrorCode= Integer.valueOf(code);
				// For code -22, items are parsed from the raw resultStr instead of the normalised
				// code string, so a list can come back alongside an error code.
				if(ErrorCode==-22) {
					ents=getXMLEnts(resultStr);
				}
			}
		} catch(Exception e) { e.printStackTrace(); ErrorCode=0; }
		return ents;
	}

	public int entResetPWD(String EntID, String EntPWD, String userId) {
		// The same value is both stored in ErrorCode and returned, on every path.
		if(StringUtil.isEmpty(EntID) || StringUtil.isEmpty(EntPWD) || StringUtil.isEmpty(userId)) { ErrorCode=ChatRoomController.PARAMETER_NULL; return ErrorCode;}
		try {
			String resultStr = EnterpriseApi.entResetPWD(EntID, EntPWD, userId, URL);
			String resultCode = GroupManager.getResultCode(resultStr);
			// Any "<data>" reply counts as success; its content is not read.
			if(resultCode.contains("<data>")) { ErrorCode=1;} else { ErrorCode=Integer.valueOf(resultCode); }
		} catch(Exception e) { ErrorCode=0; e.printStackTrace(); }
		return ErrorCode;
	}
	
	/**
	 * description:将xml转成企业列表实体
	 * @return 企业列表信息
	 */
	private List<Enterprise> getXMLEnts(String returnStr) {
		List<Enterprise> mXMLEnterpriseList;
		try {
			mXMLEnterpriseList = new ArrayList<Enterprise>();
			// Each item element becomes one Enterprise, built from its entid, entname and email
			// tags, in reply order.
			String[] items = XMLFunctions.getXMLValues(returnStr, "item");
			for (String item : items) {
				Enterprise ent = new Enterprise();
				//企业ID
				String entID = XMLFunctions.getXMLValue(item, "entid");
				ent.setEntId(entID);
				//企业名称
				String entName = XMLFunctions.getXMLValue(item, "entname");
				ent.setEntName(entName);
				//企业邮箱
				String email = XMLFunctions.getXMLValue(item,"email");
				ent.setEmail(email);
				
				mXMLEnterpriseList.add(ent);
			}
		} catch (Exception e) { mXMLEnterpriseList = null; }
		return mXMLEnterpriseList;
	}
	
	/**
	 * description:将xml转成企业成员列表实体
	 * @return 企业成员列表
	 */
	private List<EnterpriseStaff> getXMLEntMembers(String returnStr) {
		List<EnterpriseStaff> mEnterpriseStaffList;
		try {
			mEnterpriseStaffList = new ArrayList<EnterpriseStaff>();

			// One EnterpriseStaff is made per item element, with only the name and username fields
			// filled.
			String[] items = XMLFunctions.getXMLValues(returnStr, "item");
			for (String item : items) {
				EnterpriseStaff entStaff = new EnterpriseStaff();

				//企业成员nick
				String nickName = XMLFunctions.getXMLValue(item, "name");
				entStaff.setNickName(nickName);
				//企业ID
				String userID = XMLFunctions.getXMLValue(item, "username");
				entStaff.setUserId(userID);

				mEnterpriseStaffList.add(entStaff);
			}
		} catch (Exception e) { mEnterpriseStaffList = null; }

		return mEnterpriseStaffList;
	}

	/**
	 * description:将xml转成企业成员属性
	 * @return 企业成员属性
	 */
	private EnterpriseStaff getXMLMemberInfo(String EntID, String Password, String returnStr) {
		EnterpriseStaff en = new EnterpriseStaff();

		//邮箱
		en.setEMail(XMLFunctions.getXMLValue(returnStr, "email"));
		//企业成员nick
		en.setNickName(XMLFunctions.getXMLValue(returnStr, "name"));
		//爱语飞飞号码
		en.setAipimId(XMLFunctions.getXMLValue(returnStr, "aipimid"));
		en.setAipimPwd(XMLFunctions.getXMLValue(returnStr, "aipimpwd"));
		// Integer.valueOf throws if subordinatenum is missing or non-numeric, and getMemberInfo's
		// catch then sets ErrorCode to 0.
		en.setSubordinatenum(Integer.valueOf(XMLFunctions.getXMLValue(returnStr, "subordinatenum")));
		return en;
	}

	/**
	 * description:将xml转成企业结果
	 * @return 企业结果
	 */
	private EnterpriseResult getXMLEnterpriseResult(String returnStr) {
		EnterpriseResult er = new EnterpriseResult();
		//成功的数量
		er.setSuccesscount(Integer.valueOf(XMLFunctions.getXMLValue(returnStr, "successcount")));
		//失败的企信通号
		er.setErrorids(XMLFunctions.getXMLValue(returnStr, "errorids"));
		//重复IDs
		er.setSameids(XMLFunctions.getXMLValue(returnStr, "sameids"));
		
		String sameIds = er.getSameids();
		String errorIds = er.getErrorids(); 
		
		// The counts come from comma-separated ids: "a,b" gives 2, an empty value gives 0, and
		// because String.split drops trailing empty strings, "a,b," also gives 2.
		er.setErrorcount(StringUtil.isEmpty(errorIds)?0:errorIds.split(",").length);
		er.setSamecount(StringUtil.isEmpty(sameIds)?0:sameIds.split(",").length);
		return er;
	}
	
	/**
	 * description:将xml转成企业成员信息
	 * @return 企业成员信息
	 */
	private EnterpriseStaff getXMLEnterpriseStaff(String returnStr) {
		EnterpriseStaff mEnterpriseStaff = new EnterpriseStaff();
		mEnterpriseStaff.setAipimId(XMLFunctions.getXMLValue(returnStr, "aipimid"));
		mEnterpriseStaff.setEMail(XMLFunctions.getXMLValue(returnStr, "email"));
		mEnterpriseStaff.setDepartment(XMLFunctions.getXMLValue(returnStr, "department"));
		mEnterpriseStaff.setPosition(XMLFunctions.getXMLValue(returnStr, "position"));
		mEnterpriseStaff.setParentname(XMLFunctions.getXMLValue(returnStr, "parentname"));
		mEnterpriseStaff.setParentAipimId(XMLFunctions.getXMLValue(returnStr, "parentaipim"));
		// Only the exact text "true" in isccontant sets the flag; any other value, including a
		// different case, gives false.
		mEnterpriseStaff.setIsCommon(XMLFunctions.getXMLValue(returnStr, "isccontant").equals("true")?true:false);
		// The text of the item element is handed to paserParentEnterpriseStaff, which collects its
		// aipim entries into the parent account list.
		mEnterpriseStaff.setmParentAipimIdList(paserParentEnterpriseStaff(XMLFunctions.getXMLValue(returnStr, "item")));
		return mEnterpriseStaff;
	}
	 
	/**
	 * description:解析企业信息中的上级爱语飞飞账号列表
	 * @return 爱语飞飞账号list
	 */
	private List<String> paserParentEnterpriseStaff(String returnStr) {
		List<String> result = new ArrayList<String>();
		// Uses Android's pull parser, reading the fragment as a UTF-8 byte stream.
		XmlPullParser parser = Xml.newPullParser();
		try {  
			InputStream is = new ByteArrayInputStream(returnStr.getBytes("UTF-8")); 
		    parser.setInput(is, "UTF-8");  
		    int eventType = parser.getEventType();
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	switch (eventType) {
		    		case XmlPullParser.START_TAG:  
		    			String name = parser.getName();
		    			if("aipim".equals(name)) {
		    				// nextText consumes the element's text and leaves the parser on its
		    				// end tag, so the following next call moves past it. Every aipim
		    				// element at any depth is collected, in document order.
		    				result.add(parser.nextText());
		    			}
		    			break;
		    		case XmlPullParser.END_TAG:
		    			break;
		    		}
		    		eventType = parser.next();
		    	}			
			} catch(Exception e) { }
		return result;
	}
	
	/**
	 * description:得到错误码
	 * @return 错误码
	 */
	public int getErrorCode() { return ErrorCode; }
	
	/**
	 * description:设置错误码
	 * @param errcode 错误码
	 */
	public void setErrorCode(int errcode) { ErrorCode = errcode; }
}
