package com.fenvatia.im.controller;

/**
 * 连接关闭监听器
 * 
 */
public interface ConnectionCloseListener
{
	/**
	 * 正常方式关闭
	 */
	public static final int NORMAL_CLOSE = 1;
	/**
	 * 在其他设备登陆
	 */
	public static final int LOGIN_IN_OTHER = 2;
	/**
	 * 异常方式关闭
	 */
	public static final int EXCEPTION_CLOSE = 3;

	/**
	 * 处理连接关闭信息
	 * @param type 连接关闭时的类型,具体定义在本接口中:NORMAL_CLOSE=1,LOGIN_IN_OTHER=2,EXCEPTION_CLOSE=3
	 */
	public void processConnectionClose(int type);

	/**
	 * 重连时正在重连的秒数
	 * @param seconds
	 */
	public void reconnectingIn(int seconds);
	/**
	 * 重连成功
	 */
	public void reconnectionSuccessful();

	/**
	 *重连失败
	 */
	public void reconnectionFailed(Exception e);
}
