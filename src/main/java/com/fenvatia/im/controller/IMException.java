/*
 * Checked exception that carries only a message; IMManager and PersonalController wrap XMPP and
 * vcard errors in it.
 */
package com.fenvatia.im.controller;

/**
 * IM 操作异常
 */
public class IMException extends Exception {
	private static final long serialVersionUID = 1L;

	public IMException(String message) {
		super(message);
	}
}
