/*
 * Pairs a numeric id, default zero, with a birthday string, default empty.
 */
package com.fenvatia.imdemo.controller.vo;

public class Birthday {
	public long id = 0;
	public String birthday = "";
}
