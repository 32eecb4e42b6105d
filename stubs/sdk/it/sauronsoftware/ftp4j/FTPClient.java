// Stand-in for ftp4j's FTPClient (it.sauronsoftware.ftp4j): the members FtpUtil calls, handed on to
// commons-net's FTPClient. A negative reply throws FTPException with its code; transfers report to
// an FTPDataTransferListener as they go.
package it.sauronsoftware.ftp4j;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;

public class FTPClient {
	/** Transfers in binary (TYPE I); without setType they go as text (TYPE A), FTP's default. */
	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private int type;
	private boolean passive;

	/** The data connection of the transfer under way, closed by abortCurrentDataTransfer. */
	private volatile Closeable dataConnection;
	private volatile boolean aborted;
	private volatile boolean sendAbortCommand;

	/** Charset of commands, replies and listings; takes effect on connect. */
	public void setCharset(String charset) {
		ftp.setControlEncoding(charset);
	}

	/** Used for every later upload and download. */
	public void setType(int type) {
		this.type = type;
	}

	/** Passive (the client opens data connections) or active; may be set before connect. */
	public void setPassive(boolean passive) {
		this.passive = passive;
		if (ftp.isConnected()) {
			applyPassive();
		}
	}

	public void connect(String host, int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("Already connected");
		}
		try {
			ftp.connect(host, port);
		} catch (MalformedServerReplyException e) {
			ftp.disconnect();
			throw new FTPIllegalReplyException(e.getMessage());
		}
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException refused = replyException();
			ftp.disconnect();
			throw refused;
		}
		// commons-net starts every connection in active mode.
		applyPassive();
	}

	public void login(String username, String password) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!ftp.login(username, password)) {
			throw replyException();
		}
	}

	/** Ends the session (REIN) and keeps the connection, which disconnect closes. */
	public void logout() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!FTPReply.isPositiveCompletion(ftp.sendCommand("REIN"))) {
			throw replyException();
		}
	}

	/** Closes the connection, saying QUIT first when sendQuitCommand; closed even if QUIT is refused. */
	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		FTPException refused = null;
		try {
			// commons-net's logout is the QUIT command.
			if (sendQuitCommand && !ftp.logout()) {
				refused = replyException();
			}
		} finally {
			ftp.disconnect();
		}
		if (refused != null) {
			throw refused;
		}
	}

	/** The working directory (PWD). */
	public String currentDirectory() throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		String path = ftp.printWorkingDirectory();
		if (path == null) {
			throw replyException();
		}
		return path;
	}

	public boolean isConnected() {
		return ftp.isConnected();
	}

	/**
	 * Stops the upload or download under way (another thread runs it): its data connection is
	 * closed, its listener told aborted, and it throws. With sendAbortCommand the transferring
	 * thread also sends ABOR once the server has answered the transfer. Without a transfer it does
	 * nothing.
	 */
	public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException, FTPIllegalReplyException {
		Closeable connection = dataConnection;
		if (connection != null) {
			this.sendAbortCommand = sendAbortCommand;
			aborted = true;
			connection.close();
		}
	}

	public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		if (!ftp.changeWorkingDirectory(path)) {
			throw replyException();
		}
	}

	public void changeDirectoryUp() throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		if (!ftp.changeToParentDirectory()) {
			throw replyException();
		}
	}

	public void createDirectory(String directoryName) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!ftp.makeDirectory(directoryName)) {
			throw replyException();
		}
	}

	public void deleteFile(String path) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		if (!ftp.deleteFile(path)) {
			throw replyException();
		}
	}

	public void deleteDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		if (!ftp.removeDirectory(path)) {
			throw replyException();
		}
	}

	/** The entries of the current directory. */
	public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		return list(null);
	}

	/** The entries of directory path, or the one entry of file path. */
	public FTPFile[] list(String path) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles(path);
		// commons-net gives an empty list for a refused LIST; the reply tells them apart.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			throw replyException();
		}
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			int entryType = entries[i].isDirectory() ? FTPFile.TYPE_DIRECTORY
					: entries[i].isSymbolicLink() ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE;
			files[i] = new FTPFile(entries[i].getName(), entryType);
		}
		return files;
	}

	/** The names in the current directory (NLST). */
	public String[] listNames() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		String[] names = ftp.listNames();
		if (names == null) {
			throw replyException();
		}
		return names;
	}

	/** Stores file in the current directory under its own name. */
	public void upload(File file) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		upload(file, null);
	}

	public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		upload(file, 0, listener);
	}

	/**
	 * Stores file under its own name from byte restartAt on (0: the whole file): the server is told
	 * to resume at restartAt (REST) and only the local bytes from restartAt on are sent.
	 */
	public void upload(File file, long restartAt, FTPDataTransferListener listener) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		applyType();
		FileInputStream in = new FileInputStream(file);
		OutputStream out;
		try {
			in.getChannel().position(restartAt);
			ftp.setRestartOffset(restartAt);
			out = ftp.storeFileStream(file.getName());
		} catch (IOException e) {
			in.close();
			throw e;
		}
		if (out == null) {
			in.close();
			throw replyException();
		}
		transfer(in, out, out, listener);
	}

	public void download(String remoteFileName, File localFile) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		download(remoteFileName, localFile, 0, null);
	}

	/**
	 * Fetches remoteFileName into localFile from byte restartAt on (0: the whole file): localFile
	 * keeps its first restartAt bytes and the rest is written after them. localFile is touched only
	 * once the server has agreed to send.
	 */
	public void download(String remoteFileName, File localFile, long restartAt, FTPDataTransferListener listener)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		applyType();
		ftp.setRestartOffset(restartAt);
		InputStream in = ftp.retrieveFileStream(remoteFileName);
		if (in == null) {
			throw replyException();
		}
		OutputStream out;
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(localFile, "rw");
			file.setLength(restartAt);
			file.seek(restartAt);
			out = Channels.newOutputStream(file.getChannel());
		} catch (IOException e) {
			if (file != null) {
				closeQuietly(file);
			}
			in.close();
			ftp.completePendingCommand();
			throw e;
		}
		transfer(in, out, in, listener);
	}

	/**
	 * Copies in to out; connection is the side that is the data connection. Afterwards reads the
	 * server's reply to the transfer.
	 */
	private void transfer(InputStream in, OutputStream out, Closeable connection,
			final FTPDataTransferListener listener) throws IOException, FTPException {
		aborted = false;
		dataConnection = connection;
		try {
			if (listener != null) {
				listener.started();
			}
			Util.copyStream(in, out, Util.DEFAULT_COPY_BUFFER_SIZE, CopyStreamEvent.UNKNOWN_STREAM_SIZE,
					listener == null ? null : new CopyStreamListener() {
						public void bytesTransferred(CopyStreamEvent event) {
							bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(),
									event.getStreamSize());
						}

						public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,
								long streamSize) {
							listener.transferred(bytesTransferred);
						}
					}, false);
			dataConnection = null;
			in.close();
			// Closing the upload's data connection is its end of file for the server.
			out.close();
		} catch (IOException e) {
			dataConnection = null;
			closeQuietly(in);
			closeQuietly(out);
			try {
				// The server answers the broken transfer (426); read it to keep replies in step.
				ftp.completePendingCommand();
				if (aborted && sendAbortCommand) {
					ftp.abort();
				}
			} catch (IOException ignored) {
			}
			if (aborted) {
				if (listener != null) {
					listener.aborted();
				}
				throw new IOException("Data transfer aborted", e);
			}
			if (listener != null) {
				listener.failed();
			}
			throw e;
		}
		if (!ftp.completePendingCommand()) {
			if (listener != null) {
				listener.failed();
			}
			throw replyException();
		}
		if (listener != null) {
			listener.completed();
		}
	}

	private void applyPassive() {
		if (passive) {
			ftp.enterLocalPassiveMode();
		} else {
			ftp.enterLocalActiveMode();
		}
	}

	private void applyType() throws IOException, FTPException {
		if (!ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE)) {
			throw replyException();
		}
	}

	private FTPException replyException() {
		String reply = ftp.getReplyString();
		return new FTPException(ftp.getReplyCode(), reply == null ? "" : reply.trim());
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}
}
