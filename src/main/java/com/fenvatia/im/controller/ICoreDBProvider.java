/*
 * Contract for the local store the IM layer writes messages to and reads them from, also covering
 * contacts, consumers and label mappings. IMManager.getCoreDBProvider returns the implementation
 * that was set, falling back to CoreDBProvider, and setCoreDBProvider swaps it. Boolean results
 * report success, and msgIsExist checks an incoming smack Message against stored rows.
 */
package com.fenvatia.im.controller;

import com.fenvatia.imdemo.controller.consumer.Consumer;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 本地数据存储接口，IM 层通过它保存和查询消息
 */
public interface ICoreDBProvider {

	public boolean deleteMsg(ImMsg msg);

	public boolean deleteMsgsByUserId(String id);

	public boolean deleteMsgsByGroupId(String groupid);

	public boolean addMsg(ImMsg data);

	/**
	 * start and limit page through the messages of one jid.
	 */
	public List<ImMsg> queryMsg(String jid, int start, int limit);

	public boolean updateMsg(ImMsg imm, boolean isUpdateTime);

	/**
	 * Sets an explicit status; the one-argument overload below is for receipts.
	 */
	public boolean updateMsgStatus(String packetId, int msgStatus);

	/**
	 * 收到对方回执时更新消息状态
	 */
	public boolean updateMsgStatus(String packetId);

	public List<ImMsg> queryUnSendMsg();

	public boolean msgIsExist(Message message);

	public List<FriendInfo> getCommonContact();

	public List<Consumer> queryConsumerByIds(List<String> consId);

	public List<Integer> queryLabelIdByConId(String id);

	public void delLabelMapById(String id);

	public void delLabelMapByUserId();

	public void delLabelMapByLabelId(String labelId);

	public boolean updateConsumer(Consumer consumer, String labelName);

	public List<Consumer> queryConsumerByConsumerId(List<String> cons_ids);
}
