/*
 * Keeps the local database in step with the server's common contact and common group lists. Each
 * add or delete first calls CommonManager. Only when the server accepts the request does it flip
 * the isCommon flag on each item and write the item through CoreDBProvider, so a server failure
 * leaves local rows unchanged. After a false return or an empty list, getErrCode gives the reason
 * recorded by CommonManager.
 */
package com.fenvatia.imdemo.controller.common;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.util.List;

public class CommonController {

    private static CommonController mCommonController;

    private CommonController() {
        
    }
    
    public static CommonController getInstance() {
        if (mCommonController == null) {
            mCommonController = new CommonController();
        }
        return mCommonController;
    }

    /**
     * 添加常用联系人
     * @param mList
     * @return
     */
    public boolean addCommonContact(List<FriendInfo> mList) {
        boolean res = CommonManager.getInstance().addCommonContact(mList);
        if (res) {
        	for (FriendInfo fi : mList) {
        		fi.setIsCommon(true);
        		// &= evaluates every update, so all items are written even after one fails; e.g.
        		// with three friends whose second update fails, the third is still written and the
        		// method returns false.
        		res &= CoreDBProvider.getInstance().updateFriendInfo(fi);
            }
        }
        return res;
    }
    
    /**
     * 删除常用联系人
     * @param mList
     * @return
     */
    public boolean delCommonContact(List<FriendInfo> mList) {
        boolean res = CommonManager.getInstance().delCommonContact(mList);
        if (res) {
        	for (FriendInfo fi : mList) {
        		fi.setIsCommon(false);
        		res &= CoreDBProvider.getInstance().updateFriendInfo(fi);
            }
        }
        return res;
    }
    
    /**
     * 查询常用联系人
     * @return
     */
    public List<FriendInfo> queryCommonContact() {
        List<FriendInfo> friends = CommonManager.getInstance().queryCommonContact();
        for (FriendInfo fi : friends) {
        	// Each fetched friend already has isCommon set and is written locally; the update
        	// results are ignored, and an empty list from a failed query skips the loop.
        	CoreDBProvider.getInstance().updateFriendInfo(fi);
        }
        return friends;
    }
    
    /**
     * 添加常用群组
     * @param mList
     * @return
     */
    public boolean addCommonGroup(List<GroupChat> mList) {
    	FenvatiaLog.d("addCommonGroup<>开始1");
        boolean res = CommonManager.getInstance().addCommonGroup(mList);
        if (res) {
        	for (GroupChat gc : mList) {
        		gc.setIsCommon(true);
        		// The update result is not combined into res here, so the return value reflects
        		// only the server reply.
        		CoreDBProvider.getInstance().updateGroupChat(gc);
            }
        }
        FenvatiaLog.d("addCommonGroup<>结束1");
        return res;
    }
    
    /**
     * 删除常用群组
     * @param mList
     * @return
     */
    public boolean delCommonGroup(List<GroupChat> mList) {
    	FenvatiaLog.d("delCommonGroup<>开始1");
        boolean res = CommonManager.getInstance().delCommonGroup(mList);
        if (res) {
        	for (GroupChat gc : mList) {
        		gc.setIsCommon(false);
        		res &= CoreDBProvider.getInstance().updateGroupChat(gc);
            }
        }
        FenvatiaLog.d("delCommonGroup<>结束1");
        return res;
    }
    
    /**
     * 查询常用群组
     * @return
     */
    public List<GroupChat> queryCommonGroup() {
        // Queried groups are not written locally.
        return CommonManager.getInstance().queryCommonGroup();
    }
    
    public int getErrCode() {
        return CommonManager.getInstance().getErrCode();
    }
}
