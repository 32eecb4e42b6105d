package com.fenvatia.entcc.xinge.command;

/**
 * 泛推指令
 */
public class Command {

	public static final String JSON_TYPE_TITLE 		= "title";		// json 类型：标题
	public static final String JSON_TYPE_CONTENT 	= "content";	// json 类型：内容
	public static final String JSON_TYPE_COMMAND	= "command";	// json 类型：泛推指令
	public static final String JSON_TYPE_LOGOURL 	= "logoUrl";	// json 类型：应用的图片路径
	public static final String JSON_TYPE_URL 		= "httpUrl";	// json 类型：打开应用网页路径
	public static final String JSON_TYPE_PACKAGENAME= "packageName";// json 类型：对应的包名
	
	/**
	 * Values carried under the "command" key; anything matching against them must use these exact
	 * strings.
	 */
	public static final String COMMAND_OPEN_MARKET 	= "command_open_market";	// 显示应用推荐
	public static final String COMMAND_OPEN_URL 	= "command_open_url";		// 打开链接地址

}
