/*
 * Process-wide singleton that turns app-level ImMsg objects into Smack Message packets, sends them
 * over the Connection supplied through setConnection, and relays incoming-message and reply events
 * to registered listeners. sendMessage assigns and stores a packet id if one is missing, converts
 * the message with makeImMsgToMessage, sends it and records a status in the core DB. It then
 * starts background threads that fire a reply event and push an HTTP notification. sendGroupMsg
 * reuses sendMessage once per member, and every listener operation synchronizes on the listener
 * list itself.
 */
package com.fenvatia.im.controller;

import android.util.Base64;

import com.fenvatia.im.model.ApprovalExtension;
import com.fenvatia.im.model.AttendanceExtension;
import com.fenvatia.im.model.FileExtension;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.ImageExtension;
import com.fenvatia.im.model.LocationExtension;
import com.fenvatia.im.model.ScheduleExtension;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.VcardExtension;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.im.model.VideoChatExtension;
import com.fenvatia.im.model.VideoExtension;
import com.fenvatia.im.model.VoiceExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天消息控制类
 * 
 */
public class ChatController
{
	/**
	 * 消息控制类对象
	 */
	private static ChatController chatController = new ChatController();
	/**
	 * 收到im消息监听器
	 */
	private List<ReceiveImMsgListener> receiveImMsgListeners = new ArrayList<ReceiveImMsgListener>();
	/**
	 * 连接对象
	 */
	private Connection connection;

	/**
	 * Private constructor: the eagerly built static instance is the only one, so all callers share
	 * one connection and one listener list.
	 */
	private ChatController()
	{
	}

	public static ChatController getChatController()
	{
		return chatController;
	}

	/**
	 * Must be called before sendMessage, sendGroupMsg or makeImMsgToMessage, which use connection
	 * without a null check; only sendPresence tolerates a null connection.
	 */
	public void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * 得到连接
	 */
	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * 发送消息
	 * @param imMsg 消息对象
	 * @throws IMException 
	 */
	public void sendMessage(final ImMsg imMsg) throws IMException
	{
		// A null message is ignored without an exception.
		if (imMsg != null)
		{
			try
			{
				String msgId = imMsg.getPacketId();
				// A missing id gets a random UUID, written to both the message and its DB row
				// before conversion, so the packet ID sent matches the stored row and the status
				// update below can find it.
				if (StringUtil.isEmpty(msgId))
				{
					msgId = UUID.randomUUID().toString();
					imMsg.setPacketId(msgId);
					IMManager.getCoreDBProvider().updateMsg(imMsg, false);
				}
				Message message = makeImMsgToMessage(imMsg);
				final String user = message.getTo();
				connection.sendPacket(message);
				// Records status code 9 for this packet ID, reached only if sendPacket returned
				// without throwing.
				IMManager.getCoreDBProvider().updateMsgStatus(
						message.getPacketID(), 9);
				// Only messages with no chat-room and no join-room extension schedule the reply
				// event: a thread waits 700 ms, then calls processReplyImMsg on every listener,
				// and it still fires if the sleep is interrupted.
				if (imMsg.getChatRoomExtension() == null
						&& imMsg.getJoinRoomExtension() == null)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								Thread.sleep(700);
								ChatController.getChatController().fireReceiveReplyImMsg();
							} catch (InterruptedException e)
							{
								e.printStackTrace();
								ChatController.getChatController()
										.fireReceiveReplyImMsg();
							}
						}
					});
					t.start();
				}
				// The push runs on its own thread for every sent message, so its outcome does not
				// reach the outer catch. Room messages are pushed by group id, all others to the
				// recipient taken from the built Message.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if(imMsg.getChatRoomExtension() !=null){
							pushChatRoomMsg(imMsg.getGroupid(), connection.getUser(), imMsg);
						}else{
							pushMsg(user, connection.getUser(), imMsg);
						}
					}
				}).start();
			} catch (Exception e)
			{
				// Every failure, including a null connection, surfaces as this single IMException
				// text.
				throw new IMException("send message error");
			}
		}
	}

	/**
	 * 通过HTTP接口推送单聊消息通知
	 */
	private void pushMsg(String toUser, String fromUser, ImMsg imMsg)
	{
		String host = IMManager.getImManager().getHost();
		String url = "http://" + host + ":" + IMManager.tomcat_port + "";
		String msg = "";
		// The body is the notification text unless both an attachment and a message type are set;
		// then the type string is sent instead.
		if (imMsg.getAttachment() == null || imMsg.getMsgType() == null)
		{
			msg = imMsg.getBody();
		}
		else
		{
			msg = imMsg.getMsgType();
		}
		// The "/Smack" resource is stripped from the sender, e.g. "u@srv/Smack" becomes "u@srv".
		GroupApi.pushMsg(toUser, fromUser.replace("/Smack", ""), msg, url);
	}
	
	/**
	 * 通过HTTP接口推送聊天室消息通知
	 */
	private void pushChatRoomMsg(String roomName, String fromUser, ImMsg imMsg)
	{
		String host = IMManager.getImManager().getHost();
		String url = "http://" + host + ":" + IMManager.tomcat_port + "";
		String msg = "";
		if (imMsg.getAttachment() == null || imMsg.getMsgType() == null)
		{
			msg = imMsg.getBody();
		}
		else
		{
			msg = imMsg.getMsgType();
		}
		// Same text selection as pushMsg, but sent to the room name through the room endpoint.
		GroupApi.sendToIOSMsg(roomName, fromUser.replace("/Smack", ""), msg, url);
	}

	/**
	 * 发送群组消息
	 * @param imMsg
	 * @param list 群成员
	 */
	public boolean sendGroupMsg(ImMsg imMsg, List<FriendInfo> list)
	{
		try
		{
			// The same ImMsg is reused for every member: setUser overwrites the recipient each
			// time, and since sendMessage stores a packet id on the first pass, all members
			// receive that same id.
			for (FriendInfo fi : list)
			{
				// the sender itself, by bare JID or by name
				if (!StringUtils.parseBareAddress(connection.getUser()).equals(fi.getUser())
						&& !StringUtils.parseName(connection.getUser()).equals(fi.getUser()))
				{
					// Bare names are qualified with the service name, e.g. "bob" becomes "bob@"
					// plus the service name; names already containing "@" are used unchanged.
					if (!fi.getUser().contains("@"))
					{
						imMsg.setUser(fi.getUser() + "@"
								+ connection.getServiceName());
					} else
					{
						imMsg.setUser(fi.getUser());
					}
					sendMessage(imMsg);
				}
			}
			// An empty list also returns true. The first failure returns false, and members after
			// it are not sent to.
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送在线状态
	 * @param p 发送状态packet
	 * @return
	 */
	public boolean sendPresence(Presence p)
	{
		boolean ret = false;
		try
		{
			// Returns false when there is no connection or when sending throws.
			if (connection != null)
			{
				connection.sendPacket(p);
				ret = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 发送消息状态
	 * @param to 对方的用户id
	 * @param id 消息id
	 * @param messageEventType 
	 */
	public void sendMessageEvent(String to, String id, int messageEventType)
	{
	}

	/**
	 * imMsg转换成message
	 * @param imMsg 消息对象
	 * @return Message
	 */
	private Message makeImMsgToMessage(ImMsg imMsg)
	{
		// Null and empty bodies both encode an empty byte array, so the body element is always
		// set. Base64.DEFAULT output includes line breaks, and getBytes uses the platform charset.
		Message message = new Message(imMsg.getUser(), Message.Type.chat);
		String body = imMsg.getBody();
		if (body != null && !"".equals(body))
		{
			message.setBody(new String(Base64.encode(imMsg.getBody().getBytes(), Base64.DEFAULT)));
		}else
		{
			message.setBody(new String(Base64.encode("".getBytes(), Base64.DEFAULT)));
		}
		message.setPacketID(imMsg.getPacketId());
		// For room messages, the type becomes groupchat and the recipient set at construction is
		// replaced by groupid@conference. plus the service name.
		if (imMsg.getChatRoomExtension() != null)
		{
			message.setType(Message.Type.groupchat);
			message.setTo(imMsg.getGroupid() + "@conference." + connection.getServiceName());
		} else
		{
			message.setType(Message.Type.chat);
		}
		if (imMsg.getJoinRoomExtension() != null)
		{
			message.addExtension(imMsg.getJoinRoomExtension());
		}
		if (imMsg.getDeleteRoomExtension() != null)
		{
			message.addExtension(imMsg.getDeleteRoomExtension());
		}
		if (imMsg.getUpdateRoomExtension() != null)
		{
			message.addExtension(imMsg.getUpdateRoomExtension());
		}

		if (imMsg.getChatRoomExtension() != null)
		{
			message.addExtension(imMsg.getChatRoomExtension());
		}
		if (imMsg.getClusterExtension() != null)
		{
			message.addExtension(imMsg.getClusterExtension());
		}
		// At most one attachment extension is added; the first matching type wins, and an
		// attachment of any other type adds nothing. A VerifyExtension is attached as-is, while
		// the other types are wrapped.
		Object objAtt = imMsg.getAttachment();
		if (objAtt != null)
		{
			if (objAtt instanceof Image)
			{
				message.addExtension(new ImageExtension((Image) objAtt));
			} else if (objAtt instanceof Video)
			{
				message.addExtension(new VideoExtension((Video) objAtt));
			} else if (objAtt instanceof Voice)
			{
				message.addExtension(new VoiceExtension((Voice) objAtt));
			} else if (objAtt instanceof MyLocation)
			{
				message.addExtension(new LocationExtension((MyLocation) objAtt));
			} else if (objAtt instanceof Vcard)
			{
				message.addExtension(new VcardExtension((Vcard) objAtt));

			} else if (objAtt instanceof VerifyExtension)
			{
				message.addExtension((VerifyExtension) objAtt);

			} else if (objAtt instanceof File)
			{
				message.addExtension(new FileExtension((File) objAtt));
			}else if (objAtt instanceof VideoChatInviteMsg)
			{
				VideoChatInviteMsg invite = (VideoChatInviteMsg) objAtt;
				message.addExtension(new VideoChatExtension(invite.getId(),invite.getNickName(),invite.getMsg_Type(),invite.getRoomId(),invite.getTalktime()));
			}else if (objAtt instanceof Schedule) {
				Schedule mSchedule = (Schedule) objAtt;
				message.addExtension(new ScheduleExtension(mSchedule));
			}else if (objAtt instanceof Approval) {
				Approval mApproval = (Approval) objAtt;
				message.addExtension(new ApprovalExtension(mApproval));
			}else if (objAtt instanceof Attendance) {
				Attendance mAttendance = (Attendance) objAtt;
				message.addExtension(new AttendanceExtension(mAttendance));
			}
		}
		return message;
	}

	/**
	 * Null is rejected with a NullPointerException; a listener already present (by equals) is not
	 * added twice.
	 */
	public void addReceiveImMsgListener(ReceiveImMsgListener receiveImMsgListener)
	{
		synchronized (receiveImMsgListeners)
		{
			if (receiveImMsgListener == null)
			{
				throw new NullPointerException("receiveImMsgListener is null");
			}
			if (!receiveImMsgListeners.contains(receiveImMsgListener))
			{
				receiveImMsgListeners.add(receiveImMsgListener);
			}
		}
	}

	public void removeReceiveImMsgListener(ReceiveImMsgListener receiveImMsgListener)
	{
		synchronized (receiveImMsgListeners)
		{
			if (receiveImMsgListener == null)
			{
				throw new NullPointerException("receiveImMsgListener is null");
			}
			if (receiveImMsgListeners.contains(receiveImMsgListener))
			{
				receiveImMsgListeners.remove(receiveImMsgListener);
			}
		}
	}

	public void removeAllReceiveImMsgListener()
	{
		synchronized (receiveImMsgListeners)
		{
			if (receiveImMsgListeners != null)
			{
				receiveImMsgListeners.clear();
			}
		}
	}

	/**
	 * Listeners run while the list lock is held and the list is being iterated, so a callback must
	 * not add or remove listeners.
	 */
	public void fireReceiveImMsg(ImMsg imMsg)
	{
		synchronized (receiveImMsgListeners)
		{
			for (ReceiveImMsgListener receiveImMsgListener : this.receiveImMsgListeners)
			{
				receiveImMsgListener.processImMsg(imMsg);
			}
		}
	}
	
	/**
	 * Carries no payload; sendMessage's delayed thread is what triggers it.
	 */
	public void fireReceiveReplyImMsg()
	{
		synchronized (receiveImMsgListeners)
		{
			for (ReceiveImMsgListener receiveImMsgListener : this.receiveImMsgListeners)
			{
				receiveImMsgListener.processReplyImMsg();
			}
		}
	}
}
