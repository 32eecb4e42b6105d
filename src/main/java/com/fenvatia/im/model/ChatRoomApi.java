/*
 * Client for an HTTP XML service that handles chat rooms, room members, per-user chat times, push
 * tokens and push messages. Each public request method takes the signed header from getVerify for
 * its action, appends that action's parameter elements and posts the bytes with sendXmlShortTime.
 * It returns the response body as a string, or null. Requests have no enclosing root element: the
 * four header elements are followed directly by the parameters.
 */
package com.fenvatia.im.model;

import android.os.Build;
import android.util.Log;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.callrecord.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.UUID;

public class ChatRoomApi {

	/**
	 * Action names are sent as they are in the action element and are also the first input to the
	 * verify hash, so a typo changes both.
	 */
	private static final String ACTION_CHAT_ROOM_LIST = "chart.QueryAllRoom";
	private static final String ACTION_CHAT_ROOM_ADD = "chart.CreateRoom";
	private static final String ACTION_CHAT_ROOM_DEL = "chart.DeleteRoom";
	private static final String ACTION_CHAT_ROOM_UPD = "chart.UpdateRoom";

	/**
	 * Same action string as ACTION_CHAT_ROOM_QUERY_BY_ROOM_NAME, so queryMemberList and
	 * queryChatRoomsByRoomName send identical requests for the same room.
	 */
	private static final String ACTION_CHAT_ROOM_MEMBERLIST = "chart.QueryRoomByRName";
	private static final String ACTION_CHAT_ROOM_ADDMEMBER = "chart.AddMember";
	private static final String ACTION_CHAT_ROOM_DELMEMBER = "chart.RemoveMember";

	private static final String ACTION_CHAT_ROOM_ISCOMMON = "cGroup.queryIsCGroupByGroupId";

	private static final String ACTION_CHAT_ROOM_QUERY_BY_ROOM_NAME = "chart.QueryRoomByRName";

	private static final String ACTION_TOKENREG = "push.tokenReg";

	private static final String ACTION_GET_MSGLIST = "push.messageList";

	private static final String ACTION_PUSH_MSG = "push.pushMsg";

	private static final String ACTION_CHAT_ROOM_LIST_BY_MEMBERID = "chart.QueryRoomByMemberName";

	private static final String ACTION_CHAT_ROOM_ADDTIME = "chart.addChatDateTime";
	private static final String ACTION_CHAT_ROOM_GETTIME = "chart.getChatDateTime";

	/**
	 * Returns a StringBuffer so each caller can keep appending its own parameters; an empty action
	 * returns null.
	 */
	public static StringBuffer getVerify(String action) {
		if (StringUtil.isEmpty(action))
			return null;
		// A fresh UUID nonce and the current millisecond time make each call's verify different,
		// even for two identical requests.
		String rand = UUID.randomUUID().toString();
		Long t = System.currentTimeMillis();
		// Request signature: MD5 over action, nonce, timestamp and the shared API secret
		String verify = MD5.getMD5(
				action + rand + t + "API_SECRET_PLACEHOLDER").toUpperCase();
		// The header elements always go out in the order action, rand, t, verify, and verify is
		// the upper-cased result of MD5.getMD5.
		StringBuffer sb = new StringBuffer();
		sb.append("<action>").append(action).append("</action>");
		sb.append("<rand>").append(rand).append("</rand>");
		sb.append("<t>").append(t).append("</t>");
		sb.append("<verify>").append(verify).append("</verify>");
		return sb;
	}

	/**
	 * Posts the bytes to path and returns the body of an HTTP 200 response. Any other status, any
	 * caught exception, and empty bytes or path all give null, so the result alone does not tell
	 * these cases apart.
	 */
	public static String sendXmlShortTime(byte[] date, String path) {

		if (date == null || date.length == 0 || StringUtil.isEmpty(path))
			return null;

		HttpURLConnection urlConnection = null;
		try {

			URL url = new URL(path);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// Short limits: 30 s to connect and 60 s to read, against 120 s and 300 s in sendXml.
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(60 * 1000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			// Content-Length is taken from the array itself, so it matches what dos.write sends.
			urlConnection.setRequestProperty("Content-Length",
					String.valueOf(date.length));
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConnection.setInstanceFollowRedirects(true);
			// The Connection: close header is only added on API levels above HONEYCOMB_MR2.
			if (Build.VERSION.SDK != null
					&& Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
				urlConnection.setRequestProperty("Connection", "close");
			DataOutputStream dos = new DataOutputStream(
					urlConnection.getOutputStream());
			dos.write(date);
			dos.flush();
			// The body is fully written and the stream closed before getResponseCode() waits for
			// the reply.
			dos.close();
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();

				String result = null;
				if (is == null)
					result = null;
				else
					result = readInputstream(is);
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;
	}

	/**
	 * Same request as sendXmlShortTime, but allows 120 s to connect and 300 s to read.
	 */
	public static String sendXml(byte[] date, String path) {

		if (date == null || date.length == 0 || StringUtil.isEmpty(path))
			return null;

		HttpURLConnection urlConnection = null;
		try {

			URL url = new URL(path);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(120 * 1000);
			urlConnection.setReadTimeout(300 * 1000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Length",
					String.valueOf(date.length));
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConnection.setInstanceFollowRedirects(true);
			if (Build.VERSION.SDK != null
					&& Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
				urlConnection.setRequestProperty("Connection", "close");
			DataOutputStream dos = new DataOutputStream(
					urlConnection.getOutputStream());
			dos.write(date);
			dos.flush();
			dos.close();
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();

				String result = null;
				if (is == null)
					result = null;
				else
					result = readInputstream(is);
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;
	}

	/**
	 * Reads the stream into memory at most 1024 bytes at a time until read returns -1, then
	 * decodes it with the platform default charset. A 2500-byte body needs at least three reads.
	 * An IOException gives null.
	 */
	private static String readInputstream(InputStream is) {
		String result = null;
		if (is != null) {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				is.close();
				result = baos.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Creates a room. roomName carries chatRoomId, naturalName carries the Base64 of
	 * chatRoomName's bytes, userid becomes the only owner and each selected user becomes a member.
	 */
	public static String addChatRoom(String chatRoomId, String chatRoomName,
			String userid, Set<FriendInfo> selectedUsers, String url) {

		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_ADD);
		// The settings after naturalName are constants, such as maxUsers 1000, persistent and
		// publicRoom true and membersOnly false, so every room created here gets them.
		sb.append("<chatRoom><roomName>").append(chatRoomId)
				.append("</roomName>").append("<naturalName>")
				.append(new String(Base64.encode(chatRoomName.getBytes())))
				.append("</naturalName>")
				.append("<description></description>")
				.append("<creationDate></creationDate>")
				.append("<modificationDate></modificationDate>")
				.append("<maxUsers>1000</maxUsers>")
				.append("<persistent>true</persistent>")
				.append("<publicRoom>true</publicRoom>")
				.append("<registrationEnabled>false</registrationEnabled>")
				.append("<canAnyoneDiscoverJID>false</canAnyoneDiscoverJID>")
				.append("<canOccupantsChangeSubject>false</canOccupantsChangeSubject>")
				.append("<canOccupantsInvite>false</canOccupantsInvite>")
				.append("<canChangeNickname>false</canChangeNickname>")
				.append("<logEnabled>true</logEnabled>")
				.append("<loginRestrictedToNickname>false</loginRestrictedToNickname>")
				.append("<membersOnly>false</membersOnly>")
				.append("<moderated>false</moderated>")
				.append("<broadcastPresenceRoles>")
				.append("<broadcastPresenceRole>moderator</broadcastPresenceRole>")
				.append("<broadcastPresenceRole>participant</broadcastPresenceRole>")
				.append("<broadcastPresenceRole>visitor</broadcastPresenceRole>")
				.append("</broadcastPresenceRoles><owners><owner>")
				.append(userid).append("</owner></owners><members>")
				.append(getMembers(selectedUsers)).append("</members>")
				.append("</chatRoom>");

		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * Writes one member element per user from getUser(), in the set's iteration order; an empty
	 * set gives an empty string and so an empty members element.
	 */
	private static String getMembers(Set<FriendInfo> selectedUsers) {
		StringBuilder sb = new StringBuilder();
		if (selectedUsers != null) {
			for (FriendInfo user : selectedUsers) {
				sb.append("<member>").append(user.getUser()).append("</member>");
			}
		} else {
			return null;
		}

		return sb.toString();
	}

	/**
	 * Deletes the room identified by chatRoomId.
	 */
	public static String delChatRoom(String chatRoomId, String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_DEL);
		sb.append("<roomName>").append(chatRoomId).append("</roomName>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * Renames a room by sending only a new naturalName, Base64-encoded the same way as in
	 * addChatRoom.
	 */
	public static String updateChatRoom(String newChatName, String chatRoomId,
			String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_UPD);
		sb.append("<roomName>").append(chatRoomId).append("</roomName>")
				.append("<naturalName>")
				.append(new String(Base64.encode(newChatName.getBytes())))
				.append("</naturalName>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}
	
	/**
	 * Sends only the signed header; the action alone asks for the full room list.
	 */
	public static String queryChatRooms(String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_LIST);
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}
	
	/**
	 * addTime and getTime send the same jid element and differ only in their action name.
	 */
	public static String addTime(String user, String url){
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_ADDTIME);
		sb.append("<jid>").append(user).append("</jid>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}
	
	public static String getTime(String user, String url){
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_GETTIME);
		sb.append("<jid>").append(user).append("</jid>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * Logs the whole request body, header included, at debug level before sending it.
	 */
	public static String queryChatRoomsByMemberId(String userId, String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_LIST_BY_MEMBERID);
		sb.append("<memberName>").append(userId).append("</memberName>");
		Log.d("queryChatRoomsByMemberId", sb.toString());
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	public static String queryChatRoomsByRoomName(String groupId, String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_QUERY_BY_ROOM_NAME);
		sb.append("<roomName>").append(groupId).append("</roomName>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	public static String queryMemberList(String groupId, String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_MEMBERLIST);
		sb.append("<roomName>").append(groupId).append("</roomName>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * addChatRoomMember and delChatRoomMember build the same body, with type fixed to members plus
	 * the room and jid, and differ only in their action.
	 */
	public static String addChatRoomMember(String groupId, String userId,
			String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_ADDMEMBER);
		sb.append("<type>").append("members").append("</type>")
				.append("<roomName>").append(groupId).append("</roomName>")
				.append("<jid>").append(userId).append("</jid>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	public static String delChatRoomMember(String groupId, String userId,
			String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_DELMEMBER);
		sb.append("<type>").append("members").append("</type>")
				.append("<roomName>").append(groupId).append("</roomName>")
				.append("<jid>").append(userId).append("</jid>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * The only request here whose parameters pass through escapeXml before they are inserted.
	 */
	public static String isCommonChatRoom(String groupId, String userId,
			String password, String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_CHAT_ROOM_ISCOMMON);
		sb.append("<userId>").append(escapeXml(userId)).append("</userId>")
				.append("<groupId>").append(escapeXml(groupId)).append("</groupId>")
				.append("<password>").append(escapeXml(password)).append("</password>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * Ampersands are replaced first; otherwise the &lt; produced for < would itself become
	 * &amp;lt;. For example, a<b&c becomes a&lt;b&amp;c. A null input is returned as null.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	/**
	 * Registers a push token for userid; device is always sent as 1.
	 */
	public static String tokenReg(String userid, String token, String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_TOKENREG);
		sb.append("<token>")
		  .append(token)
		  .append("</token>")
		  .append("<userid>")
		  .append(userid)
		  .append("</userid>");
		sb.append("<device>1</device>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * Requests the push message list for userid.
	 */
	public static String getMessageList(String userid,String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_GET_MSGLIST);
		sb.append("<userid>")
		  .append(userid)
		  .append("</userid>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * The message text is Base64-encoded from its default-charset bytes, while both user ids are
	 * appended as they are.
	 */
	public static String pushMsg(String toUserid,String fromUserId,String message,String url) {
		StringBuffer sb = new StringBuffer();
		sb = getVerify(ACTION_PUSH_MSG);
		sb.append("<sendUserId>")
		  .append(fromUserId)
		  .append("</sendUserId>")
		  .append("<receUserId>")
		  .append(toUserid)
		  .append("</receUserId>");
		sb.append("<message>")
		  .append(new String(Base64.encode(message.getBytes())))
		  .append("</message>");
		return sendXmlShortTime(sb.toString().getBytes(), url);
	}
}
