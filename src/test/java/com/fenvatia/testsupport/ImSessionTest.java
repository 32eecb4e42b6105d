package com.fenvatia.testsupport;

import com.fenvatia.im.controller.IMManager;

import org.junit.After;
import org.junit.Before;

/**
 * A test of the app's IM layer against the stub servers: what the app receives is heard on
 * ChatController where CoreService hears it; afterwards the app is logged out, its database let go
 * and the other phone, if any, closed.
 */
public abstract class ImSessionTest extends StubServerTest {
	protected final ReceivedImMsgs received = new ReceivedImMsgs();
	protected PeerPhone peer;

	@Before
	public void listen() {
		// Each Robolectric test has its own application: unset, IMManager opens this one's database.
		IMManager.setCoreDBProvider(null);
		IMManager.getImManager().getChatController().addReceiveImMsgListener(received);
	}

	@After
	public void endSession() {
		IMManager.getImManager().getChatController().removeReceiveImMsgListener(received);
		IMManager.getImManager().loginOut();
		IMManager.setCoreDBProvider(null);
		if (peer != null) {
			peer.close();
		}
	}
}
