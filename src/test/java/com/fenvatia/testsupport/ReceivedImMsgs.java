package com.fenvatia.testsupport;

import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.ReceiveImMsgListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Listens on ChatController where CoreService does and keeps what the app's receive chain hands
 * on (MessageListener -> ImMsgReceiver -> ChatController.fireReceiveImMsg).
 */
public final class ReceivedImMsgs implements ReceiveImMsgListener {
	private final BlockingQueue<ImMsg> queue = new LinkedBlockingQueue<ImMsg>();
	public final List<ImMsg> all = new ArrayList<ImMsg>();

	@Override
	public void processImMsg(ImMsg imMsg) {
		synchronized (all) {
			all.add(imMsg);
		}
		queue.add(imMsg);
	}

	@Override
	public void processReplyImMsg() {
	}

	/** The next message the app received, waiting at most 5 s; null when none came. */
	public ImMsg next() throws InterruptedException {
		return queue.poll(5, TimeUnit.SECONDS);
	}
}
