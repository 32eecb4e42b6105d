/*
 * Callback that receives each server-pushed message as a string.
 */
package com.fenvatia.im.controller;

/**
 * 收到服务器推送消息的接口
 */
public interface PushMessageListener {

	public void processMessage(String message);

}
