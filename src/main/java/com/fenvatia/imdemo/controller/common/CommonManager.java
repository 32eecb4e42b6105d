/*
 * Talks to the common contact and common group service. Each call builds an XML request from
 * ApproveManager's verify map plus the stored enterprise id and password, posts it with
 * GroupApi.sendXmlShortTime to the URL read at construction, and reads the reply. Add and delete
 * return true only for a reply containing an OK status. The list calls parse the reply into
 * FriendInfo or GroupChat objects marked as common. Failures go to errCode: -1106 for an empty
 * list or empty stored password, -1107 for an empty reply, the status number for other replies,
 * and 0 when an exception is thrown.
 */
package com.fenvatia.imdemo.controller.common;

import android.util.Base64;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.approve.ApproveManager;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts common contact and group requests as XML and keeps the latest error in errCode. A
 * successful add or delete leaves errCode unchanged. Only a successful contact or group list sets
 * it to 1.
 */
public class CommonManager {
    /** IMManager.setHost drops it, so that the next one takes the new server */
    public static CommonManager mCommonManager;
    
    //错误编号
    private int errCode = 0;
    /**
     * Set once in the constructor from the group controller's URL and used for every request.
     */
    private String url = "";

    /**
     * The URL is read once, when the singleton is built; IMManager.setHost drops the singleton.
     */
    private CommonManager() {
        url = IMManager.getImManager().getGroupController().getURL();
    }
    
    public static CommonManager getInstance() {
        if (mCommonManager == null) {
            mCommonManager = new CommonManager();
        }
        return mCommonManager;
    }

    /**
     * Needs a non-empty list and a non-empty stored password; if either is missing, errCode
     * becomes -1106 and false is returned without a request.
     */
    public boolean addCommonContact(List<FriendInfo> mList) {
        boolean res = false;
        if (null != mList && 0 != mList.size()) {
            // The verify map for this operation name gets userid and userpwd added before
            // getPostXml turns it into the start of the request.
            Map<String, String> map = ApproveManager.getInstance().getVerify("cContact.add");
            String[] entInfo = getEntInfo();
            map.put("userid", entInfo[0]);
            if (!StringUtil.isEmpty(entInfo[1])) {
                map.put("userpwd", entInfo[1]);
                StringBuffer sb = new StringBuffer(ApproveManager.getInstance().getPostXml(map));
                sb.append("<items>");
                for (FriendInfo fi : mList) {
                    // Anything from the first '@' on is cut off; e.g. "1001@im" is sent as 1001,
                    // and a user without '@' is sent as is. getFriendInfosForXML adds a server
                    // part back.
                    if (fi.getUser().contains("@")) {
                        sb.append("<contactId>").append(fi.getUser().substring(0, fi.getUser().indexOf(("@")))).append("</contactId>");
                    } else {
                        sb.append("<contactId>").append(fi.getUser()).append("</contactId>");
                    }
                }
                sb.append("</items>");
                try {
                    // Any exception thrown here or while parsing the status lands in the catch
                    // below.
                    String result = GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
                    if (StringUtil.isEmpty(result)) {
                        errCode = -1107;
                    }else {
                        // Success is a plain substring check for the OK status tag, so its
                        // position in the reply does not matter.
                        if (result.contains("<status>OK</status>")) {
                            res = true;
                        } else {
                            // A non-OK reply has its status text parsed as the error code, and a
                            // non-numeric status throws into the catch. A reply without a status
                            // tag leaves errCode unchanged.
                            Pattern pattern = Pattern.compile("^.*<status>(.*)</status>.*$", Pattern.DOTALL);
                            // With one status tag, e.g. "<status>5</status>", the group captures
                            // 5; with several, the greedy parts run from the last opening tag to
                            // the last closing tag.
                            Matcher matcher = pattern.matcher(result);
                            if (matcher.matches()) {
                                errCode = Integer.valueOf(matcher.group(1));
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    // This overwrites any code set earlier in the call, so a non-numeric status
                    // ends as 0.
                    errCode = 0;
                }
            } else {
                errCode = -1106;
            }
        } else {
            errCode = -1106;
        }
        return res;
    }
    
    /**
     * Same steps as addCommonContact under the cContact.del operation, including the '@' cut on
     * each user.
     */
    public boolean delCommonContact(List<FriendInfo> mList) {
        boolean res = false;
        if (null != mList && 0 != mList.size()) {
            Map<String, String> map = ApproveManager.getInstance().getVerify("cContact.del");
            String[] entInfo = getEntInfo();
            map.put("userid", entInfo[0]);
            if (!StringUtil.isEmpty(entInfo[1])) {
                map.put("userpwd", entInfo[1]);
                StringBuffer sb = new StringBuffer(ApproveManager.getInstance().getPostXml(map));
                sb.append("<items>");
                for (FriendInfo fi : mList) {
                    if (fi.getUser().contains("@")) {
                        sb.append("<contactId>").append(fi.getUser().substring(0, fi.getUser().indexOf(("@")))).append("</contactId>");
                    } else {
                        sb.append("<contactId>").append(fi.getUser()).append("</contactId>");
                    }
                }
                sb.append("</items>");
                try {
                    String result = GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
                    if (StringUtil.isEmpty(result)) {
                        errCode = -1107;
                    }else {
                        if (result.contains("<status>OK</status>")) {
                            res = true;
                        } else {
                            Pattern pattern = Pattern.compile("^.*<status>(.*)</status>.*$", Pattern.DOTALL);
                            Matcher matcher = pattern.matcher(result);
                            if (matcher.matches()) {
                                errCode = Integer.valueOf(matcher.group(1));
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    errCode = 0;
                }
            } else {
                errCode = -1106;
            }
        } else {
            errCode = -1106;
        }
        return res;
    }
    
    /**
     * Sends only the base XML with no items. On an OK reply errCode becomes 1 before the items are
     * parsed, so a parse exception afterwards still resets it to 0 and returns an empty list.
     */
    public List<FriendInfo> queryCommonContact() {
        List<FriendInfo> commonFriendInfos = new ArrayList<FriendInfo>();
        Map<String, String> map = ApproveManager.getInstance().getVerify("cContact.list");
        String[] entInfo = getEntInfo();
        map.put("userid", entInfo[0]);
        // There is no list to check here, so only the password decides -1106.
        if (StringUtil.isEmpty(entInfo[1])) {
            errCode = -1106;
        }else {
            map.put("userpwd", entInfo[1]);
            try {
                String result = GroupApi.sendXmlShortTime(ApproveManager.getInstance().getPostXml(map).getBytes(), url);
                if (StringUtil.isEmpty(result)) {
                    errCode = -1107;
                }else {
                    if (result.contains("<status>OK</status>")) {
                        errCode = 1;
                        commonFriendInfos.addAll(getFriendInfosForXML(result));
                    }else {
                        Pattern pattern = Pattern.compile("^.*<status>(.*)</status>.*$", Pattern.DOTALL);
                        Matcher matcher = pattern.matcher(result);
                        if (matcher.matches()) {
                            errCode = Integer.valueOf(matcher.group(1));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errCode = 0;
            }
        }
        return commonFriendInfos;
    }
    /**
     * Each string returned for the items tag becomes one FriendInfo marked common.
     */
    private List<FriendInfo> getFriendInfosForXML(String res) {
        List<FriendInfo> list = new ArrayList<FriendInfo>();
        // The domain is the fallback; when a connection exists, its service name is used instead,
        // so ids get the same server part as the live session.
        String server = IMManager.domain;
        if (null != IMManager.getImManager().getConnection())
            server = IMManager.getImManager().getConnection().getServiceName();
        String[] fis = XMLFunctions.getXMLValues(res, "items");
        for (String item : fis) {
            FriendInfo fi = new FriendInfo();
            // e.g. contact_id 1001 with service name im gives user "1001@im", which add and delete
            // cut back to 1001.
            fi.setUser(XMLFunctions.getXMLValue(item, "contact_id")+"@"+server);
            fi.setName(XMLFunctions.getXMLValue(item, "name"));
            fi.setIsCommon(true);
            list.add(fi);
        }
        return list;
    }
    public boolean addCommonGroup(List<GroupChat> mList) {
        boolean res = false;
        FenvatiaLog.d("addCommonGroup<>开始");
        if (null != mList && 0 != mList.size()) {
            Map<String, String> map = ApproveManager.getInstance().getVerify("cGroup.add");
            String[] entInfo = getEntInfo();
            map.put("userid", entInfo[0]);
            if (StringUtil.isEmpty(entInfo[1])) {
                errCode = -1106;
            }else {
                map.put("userpwd", entInfo[1]);
                StringBuffer sb = new StringBuffer(ApproveManager.getInstance().getPostXml(map));
                // A single group is sent as a bare groupId element without the items wrapper,
                // while two or more are wrapped; delCommonGroup always wraps.
                if (mList.size() != 1) {
                    sb.append("<items>");
                    for (GroupChat gc : mList) {
                        sb.append("<groupId>").append(gc.getGroupId()).append("</groupId>");
                    }
                    sb.append("</items>");
                }else {
                    sb.append("<groupId>").append(mList.get(0).getGroupId()).append("</groupId>");
                }
                try {
                    String result = GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
                    if (StringUtil.isEmpty(result)) {
                        errCode = -1107;
                    }else {
                    	FenvatiaLog.d("addCommonGroup<>结束");
                        if (result.contains("<status>OK</status>")) {
                            res = true;
                        }else {
                            Pattern pattern = Pattern.compile("^.*<status>(.*)</status>.*$", Pattern.DOTALL);
                            Matcher matcher = pattern.matcher(result);
                            if (matcher.matches()) {
                                errCode = Integer.valueOf(matcher.group(1));
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    errCode = 0;
                }
            }
        }else {
            errCode = -1106;
        }
        return res;
    }
    
    /**
     * Same flow as delCommonContact under cGroup.del, with group ids sent unchanged.
     */
    public boolean delCommonGroup(List<GroupChat> mList) {
        boolean res = false;
        FenvatiaLog.d("delCommonGroup<>开始");
        if (null != mList && 0 != mList.size()) {
            Map<String, String> map = ApproveManager.getInstance().getVerify("cGroup.del");
            String[] entInfo = getEntInfo();
            map.put("userid", entInfo[0]);
            if (!StringUtil.isEmpty(entInfo[1])) {
                map.put("userpwd", entInfo[1]);
                StringBuffer sb = new StringBuffer(ApproveManager.getInstance().getPostXml(map));
                sb.append("<items>");
                for (GroupChat gc : mList) {
                    sb.append("<groupId>").append(gc.getGroupId()).append("</groupId>");
                }
                sb.append("</items>");
                try {
                    String result = GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
                    FenvatiaLog.d("delCommonGroup<>结束");
                    if (StringUtil.isEmpty(result)) {
                        errCode = -1107;
                    }else {
                        if (result.contains("<status>OK</status>")) {
                            res = true;
                        } else {
                            Pattern pattern = Pattern.compile("^.*<status>(.*)</status>.*$", Pattern.DOTALL);
                            Matcher matcher = pattern.matcher(result);
                            if (matcher.matches()) {
                                errCode = Integer.valueOf(matcher.group(1));
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    errCode = 0;
                }
            }else {
                errCode = -1106;
            }
        }else {
            errCode = -1106;
        }
        return res;
    }
    
    /**
     * On success errCode becomes 1. On any failure the list is empty.
     */
    public List<GroupChat> queryCommonGroup() {
        List<GroupChat> commonGroupChats = new ArrayList<GroupChat>();
        Map<String, String> map = ApproveManager.getInstance().getVerify("cGroup.list");
        String[] entInfo = getEntInfo();
        map.put("userid", entInfo[0]);
        if (StringUtil.isEmpty(entInfo[1])) {
            errCode = -1106;
        }else {
            map.put("userpwd", entInfo[1]);
            try {
                String result = GroupApi.sendXmlShortTime(ApproveManager.getInstance().getPostXml(map).getBytes(), url);
                if (StringUtil.isEmpty(result)) {
                    errCode = -1107;
                }else {
                    if (result.contains("<status>OK</status>")) {
                        errCode = 1;
                        commonGroupChats.addAll(getGroupChatsForXML(result));
                    }else {
                        Pattern pattern = Pattern.compile("^.*<status>(.*)</status>.*$", Pattern.DOTALL);
                        Matcher matcher = pattern.matcher(result);
                        if (matcher.matches()) {
                            errCode = Integer.valueOf(matcher.group(1));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errCode = 0;
            }
        }
        
        return commonGroupChats;
    }
    
    /**
     * Each string returned for the items tag becomes one GroupChat with its group_id and decoded
     * naturalname, marked common.
     */
    private List<GroupChat> getGroupChatsForXML(String res) {
        List<GroupChat> list = new ArrayList<GroupChat>();
        
        String[] fis = XMLFunctions.getXMLValues(res, "items");
        for (String item : fis) {
            GroupChat gc = new GroupChat();
            gc.setGroupId(XMLFunctions.getXMLValue(item, "group_id"));
            try {
                // The name arrives Base64-encoded and is decoded as UTF-8. Base64.decode throws
                // IllegalArgumentException on bad input, which is not caught here and reaches
                // queryCommonGroup's catch, so one bad name empties the whole result and sets
                // errCode to 0.
                gc.setGroupName(new String(Base64.decode(XMLFunctions.getXMLValue(item, "naturalname"), Base64.DEFAULT), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            gc.setIsCommon(true);
            list.add(gc);
        }
        return list;
    }
    
	/**
	 * Returns {enterprise id, password} from shared preferences; index 0 becomes userid and index
	 * 1 userpwd, and callers check only the password for emptiness.
	 */
	public String[] getEntInfo() {
		String entId = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_ENTID);
		String entPwd = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
		String[] s = { entId, entPwd };
		return s;
	}
	
	public int getErrCode() {
        return errCode;
    }
    
    /**
     * Lets a caller clear errCode before an add or delete, so an old failure code isn't read after
     * a successful call.
     */
    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
}
