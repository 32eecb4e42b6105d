/*
 * Keeps a list of PushMessageListener objects and gives each pushed message string to all of them
 * in registration order. MessageTask calls fireMessageListener once per message it pulls.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.PushMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息监听器分发器
 * 
 *
 */
public class MessageListenerDistributor {
	
	// 消息监听者容器
	private List<PushMessageListener> messageListeners = new ArrayList<PushMessageListener>();
	
	/**
	 * 添加消息监听器
	 * 
	 * @param messageListener 消息监听器
	 */
	public void addMessageeListener(PushMessageListener messageListener) {
		// The contains check stops a listener from being registered twice, so each listener gets
		// each message once.
		if(!messageListeners.contains(messageListener)) {
			messageListeners.add(messageListener);
		}
	}
	
	/**
	 * 移除消息监听器
	 * 
	 * @param messageListener 消息监听器
	 */
	public void removeMessageeListener(PushMessageListener messageListener) {
		if(messageListeners.contains(messageListener)) {
			messageListeners.remove(messageListener);
		}
	}
	
	/**
	 * 接受到消息事件
	 * @param msg 消息内容
	 */
	public void fireMessageListener(String msg) {
		// Listeners run one after another on the caller's thread. An exception from one skips the
		// rest and reaches the caller.
		for(PushMessageListener messageListener : messageListeners) {
			messageListener.processMessage(msg);
		}
	}
	
}
