package com.fenvatia.imdemo.controller.webrtc;

import android.content.Context;
import android.content.Intent;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.HandlerUnit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoChatController {
	public static VideoChatController instance = new VideoChatController();
	public static VideoChatListener listener;
	
	private String user;
	private String userName;
	private static int limit_time = 0;
	public long startTime;
	private String roomId = "";
	private Boolean isChat = false;
	public boolean isMakeCall = false;
	
	private Context mContext = IMApplication.context;
	
	private VideoChatController() {
		
	}
	
	public void handlerMsg(Context context, ImMsg msg) {
		this.mContext = context;
		final VideoChatInviteMsg inviteVideoMsg = (VideoChatInviteMsg)msg.getAttachment();
		if (inviteVideoMsg.getMsg_Type().equals("ask")) {
			synchronized (isChat) {
				if(!isChat || roomId.equals("")) {
					user = inviteVideoMsg.getId();
					userName = inviteVideoMsg.getNickName();
					roomId = inviteVideoMsg.getRoomId();
					isChat = true;
					isMakeCall = false;
					String broadcastIntent = "com.fenvatia.imdemo.videocall";
					Intent i = new Intent(broadcastIntent);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.sendBroadcast(i);
				}
			}
		} else if (inviteVideoMsg.getMsg_Type().equals("agree")) {
			if(roomId.equals(inviteVideoMsg.getRoomId()) && !roomId.equals("")) {
				startTime = System.currentTimeMillis();
				isChat = true;
				if(listener != null) {
					listener.onVideoChatAgree();
				}
			}
		} else if (inviteVideoMsg.getMsg_Type().equals("refuse")) {
			if(roomId.equals(inviteVideoMsg.getRoomId()) && !roomId.equals("")) {
				msg.setUserName(userName);
				CoreDBProvider.getInstance().updateOrCreateSession(msg);
				if(HandlerUnit.getSessionHandler() != null) {
					HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
				}
				isChat = false;
				roomId = "";
				if(listener != null) {
					listener.onVideoChatRefuse();
				}
			}
		} else if (inviteVideoMsg.getMsg_Type().equals("end")) {
			if(roomId.equals(inviteVideoMsg.getRoomId()) && !roomId.equals("")) {
				msg.setUserName(userName);
				CoreDBProvider.getInstance().updateOrCreateSession(msg);
				if(HandlerUnit.getSessionHandler() != null) {
					HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
				}
				isChat = false;
				roomId = "";
				if(listener != null) {
					listener.onVideoChatRefuse();
				}
			}
		} else if (inviteVideoMsg.getMsg_Type().equals("error")) {
			if(roomId.equals(inviteVideoMsg.getRoomId()) && !roomId.equals("")) {
				isChat = false;
				roomId = "";
				if(listener != null) {
					listener.onVideoChatRefuse();
				}
			}
		} else if (inviteVideoMsg.getMsg_Type().equals("version_low")) {
			if(roomId.equals(inviteVideoMsg.getRoomId()) && !roomId.equals("")) {
				isChat = false;
				roomId = "";
				if(listener != null) {
					listener.onVersionLow();
				}
			}
		}
	}
	 
	
	public void startTiming() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				limit_time = 0;
				isChat = false;
				while(limit_time < 20 && !isChat) {
					try {
						Thread.sleep(1 * 1000);
					} catch(Exception e) {
					}
					limit_time ++;
				}
				if (!isChat && !roomId.equals("") && listener != null) {
					listener.onTimeOut();
				}
			}
		}).start();
	}
	
	public boolean makeCall(String member, String memberName) {
		synchronized (isChat) {
			if(isChat) {
				return false;
			} else {
				isChat = true;
				this.user = member;
				this.userName = memberName;
				roomId = String.valueOf(System.currentTimeMillis());
				isMakeCall = true;
				startTime = System.currentTimeMillis();
				String body = mContext.getString(R.string.apprtcdemo_activity_video_chat_ask);
				VideoChatInviteMsg inviteVideoMsg = new VideoChatInviteMsg();
				String tmp = IMManager.getImManager().getConnection().getUser();
				if(tmp.contains("/")) {
					inviteVideoMsg.setId(tmp.substring(0, tmp.indexOf("/")));
				} else {
					inviteVideoMsg.setId(tmp);
				}
				inviteVideoMsg.setNickName(IMApplication.mySelf.getNickName());
				inviteVideoMsg.setRoomId(roomId);
				inviteVideoMsg.setMsg_Type("ask");
				ImMsg msg = new ImMsg(null, member, body, inviteVideoMsg, System.currentTimeMillis(), true, 0);
				try {
					if(IMManager.getImManager().getChatController() != null) {
						IMManager.getImManager().getChatController().sendMessage(msg);
						return true;
					}
				} catch (IMException e) {
					e.printStackTrace();
					return true;
				}
				return false;
			}
		}
	}
	
	public void agreeVideoChat() {
		startTime = System.currentTimeMillis();
		isChat = true;
		String body = mContext.getString(R.string.apprtcdemo_activity_video_chat_agree);
		VideoChatInviteMsg inviteVideoMsg = new VideoChatInviteMsg();
		String tmp = IMManager.getImManager().getConnection().getUser();
		if(tmp.contains("/")) {
			inviteVideoMsg.setId(tmp.substring(0, tmp.indexOf("/")));
		} else {
			inviteVideoMsg.setId(tmp);
		}
		inviteVideoMsg.setNickName(IMApplication.mySelf.getNickName());
		inviteVideoMsg.setRoomId(roomId);
		inviteVideoMsg.setMsg_Type("agree");
		ImMsg msg = new ImMsg(null, user, body, inviteVideoMsg, System.currentTimeMillis(), true, 0);
		try {
			IMManager.getImManager().getChatController().sendMessage(msg);
		} catch (IMException e) {
			e.printStackTrace();
		}
	}
	
	public void refuseVideoChat() {
		String body = mContext.getString(R.string.apprtcdemo_activity_video_chat_refuse);
		VideoChatInviteMsg inviteVideoMsg = new VideoChatInviteMsg();
		String tmp = IMManager.getImManager().getConnection().getUser();
		if(tmp.contains("/")) {
			inviteVideoMsg.setId(tmp.substring(0, tmp.indexOf("/")));
		} else {
			inviteVideoMsg.setId(tmp);
		}
		inviteVideoMsg.setNickName(IMApplication.mySelf.getNickName());
		inviteVideoMsg.setRoomId(roomId);
		inviteVideoMsg.setMsg_Type("refuse");
		ImMsg msg = new ImMsg(null, user, body, inviteVideoMsg, System.currentTimeMillis(), true, 0);
		msg.setUserName(userName);
		try {
			CoreDBProvider.getInstance().addMsg(msg);
			CoreDBProvider.getInstance().updateOrCreateSession(msg);
			if(HandlerUnit.getSessionHandler() != null) {
				HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
			}
			
			IMManager.getImManager().getChatController().sendMessage(msg);
			isChat = false;
			roomId = "";
		} catch (IMException e) {
			e.printStackTrace();
		}
	}
	
	public void endVideoChat() {
		String body = mContext.getString(R.string.apprtcdemo_activity_video_chat_end);
		VideoChatInviteMsg inviteVideoMsg = new VideoChatInviteMsg();
		String tmp = IMManager.getImManager().getConnection().getUser();
		if(tmp.contains("/")) {
			inviteVideoMsg.setId(tmp.substring(0, tmp.indexOf("/")));
		} else {
			inviteVideoMsg.setId(tmp);
		}
		inviteVideoMsg.setNickName(IMApplication.mySelf.getNickName());
		inviteVideoMsg.setRoomId(roomId);
		inviteVideoMsg.setMsg_Type("end");
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("mm:ss");
		// The value is a duration, so the device time zone must not shift it
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		inviteVideoMsg.setTalktime(sdf.format(new Date(System.currentTimeMillis() - startTime)));
		ImMsg msg = new ImMsg(null, user, body, inviteVideoMsg, System.currentTimeMillis(), true, 0);
		msg.setUserName(userName);
		try {
			CoreDBProvider.getInstance().addMsg(msg);
			CoreDBProvider.getInstance().updateOrCreateSession(msg);
			if(HandlerUnit.getSessionHandler() != null) {
				HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
			}
			
			IMManager.getImManager().getChatController().sendMessage(msg);
			isChat = false;
			roomId = "";
		} catch (IMException e) {
			e.printStackTrace();
		}
	}
	
	public void errorVideoChat() {
		VideoChatInviteMsg inviteVideoMsg = new VideoChatInviteMsg();
		String tmp = IMManager.getImManager().getConnection().getUser();
		if(tmp.contains("/")) {
			inviteVideoMsg.setId(tmp.substring(0, tmp.indexOf("/")));
		} else {
			inviteVideoMsg.setId(tmp);
		}
		inviteVideoMsg.setNickName(IMApplication.mySelf.getNickName());
		inviteVideoMsg.setRoomId(roomId);
		inviteVideoMsg.setMsg_Type("error");
		ImMsg msg = new ImMsg(null, user, "", inviteVideoMsg, System.currentTimeMillis(), true, 0);
		msg.setUserName(userName);
		try {
			IMManager.getImManager().getChatController().sendMessage(msg);
			isChat = false;
			roomId = "";
		} catch (IMException e) {
			e.printStackTrace();
		}
	}
	
	public void onVersionLow() {
		VideoChatInviteMsg inviteVideoMsg = new VideoChatInviteMsg();
		String tmp = IMManager.getImManager().getConnection().getUser();
		if(tmp.contains("/")) {
			inviteVideoMsg.setId(tmp.substring(0, tmp.indexOf("/")));
		} else {
			inviteVideoMsg.setId(tmp);
		}
		inviteVideoMsg.setNickName(IMApplication.mySelf.getNickName());
		inviteVideoMsg.setRoomId(roomId);
		inviteVideoMsg.setMsg_Type("version_low");
		ImMsg msg = new ImMsg(null, user, "", inviteVideoMsg, System.currentTimeMillis(), true, 0);
		msg.setUserName(userName);
		try {
			IMManager.getImManager().getChatController().sendMessage(msg);
			isChat = false;
			roomId = "";
		} catch (IMException e) {
			e.printStackTrace();
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	

	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getRoomId() {
		return roomId;
	}



	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	
	
	public void clearData() {
		this.user = "";
		this.userName = "";
		this.roomId = "";
		this.isChat = false;
		this.isMakeCall = false;
	}
}
