/*
 * A TimerTask that, on each run, fetches the push message list for the login id from the given URL
 * through GroupApi. It extracts the text of every content element from the returned XML and passes
 * each one to the distributor's listeners.
 */
package com.fenvatia.im.model;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PUSH消息拉取定时器
 * 
 *
 */
public class MessageTask extends TimerTask {

	private MessageListenerDistributor messageListenerDistributor;
	private String loginId;
	private String url;
	
	public MessageTask(MessageListenerDistributor messageListenerDistributor, 
			String loginId, String url) {
		this.messageListenerDistributor = messageListenerDistributor;
		this.loginId = loginId;
		this.url = url;
	}
	
	@Override
	public void run() {
		try {
			// The catch matters because an exception that escapes a TimerTask ends the Timer's
			// thread and cancels all of its tasks.
			List<String> msgJsons = getPushNotification();
			if(msgJsons != null && msgJsons.size() != 0) {
				for(String msgJson : msgJsons) {
					messageListenerDistributor.fireMessageListener(msgJson);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private List<String> getPushNotification() {
		
		String pushNotificationStr = GroupApi.getMessageList(loginId, url);
		
		// A missing reply or a reply without an <item> element gives null. run treats null and an
		// empty list the same way.
		if(pushNotificationStr != null && pushNotificationStr.contains("<item>")) {
			List<String> msgJsonList = new ArrayList<String>();
			try {
				// 请求成功
				
				// 使用正则解析返回xml
				Pattern p = Pattern.compile("<content>(.*?)(?=</content>)");
				Matcher m = p.matcher(pushNotificationStr);
				
				while(m.find()) {
					String msgJson = m.group(1);
					msgJsonList.add(msgJson);
				}
				
				return msgJsonList;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
