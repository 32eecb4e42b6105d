/*
 * Performs one FTP upload per connection. connect opens the control connection, logs in, switches
 * to passive binary mode and enters the start directory. upload then walks or creates the target
 * directory, streams the file and disconnects in its finally block. Because every upload path ends
 * in disconnect, a second upload on the same instance needs a new connect first.
 */
package com.fenvatia.ftp.apache;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一次 FTP 上传：connect 登录后调用一次 upload，upload 结束即断开连接。被动模式、二进制传输。
 */
public class ItemFtp {
	private FTPClient ftpClient = new FTPClient();

	/**
	 * 连接、登录并进入 path 目录，都成功时为 true；不成功时连接已断开
	 */
	public boolean connect(String path, String host, int port, String userName, String password) throws IOException {
		// Set before connect, so commands and replies use UTF-8 for non-ASCII paths.
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.connect(host, port);
		try {
			// The server greeting code is checked before login is attempted.
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(userName, password)) {
				disconnect();
				return false;
			}
			// Passive mode is local client state that FTPClient resets on connect, so it is set
			// again on each connection.
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			if (!ftpClient.changeWorkingDirectory(path)) {
				disconnect();
				return false;
			}
			return true;
		} catch (IOException e) {
			disconnect();
			throw e;
		}
	}

	/**
	 * 以本地文件名上传到 remoteDir
	 */
	public boolean upload(File localFile, String remoteDir) {
		return upload(localFile, remoteDir, localFile.getName(), null);
	}

	/**
	 * 上传到 remoteDir/remoteName，remoteDir 不存在时逐级创建；listener 可为 null，收到已传字节数。
	 * 成功时为 true。
	 */
	public boolean upload(File localFile, String remoteDir, String remoteName, CopyStreamListener listener) {
		try {
			if (!changeDirectory(remoteDir)) {
				return false;
			}
			ftpClient.setCopyStreamListener(listener);
			// Opened only after the directory change succeeds, so a failed change leaves no stream
			// to close.
			InputStream in = new FileInputStream(localFile);
			try {
				// storeFile returns false on a negative server reply rather than throwing.
				return ftpClient.storeFile(remoteName, in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			disconnect();
		}
	}

	/**
	 * 进入 dir，缺少的各级目录先创建；以 "/" 开头时从根目录起
	 */
	private boolean changeDirectory(String dir) throws IOException {
		// An absolute path starts from the server root; a relative path continues from the
		// directory entered by connect.
		if (dir.startsWith("/") && !ftpClient.changeWorkingDirectory("/")) {
			return false;
		}
		// For example, "/a//b" splits into "", "a", "", "b", and the empty parts are skipped.
		for (String folder : dir.split("/")) {
			if (folder.length() == 0) {
				continue;
			}
			// Each folder is entered first and created only when entering fails, so existing
			// folders are not created again.
			if (!ftpClient.changeWorkingDirectory(folder)
					&& !(ftpClient.makeDirectory(folder) && ftpClient.changeWorkingDirectory(folder))) {
				return false;
			}
		}
		return true;
	}

	private void disconnect() {
		// logout and disconnect are tried separately, so a failed logout still closes the socket;
		// errors are ignored because this step only cleans up.
		try {
			if (ftpClient.isConnected()) {
				ftpClient.logout();
			}
		} catch (IOException e) {
		}
		try {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		} catch (IOException e) {
		}
	}
}
