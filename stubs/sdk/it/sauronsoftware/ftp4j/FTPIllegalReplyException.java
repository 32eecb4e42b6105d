// Stand-in for ftp4j's FTPIllegalReplyException (it.sauronsoftware.ftp4j): what the other end sent is
// no FTP reply (e.g. the host and port are some other service's).
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
