/*
 * Callback for incoming instant messages and for a no-argument reply event.
 */
package com.fenvatia.im.controller;

public interface ReceiveImMsgListener {

	public void processImMsg(ImMsg imMsg);
	
	public void processReplyImMsg();

}
