/*
 * Client for a server's customer address book. Each network operation passes an action name to
 * getVerify, adds the login id and password from getLoginInfo, turns the map into an XML request
 * with getPostXml and posts it to URL; most then test the reply for <status>OK</status>. List
 * replies are parsed with XmlPullParser by getXmlList, getUnderlingXmlList and getAiPimAccount,
 * and single values are read with XMLFunctions. Customer records are written by getMoaXml,
 * getMyCardMoaXml and updateMyCardMoaXml, which append to a builder that already holds the request
 * header; when an image goes along, image2byte and getSendByte splice its raw bytes in before the
 * closing tag. Most calls record their outcome in the shared errorCode field, read back through
 * getErrorCode on the one instance handed out by getInstance.
 */
package com.fenvatia.imdemo.controller.consumer;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.fenvatia.aipim.m.other.Base64;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.HttpRequester;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.consumer.model.ConsumerGroup;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.StreamUtils;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 客户通讯录接口
 */
public class ConsumerController extends Controller {
	/**
	 * The single shared instance, created lazily by getInstance; all callers share it and so also
	 * share errorCode.
	 */
	public static ConsumerController instance;
	/**
	 * Static context that is replaced on every getInstance call, so it always holds the context
	 * from the most recent caller.
	 */
	private static Context mContext;
	public static final String SORT_KEY = "sort_key";
	/**
	 * Action names passed to getVerify, one per server operation; the server tells the request
	 * types apart by this value.
	 */
	public static final String ACTION_WORKLIST="contacts.employeeList";
	public static final String ACTION_SUBCUSTIST="contacts.subCustList";
	public static final String ACTION_SUBEMPLOYEELIST="contacts.subEmployeeList";
	public static final String ACTION_CUSTLIST="customer.customerList";
	public static final String ACTION_DELETE="customer.delCustomer";
	public static final String ACTION_ADD="customer.addCustomer";
	public static final String ACTION_UPDATE="customer.updCustomer";
	public static final String ACTION_VAGUE_SEARCH="customer.getUserByCustomer";
	public static final String ACTION_GROUP_ADD = "customer.addGroup";
	public static final String ACTION_GROUP_UDP = "customer.updGroup";
	public static final String ACTION_GROUP_DEL = "customer.delGroup";
	public static final String ACTION_GROUP_LIST = "customer.groupList";
	
	/**
	 * 错误信息
	 */
	private int errorCode;
	/**
	 * Private so instances come only from getInstance.
	 */
	private ConsumerController() {
	}
	/**
	 * Creates the instance on first use and then returns the same object every time. The context
	 * argument is stored on every call, not just the first.
	 */
	public static ConsumerController getInstance(Context context) {
		if (instance == null) {
			instance = new ConsumerController();
		}
		mContext = context;
		return instance;
	}
	
	/**
	 * 获取客户列表
	 * 
	 * @param startnum
	 * @param pageSize
	 * @param cb
	 * @param isMyCard
	 * @return
	 */
	public List<MoaContact> getCustList(int startnum, int pageSize,HttpUtils.TimeOutCallBack cb, String isMyCard) {
		// Starts as an empty list, so any failure path returns an empty list rather than null;
		// callers must use getErrorCode to tell "no customers" from "request failed".
		List<MoaContact> contList = new ArrayList<MoaContact>();
		Map<String, String> verifyMap = getVerify(ACTION_CUSTLIST);
		String[] userLogin = getLoginInfo();
		verifyMap.put("loginid", userLogin[0]);
		verifyMap.put("password", userLogin[1]);
		// 是否取出我的名片
		verifyMap.put("isMySelf", isMyCard);
		// Paging fields are optional: startnum is sent only when it is 0 or more, and pagesize
		// only when it is positive. For example, (0, 20) sends both, while (-1, 0) sends neither
		// and leaves paging to the server.
		if (startnum >= 0) {
			verifyMap.put("startnum", String.valueOf(startnum));
		}
		if (pageSize > 0) {
			verifyMap.put("pagesize", String.valueOf(pageSize));
		}
		
		String xmlStr = getPostXml(verifyMap);
		FenvatiaLog.d(ACTION_CUSTLIST);
		try {
			long start = System.currentTimeMillis();
			// Posts the request bytes with a 30000 ms timeout; cb is handed to HttpUtils so the
			// caller can be told about a timeout.
			String result = HttpUtils.sendRequst(URL, xmlStr.getBytes(), "POST", 30000, cb);
			long end = System.currentTimeMillis();
			FenvatiaLog.d(result);
			if (!StringUtil.isEmpty(result)) {
				// Only a reply containing the exact text <status>OK</status> is parsed; anything
				// else is treated as a server error.
				if (result.contains("<status>OK</status>")) {
					// The reply string is re-encoded as UTF-8 because getXmlList sets that
					// encoding on its parser.
					InputStream instr = new ByteArrayInputStream(result.getBytes("UTF-8"));
					contList = getXmlList(instr);
					errorCode = 1;
				} else {
					// On a non-OK reply the status element's text becomes errorCode. A status that
					// is not a number makes Integer.valueOf throw, which the catch below turns
					// into errorCode 0.
					String errCodeTmp = XMLFunctions.getXMLValue(result, "status");
					if (!StringUtil.isEmpty(errCodeTmp)) {
						errorCode = Integer.valueOf(errCodeTmp);
					}
				}
			} else {
				// -1107 marks an empty or null reply, as opposed to 0 for an exception or 1 for
				// success.
				errorCode = -1107;
			}
		} catch (Exception e) {
			errorCode = 0;
			e.printStackTrace();
		}
		return contList;
	}
	/**
	 * 获得模糊查询返回的结果的电话号码和电子邮箱地址账号
	 * 
	 * @param QueryName
	 * @param cb
	 * @return
	 */
	public List<String> getVagueResult(String QueryName,HttpUtils.TimeOutCallBack cb) {
			// Stays null unless an OK reply arrives, so null means either failure or a non-OK
			// reply. This method changes errorCode only when an exception is caught.
			List<String> list = null;
			Map<String, String> verifyMap = getVerify(ACTION_VAGUE_SEARCH);
			String[] userLogin = getLoginInfo();
			verifyMap.put("loginid", userLogin[0]);
			verifyMap.put("password", userLogin[1]);
			// queryName carries the partial text typed by the user; the server does the matching.
			verifyMap.put("queryName", QueryName);
			String xmlStr = getPostXml(verifyMap);
			try {
				long start = System.currentTimeMillis();
				String result = HttpUtils.sendRequst(URL, xmlStr.getBytes(), "POST", 30000,cb);
				long end = System.currentTimeMillis();
				if (!StringUtil.isEmpty(result)) {
					if (result.contains("<status>OK</status>")) { 
						InputStream instr = new ByteArrayInputStream(result
								.getBytes("UTF-8"));
						// Returns the text of every username element in the reply.
						list = getAiPimAccount(instr);
					}
				} 
			} catch (Exception e) {
				errorCode = 0;
				e.printStackTrace();
			}
			return list;
	}
	
	/**
	 * 获取组织下的名片
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public List<MoaContact> getWorkList(int start, int end) {
		// moaContacts holds the parsed list, and contList is what is returned; it stays null
		// unless the reply text is non-empty.
		List<MoaContact> moaContacts = null;
		List<MoaContact> contList = null;
		Map<String, String> verifyMap = getVerify(ACTION_WORKLIST);
		String[] userLogin = getLoginInfo();
		verifyMap.put("loginid", userLogin[0]);
		verifyMap.put("password", userLogin[1]);
		// lastkey and maxsize are sent straight from start and end, so callers page by passing the
		// key to resume from and a page size.
		verifyMap.put("lastkey", String.valueOf(start));
		verifyMap.put("maxsize", String.valueOf(end));
		
		String xmlStr = getPostXml(verifyMap);
		
		try {
			// Uses HttpRequester rather than HttpUtils, so no timeout callback is involved. This
			// method neither checks for OK nor sets errorCode.
			String result = HttpRequester.sendXml(
					URL, xmlStr);
			InputStream instr = new ByteArrayInputStream(result
					.getBytes("UTF-8"));
			// Parsing runs before the emptiness check; the check below then decides whether the
			// parsed list is returned.
			moaContacts = getXmlList(instr);
			if (!StringUtil.isEmpty(result)) {
				contList = moaContacts;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contList;
	}
	
	/**
	 * 获取下属员工
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public List<Underling> getSubEmployeeList(int start, int end) {
		// Returns null on an empty reply or any exception, and otherwise the parsed list, which
		// may be empty.
		List<Underling> contList = new ArrayList<Underling>();
		Map<String, String> verifyMap = getVerify(ACTION_SUBEMPLOYEELIST);
		String[] userLogin = getLoginInfo();
		verifyMap.put("loginid", userLogin[0]);
		verifyMap.put("password", userLogin[1]);
		verifyMap.put("lastkey", String.valueOf(start));
		verifyMap.put("maxsize", String.valueOf(end));

		String xmlStr = getPostXml(verifyMap);
		try {
			String result = HttpRequester.sendXml(URL, xmlStr);
			InputStream instr = new ByteArrayInputStream(result
					.getBytes("UTF-8"));
			// The reply stream goes to StreamUtils.cloneInputStream with a count of 2, and the
			// element at index 1 of the returned list is the stream that gets parsed.
			List<?> listInstr = StreamUtils
					.cloneInputStream(instr, 2);
			contList = getUnderlingXmlList((InputStream) listInstr.get(1));
			// An empty reply overrides whatever was parsed and yields null.
			if (StringUtil.isEmpty(result)) {
				contList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			contList = null;
		}
		return contList;
	}
	
	/**
	 * 获取对应组的下属客户
	 * 
	 * @param subuserid
	 * @param lastkey
	 * @param maxsize
	 * @return
	 */
	public List<MoaContact> getSubCustList(String subuserid, int lastkey,
			int maxsize,HttpUtils.TimeOutCallBack cb) {
		// Like getSubEmployeeList, an empty reply or an exception yields null. A non-empty reply
		// is parsed whatever its status, and errorCode is not touched.
		List<MoaContact> contList = new ArrayList<MoaContact>();
		Map<String, String> verifyMap = getVerify(ACTION_SUBCUSTIST);
		String[] userLogin = getLoginInfo();
		verifyMap.put("loginid", userLogin[0]);
		verifyMap.put("password", userLogin[1]);
		// subuserid picks whose customers are listed, and lastkey and maxsize page through them.
		verifyMap.put("subuserid", subuserid);
		verifyMap.put("lastkey", String.valueOf(lastkey));
		verifyMap.put("maxsize", String.valueOf(maxsize));
		
		String xmlStr = getPostXml(verifyMap);
		FenvatiaLog.d(ACTION_SUBCUSTIST);
		try {
			String result = HttpUtils.sendRequst(URL, xmlStr.getBytes(), "POST", 30000, cb);
			FenvatiaLog.d(result);
			// A null result throws here and is caught below, which also yields null.
			InputStream instr = new ByteArrayInputStream(result.getBytes("UTF-8"));
			contList=getXmlList(instr);
			if (StringUtil.isEmpty(result)) {
				contList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			contList = null;
		}
		return contList;
	}
	
	/**
	 * 解析下属员工列表
	 * 
	 * @param instr
	 * @return
	 */
	public List<Underling> getUnderlingXmlList(InputStream instr) {
		// Created at START_DOCUMENT, so a parse that gets past setInput returns a list, possibly
		// empty, and null appears only if setup throws.
		List<Underling> mUnderlings = null;
		XmlPullParser parser = Xml.newPullParser();
		Underling mUnderling = null;
		try {
			parser.setInput(instr, "UTF-8");
			int eventType = parser.getEventType();
			// Runs one pass over the pull events: an item start tag begins a new Underling, userid
			// and name fill it, and the item end tag appends it to the list.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mUnderlings = new ArrayList<Underling>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("item".equals(name)) {
						mUnderling = new Underling();
					} else if ("userid".equals(name)) {
						// A userid or name outside any item finds mUnderling null and throws; the
						// empty catch then ends parsing and returns the items collected so far.
						mUnderling.setId(parser.nextText());
					} else if ("name".equals(name)) {
						mUnderling.setName(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(parser.getName())) {
						mUnderlings.add(mUnderling);
						// Cleared after each item so fields cannot leak into the next record.
						mUnderling = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		}
		return mUnderlings;
	}
	
	/**
	 * xml文件获得模糊电子邮箱地址账号和电话号码
	 * 
	 * @param instr
	 * @return
	 */
	public List<String> getAiPimAccount(InputStream instr) {
		// Collects the text of every username element in document order, wherever it is nested.
		List<String> accountList = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(instr, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					accountList = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("username".equals(name)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the following next() moves past this username.
						accountList.add(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Returns as soon as the root element closes, so any content after it is never
					// read.
					if ("root".equals(parser.getName())) { // 处理结束标签
						return accountList;
					}
					break;
				}
				eventType =  parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accountList;
	}
	/**
	 * 解析xml列表
	 * 
	 * @param instr
	 * @return
	 */
	public List<MoaContact> getXmlList(InputStream instr) {
		// Pull parser that builds one MoaContact per contact element. Multi-valued fields such as
		// mobile or email are read with one list variable per field: the field's start tag creates
		// the list, each nested v element adds one value, and the field's end tag hands the list
		// to the contact and sets the variable back to null.
		List<MoaContact> contList = null;
		XmlPullParser parser = Xml.newPullParser();
		MoaContact moaContact = null;
		List<String> mobileList = null;
		List<String> telList = null;
		List<String> emailList = null;
		List<String> companyList = null;
		List<String> webList = null;
		List<String> companyAddressList = null;
		List<String> busiTelList = null;
		List<String> homeTelList = null;
		List<String> homeAddressList = null;
		List<String> postCodeList = null;
		// Label names and label ids are built as text per contact: both builders are created at
		// each contact start tag and dropped at its end tag.
		StringBuilder labelBuilder = null;
		StringBuilder LabeIdBuilder = null;
		try {
			parser.setInput(instr, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					contList = new ArrayList<MoaContact>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// A new contact start tag resets the current record and both label builders.
					if ("contact".equals(name)) {
						moaContact = new MoaContact();
						labelBuilder = new StringBuilder();
						LabeIdBuilder = new StringBuilder();
					} else if (mobileList != null) {
						if ("v".equals(name)) {
							mobileList.add(parser.nextText());
						}
					} else if (telList != null) {
						if ("v".equals(name)) {
							telList.add(parser.nextText());
						}
					} else if (emailList != null) {
						if ("v".equals(name)) {
							emailList.add(parser.nextText());
						}
					} else if (companyList != null) {
						if ("v".equals(name)) {
							companyList.add(parser.nextText());
						}
					} else if (companyAddressList != null) {
						if ("v".equals(name)) {
							companyAddressList.add(parser.nextText());
						}
					} else if (webList != null) {
						if ("v".equals(name)) {
							webList.add(parser.nextText());
						}
					} else if (busiTelList != null) {
						if ("v".equals(name)) {
							busiTelList.add(parser.nextText());
						}
					} else if (homeTelList != null) {
						if ("v".equals(name)) {
							homeTelList.add(parser.nextText());
						}
					} else if (homeAddressList != null) {
						if ("v".equals(name)) {
							homeAddressList.add(parser.nextText());
						}
					} else if (postCodeList != null) {
						if ("v".equals(name)) {
							postCodeList.add(parser.nextText());
						}
					} else if (moaContact != null) {
						if ("contactid".equals(name)) {
							// Both contactid and userid write the id, so when a record has both,
							// the one that appears later in the document wins.
							moaContact.setId(parser.nextText());
						} else if ("name".equals(name)) {
							moaContact.setName(parser.nextText());
						} else if ("surname".equals(name)) {
							moaContact.setSurname(parser.nextText());
						} else if ("livePho".equals(name)) {
							moaContact.setLivePhol(parser.nextText());
						} else if ("birthday".equals(name)) {
							moaContact.setBirthday(parser.nextText());
						} else if ("remark".equals(name)) {
							moaContact.setRemark(parser.nextText());
						} else if ("groupName".equals(name)) {
							moaContact.setGroupname(parser.nextText());
						} else if ("mobile".equals(name)) {
							// Opening a list here makes the chain above route the following v
							// values into it until the matching end tag.
							mobileList = new ArrayList<String>();
						} else if ("tel".equals(name)) {
							telList = new ArrayList<String>();
						} else if ("email".equals(name)) {
							emailList = new ArrayList<String>();
						} else if ("department".equals(name)) {
							moaContact.setDepartment(parser.nextText());
						} else if ("jobTitle".equals(name)) {
							moaContact.setDuty(parser.nextText());
						} else if ("fax".equals(name)) {
							moaContact.setFax(parser.nextText());
						} else if ("im".equals(name)) {
							moaContact.setIm(parser.nextText());
						} else if ("company".equals(name)) {
							companyList = new ArrayList<String>();
						} else if ("busiAddress".equals(name)) {
							companyAddressList = new ArrayList<String>();
						} else if ("web".equals(name)) {
							webList = new ArrayList<String>();
						} else if ("userid".equals(name)) {
							moaContact.setId(parser.nextText());
						} else if ("busiTel".equals(name)) {
							busiTelList = new ArrayList<String>();
						} else if ("homeTel".equals(name)) {
							homeTelList = new ArrayList<String>();
						} else if ("homeAddress".equals(name)) {
							homeAddressList = new ArrayList<String>();
						} else if ("postCode".equals(name)) {
							postCodeList = new ArrayList<String>();
						} else if ("imageUrl".equals(name)) {
							moaContact.setImageWebPath(parser.nextText());
						} else if ("labelId".equals(name)) {
							String labelId = parser.nextText();
							Log.d("labelId", labelId);
							// Each label id gets a trailing comma, so ids 3 and 7 become "3,7,"
							// and are trimmed to "3,7" when labels closes.
							LabeIdBuilder.append(labelId).append(",");
						} else if ("labelName".equals(name)) {
							String labelName = parser.nextText();
							Log.d("labelName", labelName);
							// Label names come Base64-encoded and are decoded with flag 0, turned
							// into a String with the platform charset, and joined with ";". The
							// trailing separator is kept, so two names become "a;b;".
							labelBuilder.append(new String(Base64.decode(
									labelName, 0))).append(";");
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing a contact appends it to the result and clears the record and both
					// builders, so nothing carries over to the next contact.
					if ("contact".equals(parser.getName())) {
						contList.add(moaContact);
						moaContact = null;
						labelBuilder = null;
						LabeIdBuilder = null;
					} else if ("mobile".equals(parser.getName())) {
						// Each list is handed to the contact as is and the variable is set to
						// null, which closes it for routing. The contact keeps the same list
						// object.
						moaContact.setMobileList(mobileList);
						mobileList = null;
					} else if ("tel".equals(parser.getName())) {
						moaContact.setTelList(telList);
						telList = null;
					} else if ("email".equals(parser.getName())) {
						moaContact.setEmailList(emailList);
						emailList = null;
					} else if ("company".equals(parser.getName())) {
						moaContact.setCompanyList(companyList);
						companyList = null;
					} else if ("busiAddress".equals(parser.getName())) {
						// Values read from busiAddress end up in the contact's address list.
						moaContact.setAddressList(companyAddressList);
						companyAddressList = null;
					} else if ("web".equals(parser.getName())) {
						moaContact.setWebList(webList);
						webList = null;
					} else if ("busiTel".equals(parser.getName())) {
						moaContact.setBusiTel(busiTelList);
						busiTelList = null;
					} else if ("homeTel".equals(parser.getName())) {
						moaContact.setHomeTeList(homeTelList);
						homeTelList = null;
					} else if ("homeAddress".equals(parser.getName())) {
						moaContact.setHomeAddressList(homeAddressList);
						homeAddressList = null;
					} else if ("postCode".equals(parser.getName())) {
						moaContact.setPostCodeList(postCodeList);
						postCodeList = null;
					} else if ("labels".equals(parser.getName())) {
						// The label fields are written only when a labels end tag appears inside a
						// contact; a contact without a labels element keeps whatever label values
						// MoaContact starts with.
						moaContact.setLabelName(labelBuilder.toString());
						String labelIds;
						// Strips only the last character, the trailing comma; a builder with no
						// comma, meaning no label ids, is used as it is, giving an empty string.
						if (LabeIdBuilder != null
								&& LabeIdBuilder.toString().contains(",")) {
							labelIds = LabeIdBuilder.toString().substring(0,
									LabeIdBuilder.length() - 1);
						} else {
							labelIds = LabeIdBuilder.toString();
						}
						FenvatiaLog.d("labelIds ==== >" + labelIds);
						moaContact.setLabelIds(labelIds);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Parse errors are logged and parsing stops; the contacts finished so far are returned
			// and a half-built contact is dropped.
			FenvatiaLog.e(e.toString());
		}
		return contList;
	}
	
	/**
	 * 添加联系人
	 * 
	 * @param moaContact
	 * @return 返回consumer id
	 */
	public String addCust(MoaContact moaContact) {
		// Returns the new contact id from the reply, or null on failure, a non-OK reply, or an OK
		// reply without a contactid element.
		String consumerId=null;
		// A null contact returns null at once, with no request sent and errorCode left unchanged.
		if (moaContact != null) {
			Map<String, String> map = getVerify(ACTION_ADD);
			String[] loginInfo = getLoginInfo();
			map.put("loginid", loginInfo[0]);
			map.put("password", loginInfo[1]);
			StringBuilder sb = new StringBuilder();
			// The header produced by getPostXml must be in the builder first, because getMoaXml
			// appends the customer body to it.
			sb.append(getPostXml(map));
			// isUpdata false makes getMoaXml attach the image from the contact's image path, if
			// one is set, through getSendByte.
			byte[] sendToByte =getMoaXml(moaContact, sb, false);
			String resXml;
			try {
				// Logs the character count of the text part only; the image bytes are added
				// separately by getSendByte and are not counted.
				FenvatiaLog.d("request length: " + sb.length());
				// Sent through GroupApi.sendXmlShortTime rather than HttpUtils, so no timeout
				// callback is passed.
				resXml = GroupApi.sendXmlShortTime(
						sendToByte, URL);
				FenvatiaLog.d(resXml);
				// 返回值为contact id
				if (!StringUtil.isEmpty(resXml)) {
					if (resXml.contains("<status>OK</status>")) {
						// An OK reply with a contactid sets the return value and leaves errorCode
						// as it was; an OK reply without one sets errorCode 1 and still returns
						// null.
						if (resXml.indexOf("<contactid>") != -1) {
							consumerId = XMLFunctions.getXMLValue(resXml, "contactid");
						} else {
							errorCode = 1;
						}
					} else {
						String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
						if (!StringUtil.isEmpty(errCodeTmp)) {
							errorCode = Integer.valueOf(errCodeTmp);
						}
					}
				} else {
					errorCode = -1107;
				}
			} catch (Exception e) {
				errorCode = 0;
				e.printStackTrace();
			}
		}
		return consumerId;
	}
	
	/**
	 * 添加名片联系人
	 * 
	 * @param moaContact
	 * @return 返回consumer id
	 */
	public String addMyCust(MoaContact moaContact, String isMycard) {
		// Same flow as addCust, but the body comes from getMyCardMoaXml, so isMycard is sent as
		// the isMySelf flag along with the card data.
		String consumerId=null;
		if (moaContact != null) {
			Map<String, String> map = getVerify(ACTION_ADD);
			String[] loginInfo = getLoginInfo();
			map.put("loginid", loginInfo[0]);
			map.put("password", loginInfo[1]);
			StringBuilder sb = new StringBuilder();
			sb.append(getPostXml(map));
			// isUpdata false means the card image, if any, is attached as raw bytes.
			byte[] sendToByte =getMyCardMoaXml(moaContact, sb, false, isMycard);
			String resXml;
			try {
				FenvatiaLog.d("request length: " + sb.length());
				resXml = GroupApi.sendXmlShortTime(
						sendToByte, URL);
				FenvatiaLog.d(resXml);
				// 返回值为contact id
				if (!StringUtil.isEmpty(resXml)) {
					if (resXml.contains("<status>OK</status>")) {
						if (resXml.indexOf("<contactid>") != -1) {
							consumerId = XMLFunctions.getXMLValue(resXml, "contactid");
						} else {
							errorCode = 1;
						}
					} else {
						String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
						if (!StringUtil.isEmpty(errCodeTmp)) {
							errorCode = Integer.valueOf(errCodeTmp);
						}
					}
				} else {
					errorCode = -1107;
				}
			} catch (Exception e) {
				errorCode = 0;
				e.printStackTrace();
			}
		}
		return consumerId;
	}
	
	/**
	 * Appends a customer element to the caller's builder and returns the full request as bytes.
	 * Unlike getMoaXml, contactid is written inside the customer element, together with the
	 * isMySelf flag.
	 */
	public byte[] getMyCardMoaXml(MoaContact moaContact, StringBuilder sb, boolean isUpdata, String isMycard) {
	    
	    sb.append("<customer>");
	    sb.append(getAppendStr("contactid", moaContact.getId()));
	    // 是否我的名片 true/false
	    sb.append(getAppendStr("isMySelf", isMycard));
	    sb.append(getAppendStr("surname", moaContact.getSurname()));
	    sb.append(getAppendStr("name", moaContact.getName()));
	    sb.append(getAppendStr("livePho", moaContact.getLivePhol()));
	    sb.append(getAppendStr("groupName", moaContact.getGroupname()));
	    sb.append(getAppendStr("department", moaContact.getDepartment()));
	    sb.append(getAppendStr("jobTitle", moaContact.getDuty()));
	    sb.append(getAppendStr("fax", moaContact.getFax()));
	    sb.append(getAppendStr("im", moaContact.getIm()));
	    sb.append(getAppendStr("birthday", moaContact.getBirthday()));
	    sb.append(getAppendStr("remark", moaContact.getRemark()));
	    sb.append(getAppendStr("labelIds", moaContact.getLabelIds()));
	    // Only the file name is sent as imageName, the text after the last "/":
	    // "/sdcard/card/a.jpg" gives "a.jpg". A path with no slash gives lastIndexOf -1, so the
	    // whole path is used.
	    if (moaContact.getImagePath() != null
	            && !"".equals(moaContact.getImagePath())) {
	        String name = moaContact.getImagePath().substring(moaContact.getImagePath().lastIndexOf("/") + 1);
	        FenvatiaLog.d(name);
	        sb.append(getAppendStr("imageName", name));
	    }

	    // Each list field always gets its wrapper element, even when the list is null or empty, so
	    // the server always sees every field, possibly empty.
	    sb.append("<mobile>");
	    if (moaContact.getMobileList() != null) {
	        for (String str : moaContact.getMobileList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</mobile>");

	    sb.append("<tel>");
	    if (moaContact.getTelList() != null) {
	        for (String str : moaContact.getTelList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</tel>");

	    sb.append("<postCode>");
	    if (moaContact.getPostCodeList() != null) {
	        for (String str : moaContact.getPostCodeList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</postCode>");

	    sb.append("<email>");
	    if (moaContact.getEmailList() != null) {
	        for (String str : moaContact.getEmailList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</email>");

	    sb.append("<company>");
	    if (moaContact.getCompanyList() != null) {
	        for (String str : moaContact.getCompanyList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</company>");

	    // The address list is written here under busAdd and again below under busiAddress, so the
	    // same values appear twice in the request.
	    sb.append("<busAdd>");
	    if (moaContact.getAddressList() != null) {
	        for (String str : moaContact.getAddressList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</busAdd>");

	    sb.append("<web>");
	    if (moaContact.getWebList() != null) {
	        for (String str : moaContact.getWebList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</web>");

	    sb.append("<busiTel>");
	    if (moaContact.getBusiTel() != null) {
	        for (String str : moaContact.getBusiTel())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</busiTel>");

	    sb.append("<homeTel>");
	    if (moaContact.getHomeTeList() != null) {
	        for (String str : moaContact.getHomeTeList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</homeTel>");

	    sb.append("<busiAddress>");
	    if (moaContact.getAddressList() != null) {
	        for (String str : moaContact.getAddressList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</busiAddress>");

	    sb.append("<homeAddress>");
	    if (moaContact.getHomeAddressList() != null) {
	        for (String str : moaContact.getHomeAddressList())
	            sb.append(getAppendStr("v", str));
	    }
	    sb.append("</homeAddress>");
	    
	    FenvatiaLog.d("request length: " + sb.length());
	    byte[] sendToByte = null;
	    // 上传名片
	    if (!isUpdata) {
	        byte[] imaByte = image2byte(moaContact.getImagePath());
	        sendToByte = getSendByte(sb.toString(), imaByte);
	    } else {  // 不上传名片
	        // Without an upload, updImage false and an empty imageStr are sent and the customer
	        // element is closed here.
	        sb.append(getAppendStr("updImage", "false"));
            sb.append(getAppendStr("imageStr", ""));
            sb.append("</customer>");
            // The text is encoded with the platform default charset, the same as getSendByte uses.
            sendToByte = sb.toString().getBytes();
	    }
	    return sendToByte;
	}
	
	/**
	 * Appends a customer record to the caller's builder, which must already hold the request
	 * header, and returns the request bytes. contactid is written just before the customer element
	 * opens, unlike in getMyCardMoaXml.
	 */
	public byte[] getMoaXml(MoaContact moaContact, StringBuilder sb, boolean isUpdata) {
		sb.append(getAppendStr("contactid", moaContact.getId()));
		sb.append("<customer>");
		sb.append(getAppendStr("surname",
				moaContact.getSurname()));
		sb.append(getAppendStr("name",
				moaContact.getName()));
		sb.append(getAppendStr("livePho",
				moaContact.getLivePhol()));
		sb.append(getAppendStr("groupName",
				moaContact.getGroupname()));
		sb.append(getAppendStr("department",
				moaContact.getDepartment()));
		sb.append(getAppendStr("jobTitle",
				moaContact.getDuty()));
		sb.append(getAppendStr("fax", moaContact.getFax()));
		sb.append(getAppendStr("im", moaContact.getIm()));
		sb.append(getAppendStr("birthday",
				moaContact.getBirthday()));
		sb.append(getAppendStr("remark", moaContact.getRemark()));
		sb.append(getAppendStr("labelIds", moaContact.getLabelIds()));

		// Sends only the file name of the local image path, taken the same way as in
		// getMyCardMoaXml.
		if (moaContact.getImagePath() != null
				&& !"".equals(moaContact.getImagePath())) {
			String name = moaContact.getImagePath().substring(moaContact.getImagePath().lastIndexOf("/")+1);
			FenvatiaLog.d(name);
			sb.append(getAppendStr("imageName", name));
		}

		sb.append("<mobile>");
		if (moaContact.getMobileList() != null) {
			for (String str : moaContact.getMobileList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</mobile>");

		sb.append("<tel>");
		if (moaContact.getTelList() != null) {
			for (String str : moaContact.getTelList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</tel>");

		sb.append("<postCode>");
		if (moaContact.getPostCodeList() != null) {
			for (String str : moaContact.getPostCodeList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</postCode>");

		sb.append("<email>");
		if (moaContact.getEmailList() != null) {
			for (String str : moaContact.getEmailList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</email>");

		sb.append("<company>");
		if (moaContact.getCompanyList() != null) {
			for (String str : moaContact.getCompanyList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</company>");

		sb.append("<busAdd>");
		if (moaContact.getAddressList() != null) {
			for (String str : moaContact.getAddressList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</busAdd>");

		sb.append("<web>");
		if (moaContact.getWebList() != null) {
			for (String str : moaContact.getWebList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</web>");

		sb.append("<busiTel>");
		if (moaContact.getBusiTel() != null) {
			for (String str : moaContact.getBusiTel())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</busiTel>");

		sb.append("<homeTel>");
		if (moaContact.getHomeTeList() != null) {
			for (String str : moaContact.getHomeTeList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</homeTel>");

		sb.append("<busiAddress>");
		if (moaContact.getAddressList() != null) {
			for (String str : moaContact.getAddressList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</busiAddress>");

		sb.append("<homeAddress>");
		if (moaContact.getHomeAddressList() != null) {
			for (String str : moaContact.getHomeAddressList())
				sb.append(getAppendStr("v", str));
		}
		sb.append("</homeAddress>");
		
		FenvatiaLog.d("request length: " + sb.length());
		byte[] sendToByte = null;
		// addCust passes false and gets the image attached through getSendByte; updateCust passes
		// true, so the image is never sent and updImage is false.
		if (!isUpdata) {
			byte[] imaByte = image2byte(moaContact.getImagePath());
			sendToByte = getSendByte(sb.toString(), imaByte);
		}else {
			sb.append(getAppendStr("updImage", "false"));
			sb.append(getAppendStr("imageStr", ""));
			sb.append("</customer>");
			sendToByte = sb.toString().getBytes();
		}
		return sendToByte;
	}
	
	/**
	 * Same body as getMoaXml. hasMyCard picks between sending updImage true with the image bytes
	 * and sending updImage false with an empty imageStr.
	 */
	public byte[] updateMyCardMoaXml(MoaContact moaContact, StringBuilder sb, boolean hasMyCard) {
        sb.append(getAppendStr("contactid", moaContact.getId()));
        sb.append("<customer>");
        sb.append(getAppendStr("surname",
                moaContact.getSurname()));
        sb.append(getAppendStr("name",
                moaContact.getName()));
        sb.append(getAppendStr("livePho",
                moaContact.getLivePhol()));
        sb.append(getAppendStr("groupName",
                moaContact.getGroupname()));
        sb.append(getAppendStr("department",
                moaContact.getDepartment()));
        sb.append(getAppendStr("jobTitle",
                moaContact.getDuty()));
        sb.append(getAppendStr("fax", moaContact.getFax()));
        sb.append(getAppendStr("im", moaContact.getIm()));
        sb.append(getAppendStr("birthday",
                moaContact.getBirthday()));
        sb.append(getAppendStr("remark", moaContact.getRemark()));
        sb.append(getAppendStr("labelIds", moaContact.getLabelIds()));

        if (moaContact.getImagePath() != null
                && !"".equals(moaContact.getImagePath())) {
            String name = moaContact.getImagePath().substring(moaContact.getImagePath().lastIndexOf("/")+1);
            FenvatiaLog.d(name);
            sb.append(getAppendStr("imageName", name));
        }

        sb.append("<mobile>");
        if (moaContact.getMobileList() != null) {
            for (String str : moaContact.getMobileList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</mobile>");

        sb.append("<tel>");
        if (moaContact.getTelList() != null) {
            for (String str : moaContact.getTelList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</tel>");

        sb.append("<postCode>");
        if (moaContact.getPostCodeList() != null) {
            for (String str : moaContact.getPostCodeList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</postCode>");

        sb.append("<email>");
        if (moaContact.getEmailList() != null) {
            for (String str : moaContact.getEmailList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</email>");

        sb.append("<company>");
        if (moaContact.getCompanyList() != null) {
            for (String str : moaContact.getCompanyList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</company>");

        sb.append("<busAdd>");
        if (moaContact.getAddressList() != null) {
            for (String str : moaContact.getAddressList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</busAdd>");

        sb.append("<web>");
        if (moaContact.getWebList() != null) {
            for (String str : moaContact.getWebList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</web>");

        sb.append("<busiTel>");
        if (moaContact.getBusiTel() != null) {
            for (String str : moaContact.getBusiTel())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</busiTel>");

        sb.append("<homeTel>");
        if (moaContact.getHomeTeList() != null) {
            for (String str : moaContact.getHomeTeList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</homeTel>");

        sb.append("<busiAddress>");
        if (moaContact.getAddressList() != null) {
            for (String str : moaContact.getAddressList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</busiAddress>");

        sb.append("<homeAddress>");
        if (moaContact.getHomeAddressList() != null) {
            for (String str : moaContact.getHomeAddressList())
                sb.append(getAppendStr("v", str));
        }
        sb.append("</homeAddress>");
        
        FenvatiaLog.d("request length: " + sb.length());
        byte[] sendToByte = null;
        if (hasMyCard) {
            // Unlike the add path, updImage true is written before the image bytes so the server
            // knows to replace the stored image. If the path is empty, image2byte returns null and
            // getSendByte sends an empty imageStr.
            sb.append(getAppendStr("updImage", "true"));
            byte[] imaByte = image2byte(moaContact.getImagePath());
            sendToByte = getSendByte(sb.toString(), imaByte);
        }else {
            sb.append(getAppendStr("updImage", "false"));
            sb.append(getAppendStr("imageStr", ""));
            sb.append("</customer>");
            sendToByte = sb.toString().getBytes();
        }
        return sendToByte;
    }
	
	
	/**
	 * 删除联系人
	 * 
	 * @param idList
	 * @return
	 */
	public boolean deleteCust(List<String> idList) {
		// A null or empty list returns false at once, with no request sent and errorCode
		// unchanged.
		if (idList == null || idList.isEmpty()) {
			return false;
		}
		Map<String, String> map = getVerify(ACTION_DELETE);
		String[] loginInfo = getLoginInfo();
		map.put("loginid", loginInfo[0]);
		map.put("password", loginInfo[1]);
		StringBuilder sb = new StringBuilder();
		sb.append(getPostXml(map));
		// All ids go in one item element, one contactid each, so a single request deletes them
		// all; ids are inserted as given, without escaping.
		sb.append("<item>");
		for (int i = 0; i < idList.size(); i++) {
			sb.append("<contactid>");
			sb.append(idList.get(i));
			sb.append("</contactid>");
		}
		sb.append("</item>");
		String resXml;
		try {
			resXml = GroupApi.sendXmlShortTime(
					sb.toString().getBytes(), URL);
			if (!StringUtil.isEmpty(resXml)) {
				if (resXml.contains("<status>OK</status>")) {
					errorCode = 1;
					// Success returns straight away; every other path reaches the final return
					// false, and errorCode says why.
					return true;
				} else {
					String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
					if (!StringUtil.isEmpty(errCodeTmp)) {
						errorCode = Integer.valueOf(errCodeTmp);
					}
				}
			} else {
				errorCode = -1107;
			}
		} catch (Exception e) {
			errorCode = 0;
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 修改联系人
	 * 
	 * @param moaContact
	 * @return
	 */
	public boolean updateCust(MoaContact moaContact) {
		boolean isSuccess = false;
		if (moaContact != null) {
			Map<String, String> map = getVerify(ACTION_UPDATE);
			String[] loginInfo = getLoginInfo();
			map.put("loginid", loginInfo[0]);
			map.put("password", loginInfo[1]);
			StringBuilder sb = new StringBuilder();
			sb.append(getPostXml(map));
			// isUpdata true keeps the image out of the update and closes the customer element
			// within getMoaXml.
			byte[] sendToByte = getMoaXml(moaContact, sb, true);
			String resXml;
			try {
				resXml = GroupApi.sendXmlShortTime(
						sendToByte, URL);
				FenvatiaLog.d(resXml);
				if (!StringUtil.isEmpty(resXml)) {
					if (resXml.contains("<status>OK</status>")) {
						errorCode = 1;
						isSuccess = true;
					} else {
						String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
						if (!StringUtil.isEmpty(errCodeTmp)) {
							errorCode = Integer.valueOf(errCodeTmp);
						}
					}
				} else {
					errorCode = -1107;
				}
			} catch (Exception e) {
				errorCode = 0;
				e.printStackTrace();
			}
		}
		// Reports only whether the server replied OK; details of a failure are in errorCode.
		return isSuccess;
	}
	
	/**
	 * 修改名片联系人
	 * 
	 * @param moaContact
	 * @return
	 */
	public boolean updateMyCust(MoaContact moaContact, boolean hasMyCard) {
        boolean isSuccess = false;
        if (moaContact != null) {
            Map<String, String> map = getVerify(ACTION_UPDATE);
            String[] loginInfo = getLoginInfo();
            map.put("loginid", loginInfo[0]);
            map.put("password", loginInfo[1]);
            StringBuilder sb = new StringBuilder();
            sb.append(getPostXml(map));
            // The body comes from updateMyCardMoaXml, where hasMyCard decides whether a new image
            // is uploaded.
            byte[] sendToByte = updateMyCardMoaXml(moaContact, sb, hasMyCard);
            String resXml;
            try {
                resXml = GroupApi.sendXmlShortTime(
                        sendToByte, URL);
                FenvatiaLog.d(resXml);
                if (!StringUtil.isEmpty(resXml)) {
                    if (resXml.contains("<status>OK</status>")) {
                        errorCode = 1;
                        isSuccess = true;
                    } else {
                        String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
                        if (!StringUtil.isEmpty(errCodeTmp)) {
                            errorCode = Integer.valueOf(errCodeTmp);
                        }
                    }
                } else {
                    errorCode = -1107;
                }
            } catch (Exception e) {
                errorCode = 0;
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
	
	/**
	 * 获得客户分组
	 * 
	 * @see #ACTION_GROUP_LIST
	 * @return
	 */
	public List<ConsumerGroup> getConsumerGroups() {
		// Starts empty, so every failure returns an empty list and only errorCode tells failure
		// from "no groups".
		List<ConsumerGroup> mConsumerGroups = new ArrayList<ConsumerGroup>();
		try {
			Map<String, String> map = getVerify(ACTION_GROUP_LIST);
			String[] loginInfo = getLoginInfo();
			map.put("loginid", loginInfo[0]);
			map.put("password", loginInfo[1]);
			String xmlstr = getPostXml(map);
			String resXml = GroupApi.sendXmlShortTime(xmlstr.getBytes(),
					URL);
			if (StringUtil.isEmpty(resXml)) {
				errorCode = -1107;
			} else if (resXml.contains("<status>OK</status>")) {
				errorCode = 1;
				// Takes the contents of every item element in the reply, then reads groupid and
				// groupname out of each one separately.
				String[] groups = XMLFunctions.getXMLValues(
						resXml, "item");
				for (String itemTmp : groups) {
					ConsumerGroup mConsumerGroup = new ConsumerGroup();
					mConsumerGroup.setGroupId(XMLFunctions.getXMLValue(
							itemTmp, "groupid"));
					mConsumerGroup.setGroupName(XMLFunctions
							.getXMLValue(itemTmp, "groupname"));
					mConsumerGroups.add(mConsumerGroup);
				}
			} else {
				String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
				if (!StringUtil.isEmpty(errCodeTmp)) {
					errorCode = Integer.valueOf(errCodeTmp);
				}
			}
		} catch (Exception e) {
			errorCode = 0;
			e.printStackTrace();
		}
		return mConsumerGroups;
	}
	
	/**
	 * 添加客户分组
	 * @see #ACTION_GROUP_ADD
	 * @param mConsumerGroup
	 * @return groupID 添加成功，返回组ID；添加失败，返回null
	 */
	public String addConsumerGroup(ConsumerGroup mConsumerGroup) {
		// Stays null unless the reply is OK, matching the documented contract that null means
		// failure.
		String groupID = null;
		try {
			Map<String, String> map = getVerify(ACTION_GROUP_ADD);
			String[] loginInfo = getLoginInfo();
			map.put("loginid", loginInfo[0]);
			map.put("password", loginInfo[1]);
			// Only the group name is sent; the server assigns the id, which comes back in the
			// groupid element of an OK reply.
			map.put("groupname", mConsumerGroup.getGroupName());
			String xmlstr = getPostXml(map);
			String resXml = GroupApi.sendXmlShortTime(xmlstr.getBytes(),
					URL);
			if (StringUtil.isEmpty(resXml)) {
				errorCode = -1107;
			} else if (resXml.contains("<status>OK</status>")) {
				errorCode = 1;
				groupID = XMLFunctions.getXMLValue(
						resXml, "groupid");
			} else {
				String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
				if (!StringUtil.isEmpty(errCodeTmp)) {
					errorCode = Integer.valueOf(errCodeTmp);
				}
			}
		} catch (Exception e) {
			errorCode = 0;
			e.printStackTrace();
		}
		return groupID;
	}
	
	/**
	 * 更新客户分组名
	 * @see #ACTION_GROUP_UDP
	 * @param mConsumerGroup
	 * @return true--success,otherwise false
	 */
	public boolean udpConsumerGroup(ConsumerGroup mConsumerGroup) {
		// Sends both groupid and groupname, so the id must already be set on the group passed in.
		boolean success = false;
		try {
			Map<String, String> map = getVerify(ACTION_GROUP_UDP);
			String[] loginInfo = getLoginInfo();
			map.put("loginid", loginInfo[0]);
			map.put("password", loginInfo[1]);
			map.put("groupid", mConsumerGroup.getGroupId());
			map.put("groupname", mConsumerGroup.getGroupName());
			String xmlstr = getPostXml(map);
			String resXml = GroupApi.sendXmlShortTime(xmlstr.getBytes(),
					URL);
			if (StringUtil.isEmpty(resXml)) {
				errorCode = -1107;
			} else if (resXml.contains("<status>OK</status>")) {
				errorCode = 1;
				success = true;
			} else {
				String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
				if (!StringUtil.isEmpty(errCodeTmp)) {
					errorCode = Integer.valueOf(errCodeTmp);
				}
			}
		} catch (Exception e) {
			errorCode = 0;
		}
		return success;
	}
	
	/**
	 * 删除客户分组名
	 * @see #ACTION_GROUP_DEL
	 * @param mConsumerGroup
	 * @return
	 */
	public boolean delConsumerGroup(ConsumerGroup mConsumerGroup) {
		// Only groupid is sent, so just the group's id matters for deletion.
		boolean success = false;
		try {
			Map<String, String> map = getVerify(ACTION_GROUP_DEL);
			String[] loginInfo = getLoginInfo();
			map.put("loginid", loginInfo[0]);
			map.put("password", loginInfo[1]);
			map.put("groupid", mConsumerGroup.getGroupId());
			String xmlstr = getPostXml(map);
			String resXml = GroupApi.sendXmlShortTime(xmlstr.getBytes(),
					URL);
			if (StringUtil.isEmpty(resXml)) {
				errorCode = -1107;
			} else if (resXml.contains("<status>OK</status>")) {
				errorCode = 1;
				success = true;
			} else {
				String errCodeTmp = XMLFunctions.getXMLValue(resXml, "status");
				if (!StringUtil.isEmpty(errCodeTmp)) {
					errorCode = Integer.valueOf(errCodeTmp);
				}
			}
		} catch (Exception e) {
			errorCode = 0;
			e.printStackTrace();
		}
		return success;
	}
	
	
	/**
	 * 错误信息
	 * 
	 * @return
	 */
	public int getErrorCode() {
		// Holds the result of the latest call that set it: 1 for success, -1107 for an empty
		// reply, 0 for an exception or a non-numeric status, or else the server's numeric status.
		// Calls that do not set it leave the old value, and since the instance is shared, another
		// caller's request can overwrite it.
		return errorCode;
	}
	
	/**
	 * Reads the whole file at path into memory in 1024-byte chunks. It returns null for a null or
	 * empty path, and null when the file is missing or a read fails, since data is assigned only
	 * after the loop finishes.
	 */
	public byte[] image2byte(String path) {
	    byte[] data = null;
	    if (path == null || "".equals(path)) {
            return data;
        }
	    FileInputStream input = null;
	    
	    try {
	        input = new FileInputStream(new File(path));
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        byte[] buf = new byte[1024];
	        int numBytesRead = 0;
	        // read returns -1 at end of file; only the bytes actually read, numBytesRead, are
	        // copied, so a short final chunk adds no padding.
	        while ((numBytesRead = input.read(buf)) != -1) {
	            output.write(buf, 0, numBytesRead);
	        }
	        data = output.toByteArray();
	        output.close();
	        input.close();
	    } catch (FileNotFoundException ex1) {
	        ex1.printStackTrace();
	    } catch (IOException ex1) {
	        ex1.printStackTrace();
	    }
	    return data;
	}

	/**
	 * Joins the XML text, an imageStr element holding raw image bytes, and the closing customer
	 * tag into one byte array; xmlString must end with the customer element still open.
	 */
	public byte[] getSendByte(String xmlString, byte[] imageBytes) {
	    byte[] sendToByte = null;
	    // The array is sized exactly. With a 100-byte text and a 50-byte image it holds 100 + 50 +
	    // 21 for the two imageStr tags + 11 for "</customer>" = 182 bytes; with no image it holds
	    // 132.
	    if (imageBytes != null && imageBytes.length > 0) {
	        sendToByte = new byte[xmlString.getBytes().length
	                + imageBytes.length
	                + "<imageStr></imageStr>".getBytes().length
	                + "</customer>".getBytes().length];
	    }else {
	        sendToByte = new byte[xmlString.getBytes().length
                  + "<imageStr></imageStr>".getBytes().length
                  + "</customer>".getBytes().length];
	    }
	    
	    
	    // position tracks the next free index; each copy advances it by the exact length written,
	    // so the pieces sit back to back and fill the array completely.
	    int position = 0;
	    System.arraycopy(xmlString.getBytes(), 0, sendToByte, position,
	            xmlString.getBytes().length);
	    position += xmlString.getBytes().length;

	    System.arraycopy("<imageStr>".getBytes(), 0, sendToByte, position,
	            "<imageStr>".getBytes().length);
	    position += "<imageStr>".getBytes().length;

	    // A null or empty image leaves imageStr empty, which matches the smaller array allocated
	    // above.
	    if (imageBytes != null && imageBytes.length > 0) {
	        System.arraycopy(imageBytes, 0, sendToByte, position,
	                imageBytes.length);
	        position += imageBytes.length;
	    }

	    System.arraycopy("</imageStr>".getBytes(), 0, sendToByte, position,
	            "</imageStr>".getBytes().length);
	    position += "</imageStr>".getBytes().length;

	    // The last copy ends exactly at the end of the array, so position is not advanced again.
	    System.arraycopy("</customer>".getBytes(), 0, sendToByte, position,
	            "</customer>".getBytes().length);

	    return sendToByte;
	}
	
	
}
