/*
 * Pairs a numeric id, default zero, with a nickname string, default empty.
 */
package com.fenvatia.imdemo.controller.vo;

public class NickName {
	public long id = 0;
	public String nickName = "";
}
