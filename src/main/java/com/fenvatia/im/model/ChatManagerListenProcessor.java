/*
 * Connects Smack chats to the app's ReceiveImMsgListener callbacks. Every chat, whether created
 * locally or by an incoming message, gets the one shared MessageListenProcessor. Each chat or
 * groupchat message it receives becomes an ImMsg, which is handed to every listener in list order.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.ReceiveImMsgListener;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class ChatManagerListenProcessor implements ChatManagerListener {

	/**
	 * One instance serves all chats and holds no fields, so it keeps no per-chat state.
	 */
	private org.jivesoftware.smack.MessageListener messageListener = new MessageListenProcessor();
	private List<ReceiveImMsgListener> receiveImMsgListeners;

	/**
	 * The list is stored as passed, so listeners added to it later are also notified; it must be
	 * non-null by the time a message arrives.
	 */
	public ChatManagerListenProcessor(List<ReceiveImMsgListener> receiveImMsgListeners) {
		super();
		this.receiveImMsgListeners = receiveImMsgListeners;
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// 添加消息监听
		chat.addMessageListener(messageListener);
	}

	private class MessageListenProcessor implements org.jivesoftware.smack.MessageListener {
		@Override
		public void processMessage(Chat chat, Message message) {
			ImMsg imMsg = makeMessageToImMsg(message);
			if (imMsg != null) {
				// 如果有公开的Im消息监听器，进行通知
				for (ReceiveImMsgListener receiveImMsgListener : receiveImMsgListeners) {
					receiveImMsgListener.processImMsg(imMsg);
				}
			}
		}

		private ImMsg makeMessageToImMsg(Message message) {
			// 只返回聊天跟群聊的消息
			ImMsg imMsg = null;
			// Other message types, such as normal, headline or error, yield null, so no listener
			// is called for them.
			if (Message.Type.chat.equals(message.getType())
					|| Message.Type.groupchat.equals(message.getType())) {
				// The sender is cut to its bare address, so user@host/res becomes user@host; the
				// timestamp is the local time of receipt.
				imMsg = new ImMsg(message.getPacketID(),
						StringUtils.parseBareAddress(message.getFrom()),
						message.getBody(), null, System.currentTimeMillis(), false, 0);
				// 注意这里的StringUtils.parseBareAddress(message.getFrom())获取用户方案中的Jid用户名，很重要
				for (PacketExtension packetExtension : message.getExtensions()) {
					// 忽略其他的拓展
					if(packetExtension instanceof ImageExtension){
						imMsg.setAttachment(((ImageExtension) packetExtension).getImage());
					}else if(packetExtension instanceof VideoExtension){
						imMsg.setAttachment(((VideoExtension) packetExtension).getVideo());
					}else if(packetExtension instanceof VoiceExtension){
						imMsg.setAttachment(((VoiceExtension) packetExtension).getVoice());
					}else if(packetExtension instanceof LocationExtension){
						imMsg.setAttachment(((LocationExtension) packetExtension).getLocation());
					}else if(packetExtension instanceof VcardExtension){
						imMsg.setAttachment(((VcardExtension) packetExtension).getVcard());
					}
				}
			}
			return imMsg;
		}
	}
}
