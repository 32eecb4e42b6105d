/*
 * Relays network change broadcasts: onReceive logs the event and calls onNetChange on each handler
 * in the static mListeners, which callers add to and remove from directly.
 */
package com.fenvatia.imdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.imdemo.util.FenvatiaLog;

import java.util.ArrayList;

/**
 * 网络状态变化广播，转给登记的监听者
 */
public class NetWorkReceiver extends BroadcastReceiver {
	/**
	 * 网络变化的监听者
	 */
	public static ArrayList<NetEventHandler> mListeners = new ArrayList<NetEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		FenvatiaLog.d("NetWorkReceiver", "网络状态变化");
		// Loops over a copy, so a handler that removes itself during onNetChange does not cause a
		// ConcurrentModificationException.
		for (NetEventHandler handler : new ArrayList<NetEventHandler>(mListeners)) {
			handler.onNetChange();
		}
	}

	public interface NetEventHandler {
		/**
		 * 网络状态变化
		 */
		public void onNetChange();
	}
}
