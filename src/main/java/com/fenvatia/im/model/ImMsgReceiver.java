/*
 * Runs on its own thread to store one received ImMsg and then pass it to the chat controller.
 * MessageListener starts one per message on a new Thread.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.ChatController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;

/**
 * 接收消息的线程
 * 
 *
 */
public class ImMsgReceiver implements Runnable {

	private ImMsg imMsg;
	
	public ImMsgReceiver(ImMsg imMsg) {
		this.imMsg = imMsg;
	}
	
	@Override
	public void run() {
		saveMsgAndNotify(imMsg);
	}
	
	/**
	 * 保存接收到的消息，并通知到客户端
	 * 
	 * @param imMsg
	 */
	public synchronized void saveMsgAndNotify(ImMsg imMsg) {
		//加入、修改、删除群组的消息不保存到本地数据库
		if(imMsg.getJoinRoomExtension() == null && imMsg.getUpdateRoomExtension() == null && 
				imMsg.getDeleteRoomExtension() == null){
			// Group join, update and delete notices skip the local database. Every message, stored
			// or not, still reaches the chat controller below.
			IMManager.getCoreDBProvider().addMsg(imMsg);
		}
		ChatController.getChatController().fireReceiveImMsg(imMsg);
	}

}
