/*
 * Logs in through IMManager against the test server and watches how its connection ends. A
 * listener registered before login collects the close types into a queue, so a test can wait on it
 * or check what never arrived. One test shows a failed login leaves 401 in getErrCode, one that
 * the same account logging in on a PeerPhone closes ours as LOGIN_IN_OTHER, and one that logging
 * in again on the same IMManager closes the first connection without that type.
 */
package com.fenvatia.im.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvatia.testsupport.PeerPhone;
import com.fenvatia.testsupport.StubServerTest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in to the IM server through IMManager, as the login screen and CoreService do. */
@RunWith(RobolectricTestRunner.class)
public class IMManagerTest extends StubServerTest {
	@Test
	public void logsInAndTellsAWrongPasswordBy401() throws Exception {
		server.addAccount("login1", "secret");
		IMManager im = IMManager.getImManager();

		// A wrong password must fail the login and leave 401 as the error code.
		assertFalse(im.login("login1", "wrong"));
		assertEquals(401, im.getErrCode());

		assertTrue(im.login("login1", "secret"));
		assertTrue(im.getXMPPConnection().isAuthenticated());
		// The full JID is the account at the server's domain with the resource Smack.
		assertEquals("login1@" + server.domain() + "/Smack", im.getXMPPConnection().getUser());
		// The chat controller must share the very connection object IMManager holds.
		assertTrue(im.getChatController().getConnection() == im.getConnection());
	}

	@Test
	public void aLoginOnAnotherPhoneClosesOursAsLoggedInElsewhere() throws Exception {
		server.addAccount("twice1", "secret");
		IMManager im = IMManager.getImManager();
		// Registered before login so no close report is missed.
		BlockingQueue<Integer> closes = connectionCloses();
		assertTrue(im.login("twice1", "secret"));

		// The second phone logs in to the same account; it is closed in finally even if the wait
		// fails.
		PeerPhone otherPhone = new PeerPhone(server, "twice1", "secret");
		try {
			// The close must be reported within 5 seconds as LOGIN_IN_OTHER, and our connection
			// must be down.
			assertEquals(Integer.valueOf(ConnectionCloseListener.LOGIN_IN_OTHER), closes.poll(5, TimeUnit.SECONDS));
			assertFalse(im.getXMPPConnection().isConnected());
		} finally {
			otherPhone.close();
		}
	}

	@Test
	public void loggingInAgainReplacesOurConnectionWithoutLoggedInElsewhere() throws Exception {
		server.addAccount("again1", "secret");
		IMManager im = IMManager.getImManager();
		BlockingQueue<Integer> closes = connectionCloses();
		assertTrue(im.login("again1", "secret"));
		XMPPConnection first = im.getXMPPConnection();

		// MainActivity's reconnect timer logs in again over whatever connection is left.
		assertTrue(im.login("again1", "secret"));
		// The pause gives any close report time to arrive before checking none is LOGIN_IN_OTHER.
		Thread.sleep(500);
		assertFalse(closes.contains(ConnectionCloseListener.LOGIN_IN_OTHER));
		// The first connection must be closed and the new one authenticated.
		assertFalse(first.isConnected());
		assertTrue(im.getXMPPConnection().isAuthenticated());
	}

	/** What CoreService hears: the close types ConnectionListenProcessor reports. */
	private static BlockingQueue<Integer> connectionCloses() {
		// Only processConnectionClose records anything; the reconnect callbacks are left empty.
		final BlockingQueue<Integer> closes = new LinkedBlockingQueue<Integer>();
		// CoreService listens here and shows "logged in on another device" for LOGIN_IN_OTHER.
		IMManager.getImManager().addConnectionCloseListener(new ConnectionCloseListener() {
			public void processConnectionClose(int type) {
				closes.add(type);
			}

			public void reconnectingIn(int seconds) {
			}

			public void reconnectionSuccessful() {
			}

			public void reconnectionFailed(Exception e) {
			}
		});
		return closes;
	}
}
