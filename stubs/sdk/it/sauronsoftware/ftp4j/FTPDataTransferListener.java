// Stand-in for ftp4j's FTPDataTransferListener (it.sauronsoftware.ftp4j): told how an upload or a
// download made by FTPClient goes.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
	/** The data connection is open and the transfer begins. */
	public void started();

	/** length more bytes went through (a chunk, not the running total). */
	public void transferred(int length);

	/** The server confirmed the whole transfer. */
	public void completed();

	/** FTPClient.abortCurrentDataTransfer stopped the transfer. */
	public void aborted();

	/** The transfer broke off or the server refused it after it had started. */
	public void failed();
}
