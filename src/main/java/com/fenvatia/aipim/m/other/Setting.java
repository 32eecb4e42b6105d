package com.fenvatia.aipim.m.other;

/**
 * 设定：配置文件名在 App 启动时由包名得到
 */
public class Setting {
	public static String CONFIG_NAME = "config";
}
