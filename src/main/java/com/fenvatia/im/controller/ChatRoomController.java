/*
 * Facade over ChatRoomManager for creating, changing, querying and leaving chat rooms, plus the
 * int result codes these calls return. The constructor reads the host from the IMManager singleton
 * once and builds its ChatRoomManager with it. Most operations return OP_ERROR or null when there
 * is no XMPP connection and otherwise delegate; addTime, getTime, the two-string
 * delChatRoomMember, isCommonRoom and queryChatRoomMember delegate with no connection check.
 * Group-change listeners are kept in a lazily created list that fireGroupInfoChange walks, and
 * failure detail is read afterwards through getErrorCode.
 */
package com.fenvatia.im.controller;

import com.fenvatia.im.model.ChatRoomManager;
import com.fenvatia.im.model.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 聊天室管理类
 * 
 * 
 */
public class ChatRoomController {
	/**
	 * Result codes: OP_SUCCESS is 1, OP_ERROR is 0, failures are negative, and GROUP_NO_DATA is
	 * positive. EnterpriseController reuses PARAMETER_NULL and PARAMETER_ERR.
	 */
	public static final int NO_DATA = -1;// 没有数据，正常
	public static final int OP_ERROR = 0;// 操作失败
	public static final int OP_SUCCESS = 1;// 操作成功
	public static final int PARAMETER_ERR = -2;// 传入的参数有误
	public static final int GROUP_IS_EXIST = -3;// 群组已经存在(新建)
	public static final int MEMBER_IS_EXIST = -4;// 组成员已存在
	public static final int GROUP_MEMBER_NULL = -5;// 组成员为空
	public static final int NO_IOS_DEVICE = -6;// IOS推送这边没有对应的设备
	// 软件接口
	public static final int ACCOUNT_FORMAT_ERROR = -7;
	public static final int PWD_FORMAT_ERROR = -8;
	public static final int AIPIM_ACCOUNT_BIND_ALREADY = -9;
	// 绑定爱聘账号时已经被绑定
	public static final int AIPIM_BIND_ERROR = -10;
	// 企业登陆是绑定错误
	public static final int AIPIM_NO_BIND = -11;
	// 企业登录是未绑定aipim账号
	public static final int AIPIM_MANAGER_NO_BIND = -12;
	// 传入企业余啤企号与企业管理员不匹配
	public static final int AIPIM_BIND_DIFFERENT = -13;
	// 绑定手机号时传入的CCID, 余额CC传递的CCID不符合
	public static final int MD5_ERROR = -99;
	// md5秘钥错误
	public static final int TIMEOUT_ERROR = -98;
	// time超时错误
	public static final int ACCOUNT_PWD_ERROR = -100;
	// 密码错误
	public static final int USER_IS_EXIST = -101;
	// 手机号以绑定
	// 无数据
	public static final int GROUP_NO_DATA = 1101;

	public static final int PARAMETER_NULL = -1106;
	// 参数为空
	public static final int HTTP_ERROR = -1107; 
	// http接口返回错误
	public static final int SAX_ERROR = -1108;
	// 解析错误
	public static final int AIPIM_ACCOUNT_NO_EXIST = -1109;
	// 爱聘账号不存在

	private IMManager imManager;
	private String serverHost;
	private ChatRoomManager chatRoomManager;
	private List<GroupInfoChangeListener> groupInfoListeners;

	/**
	 * Strips the resource from the user's own JID, e.g. "u@srv/res" gives "u@srv" as the room
	 * owner. A non-empty JID must contain "/", because lastIndexOf would return -1 and substring
	 * would throw.
	 */
	public int addChatRoom(String groupId, String groupName,
			Set<FriendInfo> members) {
		int iRet = OP_ERROR;
		if (imManager.getXMPPConnection() != null) {
			String user = imManager.getXMPPConnection().getUser();
			if (!StringUtil.isEmpty(user)) {
				user = user.substring(0, user.lastIndexOf("/"));
			}
			iRet = chatRoomManager.addChatRoom(groupId, groupName, user, members);
		}
		return iRet;
	}

	/**
	 * Returns OP_ERROR without contacting the manager when there is no XMPP connection; otherwise
	 * returns the manager's result.
	 */
	public int delChatRoom(String groupId) {
		int iRet = OP_ERROR;
		if (imManager.getXMPPConnection() == null) {
			return iRet;
		}
		iRet = chatRoomManager.delChatRoom(groupId);
		return iRet;
	}

	public int updChatRoom(String newGroupName, String groupId) {
		int iRet = OP_ERROR;
		if (imManager.getXMPPConnection() == null) {
			return iRet;
		}
		iRet = chatRoomManager.updChatRoom(newGroupName, groupId);
		return iRet;
	}

	/**
	 * Null means either no connection or whatever the manager returns; callers cannot tell these
	 * apart.
	 */
	public List<GroupChat> queryChatRooms() {
		if (imManager.getXMPPConnection() == null) {
			return null;
		}
		return chatRoomManager.queryChatRooms();
	}

	public GroupChat queryChatRoomByRoomName(String roomid) {
		if (imManager.getXMPPConnection() == null) {
			return null;
		}
		return chatRoomManager.queryChatRoomsByRoomName(roomid);
	}

	public List<GroupChat> queryChatRoomByMemberId(String userid) {
		if (imManager.getXMPPConnection() == null) {
			return null;
		}
		return chatRoomManager.queryChatRoomsByMemberId(userid);
	}

	/**
	 * members is passed to the manager as one string, in whatever format it expects.
	 */
	public int addChatRoomMember(String rid, String members) {
		int iRet = OP_ERROR;
		if (imManager.getXMPPConnection() == null) {
			return iRet;
		}
		iRet = chatRoomManager.addChatRoomMember(rid, members);
		return iRet;
	}

	/**
	 * Removes the current user from the room: the own JID minus its resource, which must contain
	 * "/".
	 */
	public int delChatRoomMember(String rid) {
		int iRet = OP_ERROR;
		if (imManager.getXMPPConnection() == null) {
			return iRet;
		}
		String user = imManager.getXMPPConnection().getUser();
		user = user.substring(0, user.lastIndexOf("/"));
		iRet = chatRoomManager.delChatRoomMember(rid, user);
		return iRet;
	}

	/**
	 * Passes user through unchanged, unlike the two-string delChatRoomMember overload below, which
	 * strips the domain.
	 */
	public int deleteChatRoomMember(String rid, String user) {
		int iRet = OP_ERROR;
		if (imManager.getXMPPConnection() == null) {
			return iRet;
		}
		iRet = chatRoomManager.delChatRoomMember(rid, user);
		return iRet;
	}
	
	/**
	 * 刷新聊天室成员操作时间
	 */
	public int addTime(String groupid) {
		return chatRoomManager.addTime(groupid);
	}

	/**
	 * 获取聊天室成员最后更新时间
	 */
	public String getTime(String groupid) {
		return chatRoomManager.getTime(groupid);
	}
	
	/**
	 * Drops the domain, e.g. "bob@srv" becomes "bob"; the check runs without any connection test.
	 * memberID must not be null.
	 */
	public int delChatRoomMember(String groupid,String memberID){
		if(memberID.contains("@")){
			memberID =memberID.substring(0, memberID.lastIndexOf("@"));
		}
		return chatRoomManager.delChatRoomMember(groupid,memberID);
	}
	
	public boolean isCommonRoom(String groupid,String userId,String password){
		return chatRoomManager.isCommonRoom(groupid, userId, password);
	}
	
	public List<FriendInfo> queryChatRoomMember(String roomName){
		return chatRoomManager.queryChatRoomMember(roomName);
	}
	
	/**
	 * Creates the list on first use; duplicates (by equals) are ignored.
	 */
	public void addGroupInfoListener(GroupInfoChangeListener groupInfoLn){
		if(groupInfoListeners==null){
			groupInfoListeners=new ArrayList<GroupInfoChangeListener>();
		}
		if(!groupInfoListeners.contains(groupInfoLn)){
			groupInfoListeners.add(groupInfoLn);
		}
	}
	

	public void delGroupInfoListener(GroupInfoChangeListener groupInfoLn){
		if(groupInfoListeners!=null&&groupInfoListeners.contains(groupInfoLn)){
			groupInfoListeners.remove(groupInfoLn);
		}
	}
	/**
	 * 群变更通知
	 */
	public void fireGroupInfoChange(String groupid,String type,String content){
		// With no listener ever added this is a no-op; otherwise every listener receives the same
		// three arguments.
		if(groupInfoListeners==null){
			return;
		}
		for(GroupInfoChangeListener giListener:groupInfoListeners){
			giListener.gourpInfoChange(groupid, type, content);
		}
	}

	/**
	 * 获取错误码
	 * @return int 错误码
	 */
	public int getErrorCode() {
		// Reflects whatever the manager recorded during its most recent operation.
		return chatRoomManager.getErrorCode();
	}
	
	/**
	 * 获得url
	 */
	public String getURL(){
		return chatRoomManager.getUrl();
	}
	
	/**
	 * IMManager must already know its host, which is read here once; a ChatRoomController built
	 * earlier keeps the old host.
	 */
	public ChatRoomController() {
		this.imManager = IMManager.getImManager();
		this.serverHost = imManager.getHost();
		this.chatRoomManager=new ChatRoomManager(serverHost);
	}
}
