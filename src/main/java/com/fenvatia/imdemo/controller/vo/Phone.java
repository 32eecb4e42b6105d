package com.fenvatia.imdemo.controller.vo;

/**
 * 电话号码：type 与通讯录 CommonDataKinds.Phone.TYPE 同值（1 住宅、2 手机、3 单位、4 单位传真、5 住宅传真、6 寻呼机、7 其他）
 */
public class Phone {
	public int type = 0;
	public String number = "";
}
