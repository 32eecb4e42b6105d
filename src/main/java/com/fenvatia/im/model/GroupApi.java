/*
 * Builds XML request bodies for a server's action interface, posts them over HTTP and returns the
 * raw reply text. Each request-building method starts from getVerify, which emits the action, a
 * random value, a millisecond timestamp and a digest of them. The method then appends its own
 * elements and hands the bytes to sendXmlShortTime. Both senders share one POST routine that
 * differs only in timeouts, and both return null on empty input, a non-200 status or any
 * exception. No state is kept between calls.
 */
package com.fenvatia.im.model;

import android.os.Build;

import com.fenvatia.im.controller.callrecord.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class GroupApi {
	/**
	 * Action names for the action element and the digest input; each request method below uses
	 * exactly one of them.
	 */
	private static final String ACTION_GET_MSGLIST = "push.messageList";
	
	private static final String ACTION_TOKENREG = "push.tokenReg";
	
	private static final String ACTION_PUSH_MSG = "push.pushMsg";//push.pushMsg
	
	private static final String ACTION_SEND_MSG = "chart.sendMsg";//chart.sendMsg
	private static final String ACTION_GROUP_LIST = "group.list";
	private static final String ACTION_GROUP_ADD = "group.add";
	private static final String ACTION_GROUP_DEL = "group.del";
	private static final String ACTION_GROUP_UPD = "group.upd";
	
	private static final String ACTION_GROUP_MEMBERLIST = "group.memberList";
	private static final String ACTION_GROUP_ADDMEMBER = "group.addMember";
	private static final String ACTION_GROUP_DELMEMBER = "group.delMember";
	
	
	
	/**
	 * 获得webservice接口验证参数
	 */
	public static StringBuffer getVerify(String action){
		// A null or empty action gives null; the methods here pass only non-empty constants.
		if(StringUtil.isEmpty(action)) return null;
		String rand = UUID.randomUUID().toString();
		Long t = System.currentTimeMillis();
		// The digest input is the action, UUID, time and a fixed salt string concatenated, hashed
		// by MD5.getMD5 and upper-cased; for action group.list, UUID r and time 12345 the hashed
		// text is group.list + r + 12345 + salt.
		String verify = MD5.getMD5(action + rand + t + "YOUR_API_SALT").toUpperCase();
		StringBuffer buffer = new StringBuffer();
		// The four elements are bare siblings with no enclosing root, and callers append their own
		// fields after verify.
		buffer.append("<action>").append(action).append("</action>");
		buffer.append("<rand>").append(rand).append("</rand>");
		buffer.append("<t>").append(t).append("</t>");
		buffer.append("<verify>").append(verify).append("</verify>");
		return buffer;
	}
	
	
	/**
	 * Posts the bytes to path with a 30 s connect timeout and a 60 s read timeout, and returns the
	 * body of a 200 reply, otherwise null.
	 */
	public static String sendXmlShortTime(byte[] date, String path){
		if(date == null || date.length == 0)return null;
		if(StringUtil.isEmpty(path))return null;
		String result = null;
		HttpURLConnection httpURLConnection = null;
		DataOutputStream out = null;
		InputStream in_getresult = null;
		try { 
			URL url = new URL(path);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setDoInput(true);// 设置输入和输出流
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setConnectTimeout(30000); 
			httpURLConnection.setReadTimeout(60000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(date.length));
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setInstanceFollowRedirects(true);
			// Above API level Honeycomb MR2 the request sends Connection: close, so the connection
			// is not kept for reuse; older levels leave the header unset.
			if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { 
			    httpURLConnection.setRequestProperty("Connection", "close"); 
			} 
			out = new DataOutputStream(httpURLConnection.getOutputStream());
			// 发送请求
			out.write(date);
			out.flush();
			out.close();
			// A non-200 reply leaves result null, and its body is never read.
			if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				in_getresult = httpURLConnection.getInputStream();
				if(in_getresult == null)return null;
				result = readInputstream(in_getresult);//获取服务器的响应内容
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// Runs on every path, including the early return, so the streams close and the
			// connection is released.
			try { if(out != null) out.close(); } catch (IOException e) {}
			try { if(in_getresult != null) in_getresult.close(); } catch (IOException e) {}
			if(httpURLConnection != null) httpURLConnection.disconnect();
		}
		return result;
	}
	/**
	 * Same routine as sendXmlShortTime, with a 120 s connect timeout and a 300 s read timeout.
	 */
	public static String sendXml(byte[] date, String path){
		if(date == null || date.length == 0)return null;
		if(StringUtil.isEmpty(path))return null;
		String result = null;
		HttpURLConnection httpURLConnection = null;
		DataOutputStream out = null;
		InputStream in_getresult = null;
		try { 
			URL url = new URL(path);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setDoInput(true);// 设置输入和输出流
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setConnectTimeout(120000); 
			httpURLConnection.setReadTimeout(300000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(date.length));
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setInstanceFollowRedirects(true);
			if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { 
			    httpURLConnection.setRequestProperty("Connection", "close"); 
			} 
			out = new DataOutputStream(httpURLConnection.getOutputStream());
			// 发送请求
			out.write(date);
			out.flush();
			out.close();
			if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				in_getresult = httpURLConnection.getInputStream();
				if(in_getresult == null)return null;
				result = readInputstream(in_getresult);//获取服务器的响应内容
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			try { if(out != null) out.close(); } catch (IOException e) {}
			try { if(in_getresult != null) in_getresult.close(); } catch (IOException e) {}
			if(httpURLConnection != null) httpURLConnection.disconnect();
		}
		return result;
	}
	
	
	/**
	 * Copies the stream in 1 KB reads until read returns -1, closes it and decodes the bytes with
	 * the platform default charset via toString(); a null stream or an I/O error gives null.
	 */
	private static String readInputstream(InputStream in){
		if(in != null){
			int len = 0;
			byte[] buff = new byte[1024];
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {
				while((len = in.read(buff)) != -1)stream.write(buff, 0, len);
				in.close();
				return stream.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/** 添加群组 **/
	public static String addGroup(String groupname,String userid,String url){
		StringBuffer buffer = new StringBuffer();
		// The verify header replaces the empty buffer, so the body reads action, rand, t, verify,
		// groupname, userid in that order; getBytes() encodes it in the platform default charset.
		buffer = getVerify(ACTION_GROUP_ADD);
		buffer.append("<groupname>").append(groupname).append("</groupname>");
		buffer.append("<userid>").append(userid).append("</userid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 删除群操 **/
	public static String delGroup(String groupname,String userid,String url){
		StringBuffer buffer = new StringBuffer();
		// Deletion is sent by group name and user id, with no group id.
		buffer = getVerify(ACTION_GROUP_DEL);
		buffer.append("<groupname>").append(groupname).append("</groupname>");
		buffer.append("<userid>").append(userid).append("</userid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 更改群名称**/
	public static String updateGroup(String newGroupname,String groupid,String userid,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_GROUP_UPD);
		// The new name goes in the same groupname element that addGroup uses, followed by groupid
		// and userid.
		buffer.append("<groupname>").append(newGroupname).append("</groupname>");
		buffer.append("<groupid>").append(groupid).append("</groupid>");
		buffer.append("<userid>").append(userid).append("</userid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 获取群列表 **/
	public static String queryGroup(String userid,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_GROUP_LIST);
		// The reply is the raw list XML that GroupManager.queryGroup parses.
		buffer.append("<userid>").append(userid).append("</userid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 获取指定组的成员列表 **/
	public static String queryMemberList(String groupid,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_GROUP_MEMBERLIST);
		buffer.append("<groupid>").append(groupid).append("</groupid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 添加群组成员 **/
	public static String addGroupMember(String groupid,String userid,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_GROUP_ADDMEMBER);
		buffer.append("<groupid>").append(groupid).append("</groupid>");
		buffer.append("<userid>").append(userid).append("</userid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}

	/** 删除群组成员**/
	public static String delGroupMember(String groupid,String userid,String url){
		StringBuffer buffer = new StringBuffer();
		// Adding and removing a member share the groupid, userid layout and differ only in the
		// action.
		buffer = getVerify(ACTION_GROUP_DELMEMBER);
		buffer.append("<groupid>").append(groupid).append("</groupid>");
		buffer.append("<userid>").append(userid).append("</userid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 注册token **/
	public static String tokenReg(String userid,String token,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_TOKENREG);
		buffer.append("<token>").append(token).append("</token>");
		buffer.append("<userid>").append(userid).append("</userid>");
		// The device element is always the constant 1.
		buffer.append("<device>1</device>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 获得消息列表 **/
	public static String getMessageList(String userid,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_GET_MSGLIST);
		buffer.append("<userid>").append(userid).append("</userid>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 安卓端发送离线消息 **/
	public static String pushMsg(String toUserid,String fromUserId,String message,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_PUSH_MSG);
		buffer.append("<sendUserId>").append(fromUserId).append("</sendUserId>");
		buffer.append("<receUserId>").append(toUserid).append("</receUserId>");
		buffer.append("<message>");
		// A non-blank message is Base64-encoded from its platform-default bytes; null or
		// whitespace-only text sends an empty message element.
		if(message != null && !("").equals(message.trim())){
			buffer.append(new String(Base64.encode(message.getBytes())));
		}else{
			buffer.append("");
		}
		buffer.append("</message>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
	/** 安卓端发送离线消息给苹果端**/
	public static String sendToIOSMsg(String roomName,String fromUserId,String message,String url){
		StringBuffer buffer = new StringBuffer();
		buffer = getVerify(ACTION_SEND_MSG);
		buffer.append("<sendUserId>").append(fromUserId).append("</sendUserId>");
		buffer.append("<roomName>").append(roomName).append("</roomName>");
		buffer.append("<message>");
		// Unlike pushMsg, the message is appended unencoded and with no blank check, so a null
		// message becomes the text null; the target is roomName, not a user id.
		buffer.append(message);
		buffer.append("</message>");
		return sendXmlShortTime(buffer.toString().getBytes(), url);
	}
	
}
