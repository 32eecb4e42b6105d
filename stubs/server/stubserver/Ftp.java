/*
 * Stand-in for the maker's FTP server for chat attachments (see StubServer): Apache FtpServer on a
 * free 127.0.0.1 port, with the account the app uses and a root folder of its own.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The FTP half: the account YOUR_FTP_USER / YOUR_FTP_PASSWORD (as FtpManager names it), writable,
 * whose root holds the folders FtpManager uploads into ("/entCC/image/", "/entCC/voice/"; the
 * per-account "/entCC/<ent>/..." folders the client makes itself). The root is a new temporary
 * folder, left in place when the server stops.
 */
final class Ftp {
	static final String USER = "YOUR_FTP_USER";
	static final String PASSWORD = "YOUR_FTP_PASSWORD";

	private final FtpServer server;
	private final Listener listener;
	final File root;

	Ftp() throws IOException {
		root = Files.createTempDirectory("stub-ftp").toFile();
		new File(root, "entCC/image").mkdirs();
		new File(root, "entCC/voice").mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listeners = new ListenerFactory();
		listeners.setServerAddress(StubServer.HOST);
		listeners.setPort(0);
		listener = listeners.createListener();
		factory.addListener("default", listener);
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		try {
			factory.getUserManager().save(user);
		} catch (FtpException e) {
			throw new IOException(e);
		}
		server = factory.createServer();
		try {
			server.start();
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	int port() {
		return listener.getPort();
	}

	void stop() {
		server.stop();
	}
}
