/*
 * Creates, joins and posts to XMPP multi-user chat rooms over a connection given through
 * setConnection, which must be set before any other instance method runs. createRoom, invite and
 * joinMultiUserChat build room addresses as the name plus "@conference." plus the connection's
 * service name. Outgoing group messages are turned from ImMsg objects into groupchat stanzas, with
 * any attachment carried as a packet extension.
 */
package com.fenvatia.im.controller;

import com.fenvatia.im.model.ImageExtension;
import com.fenvatia.im.model.LocationExtension;
import com.fenvatia.im.model.VcardExtension;
import com.fenvatia.im.model.VideoExtension;
import com.fenvatia.im.model.VoiceExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class RoomController {
	private Connection connection;

	public RoomController() {
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Creates the room with roomName as the nickname and answers its configuration form. It then
	 * joins with the local part of the current user's JID and no history. It returns false only on
	 * XMPPException; other exceptions propagate to the caller.
	 */
	public boolean createRoom(final String roomName) {
		try {
			final MultiUserChat muc = new MultiUserChat(connection, roomName
					+ "@conference." + connection.getServiceName());
			muc.create(roomName);

			// 获得聊天室的配置表单
			Form form = muc.getConfigurationForm();
			// 根据原始表单创建一个要提交的新表单。
			Form submitForm = form.createAnswerForm();
			// 向要提交的表单添加默认答复
			Iterator<FormField> fields = form.getFields();
			// Every non-hidden field with a variable first takes the server's default, so the
			// submitted form is complete. The explicit answers below then replace those values.
			while (fields.hasNext()) {
				FormField field = fields.next();
				if (!FormField.TYPE_HIDDEN.equals(field.getType())
						&& field.getVariable() != null) {
					// 设置默认值作为答复
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}
			// 设置聊天室的新拥有者
			List<String> owners = new ArrayList<String>();
			owners.add(connection.getUser());
			// Each answer here needs a matching field in the server's form. Smack's setAnswer
			// rejects an unknown variable with an IllegalArgumentException, which the
			// XMPPException catch does not handle.
			submitForm.setAnswer("muc#roomconfig_roomowners", owners);
			// 设置聊天室是持久聊天室，即将要被保存下来
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			// 房间仅对成员开放
			submitForm.setAnswer("muc#roomconfig_membersonly", false);
			// 允许占有者邀请其他人
			submitForm.setAnswer("muc#roomconfig_allowinvites", true);
			// 登录房间对话
			submitForm.setAnswer("muc#roomconfig_enablelogging", true);
			// 仅允许注册的昵称登录
			submitForm.setAnswer("x-muc#roomconfig_reservednick", true);
			// 允许使用者修改昵称
			submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
			// 允许用户注册房间
			submitForm.setAnswer("x-muc#roomconfig_registration", false);

			submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", true);
			// 发送已完成的表单（有默认值）到服务器来配置聊天室
			muc.sendConfigurationForm(submitForm);

			DiscussionHistory history = new DiscussionHistory();
			// Zero stanzas means the server replays no earlier room messages on join.
			history.setMaxStanzas(0);
			muc.join(StringUtils.parseName(connection.getUser()), null, history,
					SmackConfiguration.getPacketReplyTimeout());
			System.out.println("会议室加入成功........");
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 邀请用户加入房间
	 * 
	 * @param roomName
	 *            房间的参数
	 * @param user
	 *            邀请用户
	 * @param reason
	 *            加入原因
	 */
	public void invite(String roomName, String user, String reason) {
		// 邀请其他人加入会议室
		MultiUserChat muc = new MultiUserChat(connection, roomName
				+ "@conference." + connection.getServiceName());
		// 邀请用户加入会议室
		muc.invite(user, reason);
		// 离开会议室
		muc.leave();
	}

	/**
	 * 邀请方 加入房间
	 * 
	 * @param user
	 *            用户jid
	 * @param password
	 *            房间密码
	 * @param roomsName
	 *            房间名
	 */
	public MultiUserChat joinMultiUserChat(String user, String password,
			String roomsName) {
		MultiUserChat muc = null;
		try {
			// 使用XMPPConnection创建一个MultiUserChat窗口
			muc = new MultiUserChat(connection, roomsName + "@conference."
					+ connection.getServiceName());
			// 不接收历史消息
			DiscussionHistory history = new DiscussionHistory();
			history.setMaxStanzas(0);
			// 用户加入聊天室
			muc.join(user, password, history,
					SmackConfiguration.getPacketReplyTimeout());
			System.out.println("会议室加入成功........");
		} catch (XMPPException e) {
			e.printStackTrace();
			// Returns null when joining fails, so callers must check the result before using the
			// room.
			muc = null;
			System.out.println("会议室加入失败........");
		}
		return muc;
	}

	/**
	 * 获取在线房间用户
	 * 
	 * @return
	 */
	public static List<String> findMulitUser(MultiUserChat muc) {
		// Occupant addresses have the form room@service/nickname. parseResource keeps only the
		// nickname, so the list holds nicknames, not full addresses.
		List<String> listUser = new ArrayList<String>();
		Iterator<String> it = muc.getOccupants();
		// 遍历出聊天室人员名称
		while (it.hasNext()) {
			// 聊天室成员名字
			String name = StringUtils.parseResource(it.next());
			listUser.add(name);
		}
		return listUser;
	}
	
	/**
	 * 发送群聊消息
	 * 
	 * @param imMsg
	 * @throws IMException
	 */
	public void sendMessage(ImMsg imMsg) throws IMException {
		if (imMsg == null)
			return;
		try {
			// The new packet ID is written back into imMsg before sending, so the caller's object
			// carries the ID of the stanza actually sent. Any failure, including a null
			// connection, is rethrown as IMException.
			imMsg.setPacketId(Packet.nextID());
			Message message = makeImMsgToMessage(imMsg);
			connection.sendPacket(message);
		} catch (Exception e) {
			throw new IMException("send message error");
		}
	}

	private Message makeImMsgToMessage(ImMsg imMsg) {
		// imMsg.getUser() is used as given for the recipient address; no conference suffix is
		// added here.
		Message message = new Message(imMsg.getUser(),
				Message.Type.groupchat);
		String body = imMsg.getBody();
		// Null or empty bodies are left unset rather than sent as an empty body.
		if (body != null && !"".equals(body))
			message.setBody(imMsg.getBody());
		message.setPacketID(imMsg.getPacketId());
		Object attachment = imMsg.getAttachment();
		if (attachment == null)
			return message;
		// Only the first matching attachment type is added as an extension. An attachment of any
		// other type is ignored, and the message goes without it.
		if (attachment instanceof Image) {
			message.addExtension(new ImageExtension((Image) attachment));
		} else if (attachment instanceof Video) {
			message.addExtension(new VideoExtension((Video) attachment));
		} else if (attachment instanceof Voice) {
			message.addExtension(new VoiceExtension((Voice) attachment));
		} else if (attachment instanceof MyLocation) {
			message.addExtension(new LocationExtension((MyLocation) attachment));
		} else if (attachment instanceof Vcard) {
			message.addExtension(new VcardExtension((Vcard) attachment));
		}
		return message;
	}

}
