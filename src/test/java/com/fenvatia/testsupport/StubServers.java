package com.fenvatia.testsupport;

import com.fenvatia.ftp.FtpManager;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Starts the stub IM server once per test JVM and points the app at it the way a user would: the
 * saved server setting ("host:xmppPort:httpPort", read by WelComeActivity) and IMManager.
 * FtpManager uses IMManager's host and the stub's FTP port.
 */
public final class StubServers {
	private static StubServer server;

	private StubServers() {
	}

	public static synchronized StubServer start() throws java.io.IOException {
		if (server == null) {
			server = StubServer.start();
		}
		// each test has an application of its own: the app's database is opened anew for it
		IMManager.setCoreDBProvider(null);
		ReflectionHelpers.setStaticField(CoreDBProvider.class, "coreDBProvider", null);
		IMManager.domain = server.domain();
		IMManager.tomcat_port = server.httpPort();
		IMManager.getImManager().setHost(server.host());
		IMManager.getImManager().setPort(server.xmppPort());
		FtpManager.serverPort = server.ftpPort();
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_SERVER,
				server.host() + ":" + server.xmppPort() + ":" + server.httpPort());
		return server;
	}
}
