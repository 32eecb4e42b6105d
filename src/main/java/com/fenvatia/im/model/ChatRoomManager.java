/*
 * Client for the chat room HTTP service. Each public method sends one request through ChatRoomApi
 * to the url built in the constructor and turns the XML reply into an int code, a boolean, a time
 * string, or GroupChat and FriendInfo objects. getResultCode reduces every reply to either a
 * status code string or a wrapped data block, and the private getXml helpers turn data blocks into
 * objects. Single-action methods return their code directly, while query methods return a list or
 * object and leave their code in ErrorCode, which getErrorCode reads and the next query
 * overwrites. Exceptions are swallowed and become a default result.
 */
package com.fenvatia.im.model;

import android.util.Base64;
import android.util.Log;

import com.fenvatia.im.controller.ChatRoomController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天室相关操作类 Title: ChatRoomManager.java
 */
public class ChatRoomManager {

	/** 类的错误码 */
	private int ErrorCode;

	/** 访问的url路径 */
	private String url = "";

	/*
	 * Constructor instantiates the url for the communication of mobile terminal
	 * with server
	 */
	public ChatRoomManager(String host) {
		url = "http://" + host + ":" + IMManager.tomcat_port + "/"
				+ "SrvXMLAPI";
	}

	/**
	 * 添加聊天室
	 * 
	 * @param roomName
	 *            Chat room name
	 * @param naturalName
	 *            Chat room alias
	 * @param userId
	 *            Room creator
	 * 
	 */
	public int addChatRoom(String roomName, String naturalName, String userId,
			Set<FriendInfo> list) {
		// The catch block below leaves this untouched, so any unexpected exception makes the
		// method return 0.
		int eCode = 0;
		try {
			// Only naturalName and userId are checked here; roomName is passed on even when empty.
			if (StringUtil.isEmpty(naturalName) || StringUtil.isEmpty(userId))
				return ChatRoomController.PARAMETER_NULL;

			String result = ChatRoomApi.addChatRoom(roomName, naturalName,
					userId, list, url);

			// An empty or null reply is reported as HTTP_ERROR without further parsing.
			if (StringUtil.isEmpty(result)) {
				eCode = ChatRoomController.HTTP_ERROR;
			} else {
				// getResultCode yields "1" for an OK reply without data, and the status text
				// otherwise, so <status>-3</status> gives -3; a reply with a data block yields
				// non-numeric text, so Integer.valueOf throws and 0 is returned.
				result = getResultCode(result);
				eCode = "1".equals(result) ? 1 : Integer.valueOf(result);
			}
		} catch (Exception e) {
		}
		return eCode;
	}

	/**
	 * 删除聊天室
	 * 
	 * @param roomName
	 *            Chat room name
	 * 
	 * @return int Operation results
	 */
	public int delChatRoom(String roomName) {
		int eCode = 0;
		try {
			if (StringUtil.isEmpty(roomName))
				return ChatRoomController.PARAMETER_NULL;

			String result = ChatRoomApi.delChatRoom(roomName, url);

			// Same reduction as addChatRoom: an empty reply gives HTTP_ERROR, OK gives 1, other
			// statuses give their numeric value, and anything unparsable falls into the catch and
			// returns 0.
			eCode = StringUtil.isEmpty(result) ? ChatRoomController.HTTP_ERROR : Integer
					.valueOf(getResultCode(result));
		} catch (Exception e) {
		}
		return eCode;
	}

	/**
	 * 修改聊天室
	 * 
	 * @param roomName
	 *            Chat room name
	 * @param naturalName
	 *            Chat room alias
	 * 
	 * @return int Operation results
	 */
	public int updChatRoom(String naturalName, String roomName) {
		int eCode = 0;
		try {
			if (StringUtil.isEmpty(naturalName) || StringUtil.isEmpty(roomName))
				return ChatRoomController.PARAMETER_NULL;

			String result = ChatRoomApi.updateChatRoom(naturalName, roomName,
					url);

			eCode = StringUtil.isEmpty(result) ? ChatRoomController.HTTP_ERROR : Integer
					.valueOf(getResultCode(result));
		} catch (Exception e) {
		}
		return eCode;
	}

	/**
	 * 获取聊天室列表
	 * 
	 * @return List<GroupChat>
	 */
	public List<GroupChat> queryChatRooms() {
		// Reset to success at the start of each query; callers must read getErrorCode after this
		// call and before another query replaces it.
		ErrorCode = 1;

		List<GroupChat> list = new ArrayList<GroupChat>();

		try {
			String result = ChatRoomApi.queryChatRooms(url);

			if (StringUtil.isEmpty(result)) {
				ErrorCode = ChatRoomController.HTTP_ERROR;
			} else {
				result = getResultCode(result);
				// Only an OK reply that carried a data block contains this tag; any other result
				// is a bare status code.
				if (result.contains("<data>")) {
					List<GroupChat> lists = getXmlGroupList(result);
					if (lists == null) {
						// The returned list stays empty, and the parse failure is reported apart
						// from a server error.
						ErrorCode = ChatRoomController.SAX_ERROR;
					} else {
						list.addAll(lists);
					}
				} else {
					ErrorCode = Integer.valueOf(result);
					// Status -1 is reported as GROUP_NO_DATA rather than as the raw code.
					if (ErrorCode == -1)
						ErrorCode = ChatRoomController.GROUP_NO_DATA;
				}
			}
		} catch (Exception e) {
			// Any exception, including a non-numeric status, sets the code to 0; the list is still
			// empty then, because it is filled only as the last step.
			ErrorCode = 0;
		}

		return list;
	}

	/**
	 * 根据用户id查询群List
	 * 
	 * @param userId
	 *            User id
	 * 
	 * @return List<GroupChat> Chat room list
	 */
	public List<GroupChat> queryChatRoomsByMemberId(String userId) {
		// Same flow as queryChatRooms, narrowed to the rooms of userId; userId is passed on
		// without an emptiness check.
		ErrorCode = 1;

		List<GroupChat> list = new ArrayList<GroupChat>();
		try {
			String result = ChatRoomApi.queryChatRoomsByMemberId(userId, url);

			if (StringUtil.isEmpty(result)) {
				ErrorCode = ChatRoomController.HTTP_ERROR;
			} else {
				result = getResultCode(result);
				if (result.contains("<data>")) {
					List<GroupChat> lists = getXmlGroupList(result);
					if (lists == null) {
						ErrorCode = ChatRoomController.SAX_ERROR;
					} else {
						list.addAll(lists);
					}
				} else {
					ErrorCode = Integer.valueOf(result);
					if (ErrorCode == -1)
						ErrorCode = ChatRoomController.GROUP_NO_DATA;
				}
			}
		} catch (Exception e) {
			ErrorCode = 0;
		}

		return list;
	}

	/**
	 * Looks up one room and, unlike the list queries, returns null on every failure, with the
	 * cause left in ErrorCode; on success the room also carries its member list.
	 */
	public GroupChat queryChatRoomsByRoomName(String groupId) {
		ErrorCode = 1;

		GroupChat gc = new GroupChat();

		try {
			String result = ChatRoomApi.queryChatRoomsByRoomName(groupId, url);

			if (StringUtil.isEmpty(result)) {
				ErrorCode = ChatRoomController.HTTP_ERROR;
				gc = null;
			} else {
				result = getResultCode(result);
				if (result.contains("<data>")) {
					// getXmlGroupChat returns null when reading the reply throws, and that case is
					// reported as SAX_ERROR.
					gc = getXmlGroupChat(result);
					if (gc == null) {
						ErrorCode = ChatRoomController.SAX_ERROR;
					}
				} else {
					gc = null;
					ErrorCode = Integer.valueOf(result);
					if (ErrorCode == -1)
						ErrorCode = ChatRoomController.GROUP_NO_DATA;
				}
			}
		} catch (Exception e) {
			ErrorCode = 0;
			gc = null;
		}

		return gc;
	}

	/**
	 * 返回错误码
	 * 
	 * @return int
	 */
	public int getErrorCode() {
		return ErrorCode;
	}

	/**
	 * 删除聊天室成员
	 * 
	 * @param roomName
	 *            GroupChat name
	 * @param userId
	 *            Room members
	 * 
	 * @return int Operation results
	 */
	public int delChatRoomMember(String roomName, String userId) {
		int eCode = 0;
		try {
			if (StringUtil.isEmpty(roomName) || StringUtil.isEmpty(userId)) {
				return ChatRoomController.PARAMETER_NULL;
			}

			String result = ChatRoomApi.delChatRoomMember(roomName, userId, url);

			eCode = StringUtil.isEmpty(result) ? ChatRoomController.HTTP_ERROR : Integer
					.valueOf(getResultCode(result));
		} catch (Exception e) {
		}
		return eCode;
	}

	/**
	 * 调用服务端的addTime接口
	 * 
	 * @param userId
	 *            User id
	 * @return int return the results
	 */
	public int addTime(String userId) {
		int eCode = 0;
		try {
			if (StringUtil.isEmpty(userId))
				return ChatRoomController.PARAMETER_NULL;

			String result = ChatRoomApi.addTime(userId, url);

			eCode = StringUtil.isEmpty(result) ? ChatRoomController.HTTP_ERROR : Integer
					.valueOf(getResultCode(result));
		} catch (Exception e) {
		}
		return eCode;
	}

	/**
	 * 
	 * Get server time
	 * 
	 * @param userId
	 *            User id
	 * @return String Return results
	 */
	public String getTime(String userId) {
		String str = "";

		// The server's yyyy-MM-dd HH:mm:ss text is parsed in the device's default time zone and
		// rewritten with a T separator and a numeric offset, so a 13:05:00 reading on a device set
		// to +08:00 ends in T13:05:00+0800.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter2 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ");

		try {
			// A reply without an OK status, an empty data value, or any exception (a null reply,
			// an unparsable time) falls back to the device's current time in the same format, so
			// the result is never empty.
			str = ChatRoomApi.getTime(userId, url);
			if (str.contains("<status>OK</status>")) {
				str = XMLFunctions.getXMLValue(str, "data");
				if (!"".equals(str)) {
					Date date = formatter.parse(str);
					str = formatter2.format(date);
					Log.d("time==>", str);
				} else {
					str = formatter2.format(new Date());
				}
			} else {
				str = formatter2.format(new Date());
			}
		} catch (Exception e) {
			str = formatter2.format(new Date());
		}
		return str;
	}

	/**
	 * Method to judge whether it is a regular chat room
	 * 
	 * @param roomName
	 *            Chat room name
	 * @param userId
	 *            User id
	 * @param pwd
	 *            User password
	 * @return true if it is a regular chat room
	 */
	public boolean isCommonRoom(String roomName, String userId, String pwd) {
		boolean isRoom = false;

		try {
			// pwd is forwarded without a check; an empty roomName or userId answers false without
			// sending a request.
			if (StringUtil.isEmpty(roomName) || StringUtil.isEmpty(userId))
				return false;
			String result = ChatRoomApi.isCommonChatRoom(roomName, userId, pwd,
					url);

			if (StringUtil.isEmpty(result)
					|| !result.contains("<status>OK</status>")) {
				isRoom = false;
			} else {
				String isCommonGroup = XMLFunctions.getXMLValue(result, "data");
				// Boolean.valueOf is true only for the text true in any letter case, so any other
				// data value means the room is not a regular one.
				if (isCommonGroup != null)
					isRoom = Boolean.valueOf(isCommonGroup);
			}
		} catch (Exception e) {
			isRoom = false;
		}
		return isRoom;
	}

	/**
	 * 添加聊天室成员
	 * 
	 * @param roomName
	 *            GroupChat name
	 * @param userId
	 *            Room member
	 * 
	 * @return int Operation results
	 */
	public int addChatRoomMember(String roomName, String userId) {
		int eCode = 0;
		try {
			if (StringUtil.isEmpty(roomName) || StringUtil.isEmpty(userId))
				return ChatRoomController.PARAMETER_NULL;

			String result = ChatRoomApi.addChatRoomMember(roomName, userId, url);

			eCode = StringUtil.isEmpty(result) ? ChatRoomController.HTTP_ERROR : Integer
					.valueOf(getResultCode(result));
		} catch (Exception e) {
		}
		return eCode;
	}

	/**
	 * 查询聊天室成员列表
	 * 
	 * @param roomName
	 *            GroupChat name
	 * 
	 * @return List<FriendInfo> Return the results
	 */
	public List<FriendInfo> queryChatRoomMember(String roomName) {
		// Same flow as the room queries, but an empty roomName is reported as PARAMETER_NULL
		// without a request, and status -1 passes through unchanged instead of becoming
		// GROUP_NO_DATA.
		ErrorCode = 1;

		List<FriendInfo> list = new ArrayList<FriendInfo>();
		try {
			if (StringUtil.isEmpty(roomName)) {
				ErrorCode = ChatRoomController.PARAMETER_NULL;
			} else {
				String result = ChatRoomApi.queryMemberList(roomName, url);

				if (StringUtil.isEmpty(result)) {
					ErrorCode = ChatRoomController.HTTP_ERROR;
				} else {
					result = getResultCode(result);

					if (result.contains("<data>")) {
						List<FriendInfo> lists = getXmlGroupMemberList(result);
						if (lists == null) {
							ErrorCode = ChatRoomController.SAX_ERROR;
						} else {
							list.addAll(lists);
						}
					} else {
						ErrorCode = Integer.valueOf(result);
					}
				}
			}
		} catch (Exception e) {
			ErrorCode = 0;
		}

		return list;
	}

	/**
	 * 将群聊的xml解析为list
	 */
	@SuppressWarnings("finally")
	private List<GroupChat> getXmlGroupList(String result) {
		// If reading any entry throws, null is returned instead of a partial list; the return
		// inside finally hands back that null.
		List<GroupChat> list = new ArrayList<GroupChat>();

		try {
			String[] restuls = XMLFunctions.getXMLValues(result, "chatRoom");
			for (String str : restuls) {
				GroupChat gc = new GroupChat();
				String roomName = XMLFunctions.getXMLValue(str, "roomName");
				String naturalName = XMLFunctions.getXMLValue(str,
						"naturalName");
				String userId = XMLFunctions.getXMLValue(str, "owner");

				gc.setGroupId(roomName);
				// naturalName arrives Base64-encoded and is decoded with the platform default
				// charset; null or empty values are kept as they are.
				naturalName = (naturalName == null || "".equals(naturalName)) ? naturalName
						: new String(Base64.decode(naturalName, Base64.DEFAULT));
				gc.setGroupName(naturalName);
				gc.setUserId(userId);

				list.add(gc);
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		} finally {
			return list;
		}
	}

	/**
	 * 将群聊的xml解析为GroupChat
	 */
	@SuppressWarnings("finally")
	private GroupChat getXmlGroupChat(String result) {

		// Members come from every member element and carry only a user id; the member list is set
		// only when at least one member exists, and any exception turns the whole result into
		// null.
		GroupChat gc = new GroupChat();

		try {
			String roomName = XMLFunctions.getXMLValue(result, "roomName");
			String naturalName = XMLFunctions.getXMLValue(result, "naturalName");
			naturalName = (naturalName == null || "".equals(naturalName)) ? naturalName
					: new String(Base64.decode(naturalName, Base64.DEFAULT));
			String userId = XMLFunctions.getXMLValue(result, "owner");
			String[] members = XMLFunctions.getXMLValues(result, "member");
			List<FriendInfo> list = null;
			if (members != null && members.length > 0) {
				list = new ArrayList<FriendInfo>();
				for (String str : members) {
					FriendInfo f = new FriendInfo();
					f.setUser(str);
					list.add(f);
				}
			}

			gc.setGroupId(roomName);

			gc.setGroupName(naturalName);

			gc.setUserId(userId);

			if (list != null)
				gc.setMemberList(list);

		} catch (Exception e) {
			gc = null;
			e.printStackTrace();
		} finally {
			return gc;
		}
	}

	/**
	 * 将群聊成员的xml解析为list
	 */
	@SuppressWarnings("finally")
	private List<FriendInfo> getXmlGroupMemberList(String result) {
		// Each member element holds userid and name children; as with the room list, any exception
		// yields null rather than a partial list.
		List<FriendInfo> list = new ArrayList<FriendInfo>();

		try {
			String[] members = XMLFunctions.getXMLValues(result, "member");
			for (String str : members) {
				FriendInfo fi = new FriendInfo();
				String userId = XMLFunctions.getXMLValue(str, "userid");
				String mName = XMLFunctions.getXMLValue(str, "name");
				fi.setUser(userId);
				fi.setName(mName);
				list.add(fi);
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		} finally {
			return list;
		}
	}

	/**
	 * Reduces a reply to the text callers branch on. An empty reply gives HTTP_ERROR as text. An
	 * OK reply gives its data block, or "1" when there is none. Any other reply gives the text of
	 * its status element, or HTTP_ERROR when there is none.
	 */
	public static String getResultCode(String result) {
		String res;
		if (StringUtil.isEmpty(result)) {
			res = String.valueOf(ChatRoomController.HTTP_ERROR);
		} else {
			if (result.contains("<status>OK</status>")) {
				Pattern p = null;
				Matcher m = null;

				// Line breaks are removed first because . in this pattern does not cross them; a
				// single block such as <status>OK</status><data><x/></data> becomes
				// <data><data><x/></data></data>, the captured block wrapped once more.
				result = Pattern.compile("\r|\n").matcher(result).replaceAll("");
				p = Pattern.compile("^.*(<data>.*</data>).*$");
				m = p.matcher(result);
				if (m.matches()) {
					res = "<data>" + m.group(1) + "</data>";
				} else {
					res = String.valueOf(1);
				}
			} else {
				// DOTALL lets the match cross line breaks, and the greedy leading .* makes the
				// capture start at the last <status> tag, so <status>-2</status> gives "-2".
				Pattern p = Pattern.compile("^.*<status>(.*)</status>.*$",
						Pattern.DOTALL);
				Matcher m = p.matcher(result);
				if (m.matches()) {
					res = m.group(1);
				} else {
					res = String.valueOf(ChatRoomController.HTTP_ERROR);
				}
			}
		}
		return res;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Replaces the base url used by every later request on this instance.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
