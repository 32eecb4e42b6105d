/*
 * Checked exception thrown when the progress callback cancels a write.
 */
package com.fenvatia.imdemo.util.phoneview;

public class CancelDownLoadException extends Exception {
	public CancelDownLoadException() {
		super();
	}

	public CancelDownLoadException(String message) {
		super(message);
	}
}
