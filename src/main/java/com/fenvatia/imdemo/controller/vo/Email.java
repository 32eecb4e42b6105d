/*
 * One email entry: id, primary flag, type code, address and exName, each defaulting to zero or
 * empty.
 */
package com.fenvatia.imdemo.controller.vo;

public class Email {
	public long id = 0;
	public int isPrimary = 0;
	public int type = 0;
	public String email = "";
	public String exName = "";
}
