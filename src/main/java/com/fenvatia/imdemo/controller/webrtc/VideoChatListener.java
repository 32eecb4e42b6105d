/*
 * Callbacks for video chat events: agreement, refusal, timeout, too-low version and an incoming
 * ask.
 */
package com.fenvatia.imdemo.controller.webrtc;

public interface VideoChatListener {

	public void onVideoChatAgree();
	
	public void onVideoChatRefuse();

	public void onTimeOut();
	
	public void onVersionLow();
	
	public void onVideoChatAsk();
}
