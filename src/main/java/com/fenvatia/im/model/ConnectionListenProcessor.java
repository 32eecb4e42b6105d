/*
 * Relays Smack connection events to the registered ConnectionCloseListeners. Both close events go
 * through fireConnectionCloseListener with a close type. Reconnect progress, failure and success
 * are forwarded to the matching listener method, and a successful reconnect first marks the user
 * online through IMManager's friend controller.
 */
package com.fenvatia.im.model;

import android.util.Log;

import com.fenvatia.im.controller.ConnectionCloseListener;
import com.fenvatia.im.controller.IMManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 登录连接状态监听类
 * Title: ConnectionListenProcessor.java
 */
public class ConnectionListenProcessor implements ConnectionListener {
	
	/**
	 * Created lazily by the first addConnectionCloseListener, so every dispatch checks for null;
	 * listeners are called in the order added, and one added twice is called twice.
	 */
	private List<ConnectionCloseListener> connectionCloseListeners;

	public ConnectionListenProcessor(){
		
	}
	
	/* (non-Javadoc)
	 * @see org.jivesoftware.smack.ConnectionListener#connectionClosed()
	 */
	@Override
	public void connectionClosed() {
		Log.d("ConnectionListenProcessor", "connectionClosed");
		fireConnectionCloseListener(ConnectionCloseListener.NORMAL_CLOSE);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.d("ConnectionListenProcessor", "connectionClosedOnError");
		int type = ConnectionCloseListener.EXCEPTION_CLOSE;
		// A close whose message mentions conflict is treated as a login from elsewhere; any other
		// error, or one with no message, is an EXCEPTION_CLOSE.
		if(e != null && e.getMessage() != null && e.getMessage().contains("conflict"))
			type = ConnectionCloseListener.LOGIN_IN_OTHER;
		fireConnectionCloseListener(type);
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.d("ConnectionListenProcessor", "reconnectingIn");
		if(connectionCloseListeners != null && !connectionCloseListeners.isEmpty()){
			for(ConnectionCloseListener closeListener : connectionCloseListeners){
				closeListener.reconnectingIn(seconds);
			}
		}
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.d("ConnectionListenProcessor", "reconnectionFailed");
		if(connectionCloseListeners != null && !connectionCloseListeners.isEmpty()){
			for(ConnectionCloseListener closeListener : connectionCloseListeners){
				closeListener.reconnectionFailed(e);
			}
		}
	}

	@Override
	public void reconnectionSuccessful() {
		Log.d("ConnectionListenProcessor", "reconnectionSuccessful");
		// The user is set online before any listener hears of the reconnect.
		IMManager.getImManager().getFriendController().setOnLine();
		if(connectionCloseListeners != null && !connectionCloseListeners.isEmpty()){
			for(ConnectionCloseListener closeListener : connectionCloseListeners){
				closeListener.reconnectionSuccessful();
			}
		}
	}
	
	public void addConnectionCloseListener(ConnectionCloseListener closeListener){
		if(connectionCloseListeners == null)
			connectionCloseListeners = new ArrayList<ConnectionCloseListener>();
		
		connectionCloseListeners.add(closeListener);
	}
	
	private void fireConnectionCloseListener(int type){
		if(connectionCloseListeners != null && !connectionCloseListeners.isEmpty()){
			for(ConnectionCloseListener closeListener : connectionCloseListeners){
				closeListener.processConnectionClose(type);
			}
		}
	}
	
	/**
	 * Empties the list but keeps the instance, so listeners can be added again afterwards.
	 */
	public void clear(){
		if(connectionCloseListeners != null && !connectionCloseListeners.isEmpty()){
			connectionCloseListeners.clear();
		}	
	}

}
