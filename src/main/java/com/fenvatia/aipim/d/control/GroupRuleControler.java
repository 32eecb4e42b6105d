/*
 * Keeps automatic grouping rules from the server in memory and uses them to choose a local group
 * for a document. ruleListIsRef reloads the rules from local storage, sends the newest
 * lastupdatetime among them to the server and stores the isref value it returns. queryGroupRule
 * replaces the in-memory rules with those parsed from the server's XML and decodes each item value
 * from Base64. autoGrouping then matches a document against whatever rules are held at that
 * moment. The static Context is the one given to the latest getInstance call.
 */
package com.fenvatia.aipim.d.control;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.fenvatia.aipim.d.http.HttpApi;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.d.vo.DGroupList;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.GroupRule;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.util.XMLFunctions;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.ArrayList;

public class GroupRuleControler {

	private static GroupRuleControler mGroupRuleControler = null;
	private static Context mContext = null;
	private String URL = "http://www.scanservice.example:5006/SrvXMLAPI";
	private static String ISREF = "isref";
	private ArrayList<GroupRule> groupRules = new ArrayList<GroupRule>();
	/**
	 * Last isref value from the server; stays "0" until ruleListIsRef succeeds.
	 */
	private String isref = "0";
	private GroupRuleControler(){}
	
	public static GroupRuleControler getInstance(Context context){
		mContext = context;
		if(mGroupRuleControler == null){
			mGroupRuleControler = new GroupRuleControler();
		}
		return mGroupRuleControler;
	}
	
	/**
	 * 查询是否关联
	 */
	public int ruleListIsRef(){
		// Returns NO_LONGIN without credentials, SERVER_ERR on a null reply and OP_SUCCESS
		// otherwise; groupRules is reloaded from local storage on every call that gets past the
		// credential check.
		String loginId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String password = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
		if(loginId == null || loginId.equals("") 
				|| password == null || password.equals("")){
			return HttpApi.NO_LONGIN;
		}
		String lastupdatetime = "0";
		groupRules.clear();
		groupRules.addAll(BizcardManager.get(mContext).getAllGroupRules());
		// Sends the numerically largest lastupdatetime, for example "120" rather than "95"; a
		// value that is not a valid long throws out of this method, which has no catch.
		for (GroupRule gr : groupRules) {
			if (Long.valueOf(gr.lastupdatetime) > Long.valueOf(lastupdatetime))
				lastupdatetime = gr.lastupdatetime;
		}
		
		String res = HttpApi.ruleListIsRef(loginId, password, lastupdatetime, URL);
		if(res == null){
			return HttpApi.SERVER_ERR;
		}
		isref = XMLFunctions.getXMLValue(res, ISREF);
		return HttpApi.OP_SUCCESS;
	}
	
	
	/**
	 * 查询分组事件
	 */
	public int queryGroupRule(){
		try {
			// Missing credentials give PARM_ERR here, not the NO_LONGIN used in ruleListIsRef.
			String loginId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String password = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(loginId == null || loginId.equals("") 
					|| password == null || password.equals("")){
				return HttpApi.PARM_ERR;
			}
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String devid = tm.getDeviceId();
			String res = HttpApi.getGroupRules(loginId, password, devid, URL);
			if(res == null){
				return HttpApi.SERVER_ERR;
			}
			String[] rules = XMLFunctions.getXMLValues(res, GroupRule.RULE);
			// Rules are replaced only when the reply holds at least one rule and every rule
			// parses. With no rules the current list stays; a parse error returns OP_FAIL and
			// leaves the old list as it was.
			if(rules.length>0){
				ArrayList<GroupRule> newRules = new ArrayList<GroupRule>();
				for (String ruleString : rules) {
					GroupRule gr = new GroupRule();
					gr.ruleid = Integer.valueOf(XMLFunctions.getXMLValue(ruleString, GroupRule.RULE_ID));
					gr.groupid = Integer.valueOf(XMLFunctions.getXMLValue(ruleString, GroupRule.GROUP_ID));
					String temp = XMLFunctions.getXMLValue(ruleString, GroupRule.CLIENT_GROUP_ID);
					// A missing client group id or the literal "null" becomes -1, which
					// autoGrouping matches only against a group whose id is -1.
					if(!temp.equals("null") && !temp.equals("")){
						gr.clientgroupid = Integer.valueOf(temp);
					}else{
						gr.clientgroupid = -1;
					}
					gr.groupname = XMLFunctions.getXMLValue(ruleString, GroupRule.GROUP_NAME);
					gr.status = Integer.valueOf(XMLFunctions.getXMLValue(ruleString, GroupRule.STATUS));
					gr.lastupdatetime = XMLFunctions.getXMLValue(ruleString, GroupRule.LASTUPDATETIME);
					
					String[] items = XMLFunctions.getXMLValues(ruleString, GroupRule.Item.ITEM);
					for (String itemString : items) {
						GroupRule.Item item = new GroupRule.Item();
						item.key = Integer.valueOf(XMLFunctions.getXMLValue(itemString, GroupRule.Item.KEY));
						item.type = Integer.valueOf(XMLFunctions.getXMLValue(itemString, GroupRule.Item.TYPE));
						// Base64 flag 0 is the default mode; the decoded bytes become a String in
						// the platform default charset.
						item.value = new String(Base64.decode(XMLFunctions.getXMLValue(itemString, GroupRule.Item.VALUE),0));
						gr.items.add(item);
					}
					newRules.add(gr);
				}
				groupRules.clear();
				groupRules.addAll(newRules);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return HttpApi.OP_FAIL;
		}
		return HttpApi.OP_SUCCESS;
	}
	
	/**
	 * 自动分组
	 * @param document
	 * @return
	 */
	public DGroup autoGrouping(Document document){
		// Takes the first rule with status 1 whose items all match: key 1 checks the title, 2 the
		// content and 3 the note, while other keys are ignored, so a rule with no items matches
		// every document. Only that first rule's group is looked up, and null is returned when no
		// rule matches or no group has its clientgroupid.
		DGroup group = null;
		GroupRule groupRule = null;
		DGroupList groups = BizcardManager.get(mContext).doc_getAllGroups();
		for (GroupRule gr : groupRules) {
			if(gr.status == 1){
				boolean flag = true;
				for (GroupRule.Item item : gr.items) {
					if(item.key == 1){
						if (!document.docTitle.contains(item.value)){
							flag = false;
							break;
						}
					}else if(item.key == 2){
						if (!document.docContent.contains(item.value)){
							flag = false;
							break;
						}
					}else if(item.key == 3){
						if (!document.note.contains(item.value)){
							flag = false;
							break;
						}
					}
				}
				if(flag){
					groupRule = gr;
					break;
				}
			}
		}
		if(groupRule != null){
			for (DGroup g : groups) {
				if(groupRule.clientgroupid == g.id){
					group = g;
					break;
				}
			}
		}
		return group;
	}
	
	public ArrayList<GroupRule> getGroupRules() {
		return groupRules;
	}
	public void setGroupRules(ArrayList<GroupRule> groupRules) {
		this.groupRules = groupRules;
	}

	public String getIsref() {
		return isref;
	}

	public void setIsref(String isref) {
		this.isref = isref;
	}
}
