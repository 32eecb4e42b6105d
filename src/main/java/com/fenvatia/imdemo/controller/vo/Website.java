/*
 * Pairs a numeric id, default zero, with a website string, default empty.
 */
package com.fenvatia.imdemo.controller.vo;

public class Website {
	public long id = 0;
	public String website = "";
}
