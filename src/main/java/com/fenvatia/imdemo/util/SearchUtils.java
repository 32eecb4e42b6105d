/*
 * Case- and pinyin-aware substring search over contacts, chat messages, friends and documents,
 * plus a helper that finds a keyword inside a string as a start/end index pair. Each list search
 * walks a given or database-loaded list once and copies matching items into a new list in their
 * original order, leaving the source unchanged. matchStringToGetIndex tries a direct substring
 * match first and falls back to matching against a per-character initials string only for
 * non-Chinese input, so callers get null only when both fail.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;

import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.HanZi;
import com.fenvatia.imdemo.entity.StringIndex;
import com.fenvatia.imdemo.util.friendsearch.PinyinUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchUtils {
	/**
	 * 判断ConsumerStr是否匹配
	 * 
	 * @param consumerStr
	 * @param keyWord
	 * @return
	 */
	private static boolean isConsumerStrMatch(String consumerStr, String keyWord) {
		// Null on either side yields false. A Chinese value also matches when its full pinyin from
		// PinyinUtil.getPinyin2 contains the keyword; otherwise the raw value must contain it,
		// case-sensitively.
		boolean result = false;
		if (consumerStr != null && keyWord != null) {
			result = true;
			if (StringUtil.isChinese(consumerStr)) { // 判断该key是否是汉字
				String pinyin = PinyinUtil.getPinyin2(consumerStr);
				if (pinyin.contains(keyWord)) {
					return result;
				}
			}
			if (!consumerStr.contains(keyWord)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 模糊查询联系人.
	 * 
	 * @param keyWord
	 * @return
	 */
	public static List<Consumer> fuzzySearchConsumer(String keyWord) {
		// Every consumer is loaded from the database on each call. The else-if chain stops at the
		// first field that matches, so a consumer is added at most once even when several fields
		// contain the keyword.
		List<Consumer> allConsumers = CoreDBProvider.getInstance()
				.queryAllConsumer();
		List<Consumer> result = new ArrayList<Consumer>();
		for (Consumer consumer : allConsumers) {
			if (isConsumerStrMatch(consumer.getName(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getBirthday(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getCellPhone(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getCompany(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getCompanyAddress(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getDepartment(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getEmail(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getFax(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getGroupName(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getHomeAdd(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getHomeTel(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getIm(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getJobTitle(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getLivePhol(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getRemark(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getTel(), keyWord)) {
				result.add(consumer);
			} else if (isConsumerStrMatch(consumer.getWebSite(), keyWord)) {
				result.add(consumer);
			}
		}
		return result;
	}

	/**
	 * 模糊查询聊天记录.
	 * @param keyWord
	 * @return
	 */
	public static List<ImMsg> fuzzySearchChatRecord(String keyWord, List<ImMsg> imMsgList) {
		List<ImMsg> result = new ArrayList<ImMsg>();
		
		for (ImMsg imMsg : imMsgList) {
			// This is a plain case-sensitive substring test on the message body, and matches keep
			// their input order.
			if(imMsg.getBody().contains(keyWord)){
				result.add(imMsg);
			}
		}
		
		return result;
	}

	/**
	 * 模糊查询好友，包含汉字，首字拼音，全拼
	 * 
	 * @param keyWord
	 * @return
	 */
	public static List<FriendInfo> fuzzySearchFriendsByName(String keyWord, List<FriendInfo> sources) {
		// The branch depends on the keyword alone. A Chinese keyword only matches name substrings,
		// while other input is tried against initials, then full pinyin, then the name itself.
		boolean isChinese = StringUtil.isChinese(keyWord);
		List<FriendInfo> result = new ArrayList<FriendInfo>();
		
		if (isChinese) {
			for (FriendInfo friendInf : sources) {
				if (friendInf.getName().contains(keyWord)) {
					result.add(friendInf);
				} 
			}
		} else {
			// The keyword is lowercased for the pinyin checks, but the final name comparison below
			// uses the original keyword uppercased.
			String newKeyWord = keyWord.toLowerCase();
			
			for (FriendInfo friendInf : sources) {
				if (PinyinUtil.isContainsChineseIndex(friendInf.getName(), newKeyWord)) { // 判断是否是拼音首字符
					result.add(friendInf);
				} else {
					String sortKey = PinyinUtil.getPinyin2(friendInf.getName());
					if (sortKey.contains(newKeyWord)) {
						int searchIndex = sortKey.indexOf(newKeyWord);
						// Only a match at index 0 counts, so the keyword must be a pinyin prefix:
						// if the pinyin were "zhangsan", "zhang" is accepted here while "san"
						// (index 5) falls through to the name check.
						if (searchIndex != -1 && searchIndex < 1) {
							result.add(friendInf);
							// continue skips the name check, so a friend is never added twice.
							continue;
						}
					}
					if (friendInf.getName().toUpperCase().contains(keyWord.toUpperCase())) {
						result.add(friendInf);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 模糊搜索文档
	 * 
	 * @param context
	 * @param keyword
	 * @return
	 */
	public static DocumentList searchDocs(Context context, String keyword, DocumentList tempDocListCache) {

		DocumentList resultList = new DocumentList();
		
		Iterator<Document> iterator = tempDocListCache.iterator();
		
		while (iterator.hasNext()) {
			Document doc = iterator.next();
			// Title, content and note are each compared in upper case, so "Report" matches
			// "REPORT"; content is skipped when null.
			if(doc.docTitle.toUpperCase().contains(keyword.toUpperCase()) 
					|| (doc.docContent != null && doc.docContent.toUpperCase().contains(keyword.toUpperCase())) // docContent may be null
					|| doc.note.toUpperCase().contains(keyword.toUpperCase())){ 
				resultList.add(doc);
			}
		}
		return resultList;
	}
	
	/**
	 * match字符串
	 * 
	 */	
	public static StringIndex matchStringToGetIndex(String str , String resourceStr){
		StringIndex stringIndex = null;
		// A direct substring hit wins. The initials search runs only when it fails and the input
		// is not Chinese.
		stringIndex = charMatchSearch(str, resourceStr);
		if(stringIndex!=null){
			return stringIndex;
		}
		if(!StringUtil.isChinese(str)){
			stringIndex = jianPinSearch(str, resourceStr);
		}
		return stringIndex;
	}

	/**
	 * 传入两个字符串，返回str在resourceStr中的起始位置与结束位置
	 * @param str
	 * @param resourceStr
	 * @return
	 */
	private static StringIndex charMatchSearch(String str, String resourceStr) {
		StringIndex stringIndex=null;
		int start;
		int end; 
		start = resourceStr.indexOf(str); 
		if(start!=-1){
			// end is exclusive: "abc" in "xxabc" gives start 2 and end 5, the same bounds
			// String.substring(start, end) takes.
			end = start+str.length();
			stringIndex= new StringIndex();
			stringIndex.setStartIndex(start);
			stringIndex.setEndIndex(end);
			System.out.print("开始下标"+start+"\n");
			System.out.print("结束下标"+end+"\n");
		}			
		return stringIndex;
	}	
	
	/**
	 * 传入两个字符串，返回str在resourceStr中的起始位置与结束位置
	 * @param str
	 * @param resourceStr
	 * @return
	 */
	private static StringIndex jianPinSearch(String str, String resourceStr) {
		//resourceStr 为原始汉字字符串 
		StringIndex stringIndex=null;  
		//str为该汉字的首字母拼音字符串
		int start;
		int end;  
		List<HanZi> resource = new ArrayList<HanZi>();
		//将resourceStr的字符串中的每一个字符转换成自定义的类，此自定义类保存汉字和其首字母拼音
		for(int i=0;i<resourceStr.length();i++){
			HanZi hanZi = new HanZi(resourceStr.charAt(i), i);
			resource.add(hanZi);
		} 
		//设置一个StringBuilder保存所有字符的首字母，没有首字母的字符保留原字符
		StringBuilder s = new StringBuilder();
		// The indices found below are positions in s. They line up with resourceStr only while
		// each appended piece is a single character.
		for(HanZi i : resource){ 
			if(i.getPinYinFirst()==null){
				s.append(i.getHanZi());
			}else{
				s.append(i.getPinYinFirst()); 
			}
		}
		//所输入字符串为首字母时
		start = s.toString().indexOf(str); 
		// With s as "zsxx" and str "zs", start is 0 and end is 2. The indexOf match is
		// case-sensitive, and a miss leaves the result null.
		if(start!=-1){
			end = start+str.length();
			stringIndex= new StringIndex();
			stringIndex.setStartIndex(start);
			stringIndex.setEndIndex(end);
			System.out.print(s.toString()+"\n");
			System.out.print("开始下标"+start+"\n");
			System.out.print("结束下标"+end+"\n");
		}else{
			System.out.print("找不到"); 
		}	
		return stringIndex;
	}
	
}
