// Stand-in for ftp4j's FTPException (it.sauronsoftware.ftp4j): the server answered a command with a
// negative reply; toString carries its code ("code=550"), which FtpUtil looks for.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [code=" + code + ", message=" + getMessage() + "]";
	}
}
