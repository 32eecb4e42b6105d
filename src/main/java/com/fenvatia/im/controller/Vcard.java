/*
 * Wraps one vCard string so it can travel as a message attachment.
 */
package com.fenvatia.im.controller;

public class Vcard {

	private String vcardString;

	public Vcard(String vcardString) {
		this.vcardString = vcardString;
	}

	public String getVcardString() {
		return vcardString;
	}

	public void setVcardString(String vcardString) {
		this.vcardString = vcardString;
	}

}
