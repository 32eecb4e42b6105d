/*
 * Plain data holder for a grouping rule: rule and group ids, group name, status and last update
 * time, plus a list of Item entries each with key, type and value. Every field, including those of
 * the nested Item, has a lowercase string constant of the same name beside it.
 */
package com.fenvatia.aipim.d.vo;

import java.util.ArrayList;

public class GroupRule {

	public static String RULE = "rule";
	public static String RULE_ID = "ruleid";
	public static String GROUP_ID = "groupid";
	public static String CLIENT_GROUP_ID = "clientgroupid";
	public static String GROUP_NAME = "groupname";
	public static String STATUS = "status";
	public static String LASTUPDATETIME = "lastupdatetime";
	
	public int ruleid; //规则id;
	public int groupid; // 分组id
	public int clientgroupid;
	public String groupname;
	public int status; // 状态:0为禁用;1为正常
	public String lastupdatetime;
	/**
	 * Starts as an empty list rather than null, so items can be added directly.
	 */
	public ArrayList<Item> items = new ArrayList<Item>(); // 规则项
	
	
	public static class Item {
		
		public static String ITEM = "item";
		public static String KEY = "key";
		public static String VALUE = "value";
		public static String TYPE = "type";
		
		public int key; // 属性项id
		public int type; // 规则类型 0单默认 1手动（自定义） 2文件名
		public String value;
		
		
	}
	

	
	
}
