/*
 * Wraps the group calls of GroupApi for one server and turns the XML replies into int codes or
 * into lists of GroupChat and FriendInfo. Each request passes its reply through getResultCode,
 * then either parses the data section or converts the status text to an int. The int methods
 * return their code directly. The two query methods return lists and leave the code in ErrorCode,
 * so getErrorCode must be read right after the query it belongs to.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.ChatRoomController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupManager {
	private String url;
	/**
	 * Holds 1 on success, 0 after an exception, and otherwise a ChatRoomController code or the
	 * server status; only the two query methods set it.
	 */
	private int ErrorCode;
	public GroupManager(String serverHost){
		// The endpoint is the http scheme, serverHost, IMManager.tomcat_port and the path
		// /SrvXMLAPI; setUrl replaces it for all later calls.
		url = "http://" + serverHost + ":" + IMManager.tomcat_port + "/SrvXMLAPI";
	}
	public int addGroup(String groupname,String userid){
		// Stays 0 if an exception escapes, for example when a non-numeric status makes
		// Integer.valueOf throw.
		int result = 0;
		try {
			if(StringUtil.isEmpty(groupname) || StringUtil.isEmpty(userid)){
				result = ChatRoomController.PARAMETER_NULL;
			}else{
				String info = GroupApi.addGroup(groupname, userid, url);
				if(StringUtil.isEmpty(info)){
					result = ChatRoomController.HTTP_ERROR;
				}else{
					// The reply now holds either the data section, whose groupid becomes the
					// result, or the bare status: an OK reply without data gives 1, and
					// <status>-1</status> gives -1.
					info = getResultCode(info);
					if(info.contains("<data>")){
						String groupid = XMLFunctions.getXMLValue(info, "groupid");
						result = Integer.valueOf(groupid);
					}else{
						result = Integer.valueOf(info);
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public int delGroup(String groupname,String userid){
		int result = 0;
		try {
			if(StringUtil.isEmpty(groupname) || StringUtil.isEmpty(userid)){
				result = ChatRoomController.PARAMETER_NULL;
			}else{
				String info = GroupApi.delGroup(groupname, userid, url);
				if(StringUtil.isEmpty(info)){
					result = ChatRoomController.HTTP_ERROR;
				}else{
					info = getResultCode(info);
					// delGroup, updGroup and both member methods read no data section, so an OK
					// reply that carries one makes Integer.valueOf throw and the method return 0.
					result = Integer.valueOf(info);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public int updGroup(String newGroupname,String userid,String groupid){
		int result = 0;
		try {
			if(StringUtil.isEmpty(newGroupname) || StringUtil.isEmpty(userid) 
					|| StringUtil.isEmpty(groupid)){
				result = ChatRoomController.PARAMETER_NULL;
			}else{
				// GroupApi.updateGroup takes groupid before userid.
				String info = GroupApi.updateGroup(newGroupname, groupid, userid, url);
				if(StringUtil.isEmpty(info)){
					result = ChatRoomController.HTTP_ERROR;
				}else{
					info = getResultCode(info);
					result = Integer.valueOf(info);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	public List<GroupChat> queryGroup(String userid){
		List<GroupChat> grouops = new ArrayList<GroupChat>();
		ErrorCode = 1;
		try {
			if(StringUtil.isEmpty(userid)){
				ErrorCode = ChatRoomController.PARAMETER_NULL;
				// An empty user id is the only case that returns null instead of a list.
				grouops = null;
			}else{
				String info = GroupApi.queryGroup(userid, url);
				if(StringUtil.isEmpty(info)){
					ErrorCode = ChatRoomController.HTTP_ERROR;
					// An empty list comes back both here, with HTTP_ERROR, and for a user without
					// groups, so only getErrorCode tells the two cases apart.
					return grouops;
				}
				info = getResultCode(info);
				if(info.contains("<data>")){
					List<GroupChat> list = getXmlGroupList(info);
					if(list == null){
						ErrorCode = ChatRoomController.SAX_ERROR;
						return grouops;
					}
					grouops.addAll(list);
				}else{
					// A status of -1 becomes GROUP_NO_DATA; a non-numeric status throws, and the
					// catch sets 0.
					ErrorCode = Integer.valueOf(info);
					if(ErrorCode == -1){
						ErrorCode = ChatRoomController.GROUP_NO_DATA;
					}
				}
			}
		} catch (Exception e) {
			ErrorCode = 0;
		}
		return grouops;
	}
	
	public int getErrorCode(){
		return ErrorCode;
	}
	
	public int delGroupMember(String groupid,String userid){
		int result = 0;
		try {
			if(StringUtil.isEmpty(groupid) || StringUtil.isEmpty(userid)){
				result = ChatRoomController.PARAMETER_NULL;
			}else{
				String info = GroupApi.delGroupMember(groupid, userid, url);
				if(StringUtil.isEmpty(info)){
					result = ChatRoomController.HTTP_ERROR;
				}else{
					info = getResultCode(info);
					result = Integer.valueOf(info);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public int addGroupMember(String groupid,String userid){
		int result = 0;
		try {
			if(StringUtil.isEmpty(groupid) || StringUtil.isEmpty(userid)){
				result = ChatRoomController.PARAMETER_NULL;
			}else{
				String info = GroupApi.addGroupMember(groupid, userid, url);
				if(StringUtil.isEmpty(info)){
					result = ChatRoomController.HTTP_ERROR;
				}else{
					info = getResultCode(info);
					result = Integer.valueOf(info);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public List<FriendInfo> queryGroupMember(String groupid){
		List<FriendInfo> friends = new ArrayList<FriendInfo>();
		ErrorCode = 1;
		try {
			if(StringUtil.isEmpty(groupid)){
				// Unlike queryGroup, an empty group id still returns an empty list, and a status
				// of -1 passes through unmapped.
				ErrorCode = ChatRoomController.PARAMETER_NULL;
			}else{
				String info = GroupApi.queryMemberList(groupid, url);
				if(StringUtil.isEmpty(info)){
					ErrorCode = ChatRoomController.HTTP_ERROR;
					return friends;
				}
				info = getResultCode(info);
				if(info.contains("<data>")){
					List<FriendInfo> list = getXmlGroupMemberList(info);
					if(list == null){
						ErrorCode = ChatRoomController.SAX_ERROR;
						return friends;
					}
					friends.addAll(list);
				}else{
					ErrorCode = Integer.valueOf(info);
				}
			}
		} catch (Exception e) {
			ErrorCode = 0;
		}
		return friends;
	}
	
	private List<GroupChat> getXmlGroupList(String info) {
		// Builds one GroupChat per group element, and iscgroup counts as common only when it is
		// exactly lowercase true. Any exception, such as a null iscgroup value, drops the whole
		// list and returns null, which callers report as SAX_ERROR.
		List<GroupChat> list = new ArrayList<GroupChat>();
		try {
			String[] strs = XMLFunctions.getXMLValues(info, "group");
			for (String str : strs) {
				GroupChat gc = new GroupChat();
				String groupname = XMLFunctions.getXMLValue(str, "groupname");
				String groupid = XMLFunctions.getXMLValue(str, "groupid");
				String userId = XMLFunctions.getXMLValue(str, "userid");
				String isCommon = XMLFunctions.getXMLValue(str, "iscgroup");
				gc.setGroupId(groupid);
				gc.setGroupName(groupname);
				gc.setUserId(userId);
				gc.setIsCommon(isCommon.equals("true"));
				list.add(gc);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private List<FriendInfo> getXmlGroupMemberList(String info) {
		// As with groups, one failing member element returns null rather than a partial list.
		List<FriendInfo> list = new ArrayList<FriendInfo>();
		try {
			String[] strs = XMLFunctions.getXMLValues(info, "member");
			for (String str : strs) {
				FriendInfo fi = new FriendInfo();
				String userid = XMLFunctions.getXMLValue(str, "userid");
				String name = XMLFunctions.getXMLValue(str, "name");
				fi.setUser(userid);
				fi.setName(name);
				list.add(fi);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static String getResultCode(String xml){
		String resultCode = null;
		if(StringUtil.isEmpty(xml)) return String.valueOf(ChatRoomController.HTTP_ERROR);
		Matcher matcher;
		// For an OK status, line breaks are stripped so the pattern can span the whole reply, and
		// the captured section, which already includes its tags, is wrapped in another data pair.
		// The greedy leading .* starts the capture at the last <data> still followed by </data>,
		// and a reply with no data section gives 1.
		if(xml.contains("<status>OK</status>")){
			String tempStr = Pattern.compile("\r|\n").matcher(xml).replaceAll("");
			matcher = Pattern.compile("^.*(<data>.*</data>).*$").matcher(tempStr);
			if(matcher.matches())
			resultCode="<data>"+ matcher.group(1)+"</data>";
			else
			resultCode = String.valueOf(1);
			
		}else{
			// Otherwise the status text is returned as is, matched across lines with DOTALL; a
			// reply with no status element gives HTTP_ERROR as text.
			matcher = Pattern.compile("^.*<status>(.*)</status>.*$", Pattern.DOTALL).matcher(xml);
			if(matcher.matches())
				resultCode = matcher.group(1);
			else
				resultCode = String.valueOf(ChatRoomController.HTTP_ERROR);
		}
		return resultCode;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}

}
