/*
 * Wraps the approval back end (ApproveManager) for the app's screens. Each fetch or action calls
 * the manager and then checks the manager's error code. On -100 it reads four stored credentials
 * from SharedPreferenceUtil, asks EnterpriseController.syncPassWord for a new password, stores it
 * and repeats the same call once. After a successful submit or reply, recipients' aipim ids are
 * turned into EntCC users through getEntCCByAipim, and an approval ImMsg is sent through the chat
 * controller, stored locally with its session, and the session screen is asked to refresh. Static
 * helpers map the twelve approval type names to codes 1 to 12 and back.
 */
package com.fenvatia.imdemo.controller.approve;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Approval;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.model.HttpApi;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.approve.model.ApproveItem;
import com.fenvatia.imdemo.controller.approve.model.ApproveUser;
import com.fenvatia.imdemo.controller.approve.model.CurrCate;
import com.fenvatia.imdemo.controller.approve.model.DeptementItem;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.PictureUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApproveController {
	private static ApproveController mApproveController = null;
	/**
	 * Built once, when the singleton is constructed, from the IMManager host and tomcat_port, so
	 * it keeps the values current at that moment; getApproveAttBitmap appends a server-relative
	 * attachment path to it.
	 */
	public String FILE_SERVER_URL = "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/approvefile/";
	
	/**
	 * Display names of the approval types. getAllEventList pairs them with codes 1 to 12 and
	 * getEventIdByEventString maps them back, so these fields are public static and not final, and
	 * reassigning one changes both lookups.
	 */
	public static String TYPE_ASK_LEAVE = "请假条";
	public static String TYPE_PURCHASE_ORDER = "采购申请单";
	public static String TYPE_PRODUCT_RELEASE_APPLICATION = "产品发布申请表";
	public static String TYPE_TRAVEL_EXPENSE_ORDER = "差旅报销单";
	public static String TYPE_DEPARTURE_APPLICATION = "离职申请单";
	public static String TYPE_WORK_OVERTIME_APPLICATION = "加班申请单";
	public static String TYPE_OFFICE_SUPPLIES_APPLICATION = "办公用品申请单";
	public static String TYPE_OFFICIAL_SEAL_USER_APPLICATION = "公章使用审批单";
	public static String TYPE_ENTERTAIN_LINES_APPLICATION = "招待额度审批单";
	public static String TYPE_CONTRACT_APPROVAL = "合同审批单";
	public static String TYPE_OUT_DOOR = "外出申请";
	public static String TYPE_FORTGET_PUNCH_THE_CLOCK = "漏打卡记录";
	
	private static int errCode;
	
	public static final int APPROVE_TIME_OVERLAP = -18; //请假时间重叠
	public static final int APPROVE_IS_PASS_ALREADY = -140; //审批已经通过
	public static final int APPROVE_IS_REFUSE_ALREADY = -141; //审批已经拒绝
	public static final int APPROVE_IS_REVOKE_ALREADY = -142; //审批已经撤销
	/**
	 * Assigned by replyApprove when the item's applicant id is empty or "0", in which case no
	 * notification is sent.
	 */
	public static final int APPROVE_USERID_NULL = -143; //审批申请人的userid为空
	
	public static List<ApproveUser> approverList;
	
	public static List<MemberItem> entMemberList;
	
	public static List<DeptementItem> deptementList;
	
	private ApproveController() {
	}
	
	/**
	 * The instance is created on the first call and the same one is returned afterwards, which
	 * also fixes FILE_SERVER_URL for the rest of the process.
	 */
	public static ApproveController getInstance() {
		if (mApproveController == null) {
			mApproveController = new ApproveController();
		}
		return mApproveController;
	}
	
	/**
	 * Passes the paging and filter arguments straight to the manager. On error code -100 it syncs
	 * the password and repeats the call once with the same arguments, and the second result
	 * replaces the first. If any stored credential is empty or the sync returns an empty password,
	 * the first result is returned unchanged.
	 */
	public List<ApproveItem> getApproveInfo(int type,int page,int pagesize,String eventtype,String status,String searchkey){
		List<ApproveItem> temp = ApproveManager.getInstance().getApproveInfo(type,page,pagesize,eventtype,status,searchkey);
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			// A retry happens only when the enterprise id, enterprise password, aipim account and
			// aipim password are all non-empty.
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 // The new password is saved before retrying, so it stays stored even if the
					 // retried call fails.
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 temp = ApproveManager.getInstance().getApproveInfo(type,page,pagesize,eventtype,status,searchkey);
				 }
			}
		}
		return temp;
	}
	
	/**
	 * Uses the same single-retry pattern as getApproveInfo, fetching one approval by its event id.
	 */
	public ApproveItem getApproveItemDetail(String eventid){
		ApproveItem mApproveItem = ApproveManager.getInstance().getApproveItemDetail(eventid);
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 mApproveItem = ApproveManager.getInstance().getApproveItemDetail(eventid);
				 }
			}
		}
		return mApproveItem;
		
	}
	
	// 获取所有能上传附件的类型
	public List<EventTypeModel> getEventTypeInfoHasFJ() {
		// Returns only the attachment-capable codes 1, 2, 3, 4, 5 and 8 built by getAllEventList.
		return getAllEventList(true);
	}
	
	// 获取所有的类型
	public List<EventTypeModel> getEventTypeInfo() {
		return getAllEventList(false);
	}
	
	/**
	 * Fetches the leave categories, with the same -100 sync-and-retry-once handling as the other
	 * fetches.
	 */
	public List<EventTypeModel> getLeaveTypeInfo(){
		List<EventTypeModel> temp = ApproveManager.getInstance().getLeaveTypeInfo();
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 temp = ApproveManager.getInstance().getLeaveTypeInfo();
				 }
			}
		}
		return temp;
	}
	
	/**
	 * Fetches the selectable approvers, with the same single retry on -100.
	 */
	public List<ApproveUser> getApproveUsersInfo(){
		List<ApproveUser> temp = ApproveManager.getInstance().getApproveUsersInfo();
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 temp = ApproveManager.getInstance().getApproveUsersInfo();
				 }
			}
		}
		return temp;
	}
	/**
	 * After the usual single retry, it collects every member's userid, resolves them in one
	 * getEntCCByAipim call, and writes the matching EntCC user into each member in place. Every
	 * branch returns the same list object, enriched or not. Example: for members with userids a
	 * and b, if only b is found, b gets its EntCC and a keeps its previous value.
	 */
	public List<MemberItem> getentMemberList(){
		List<MemberItem> items = ApproveManager.getInstance().getentMemberList();
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 items = ApproveManager.getInstance().getentMemberList();
				 }
			}
		}
		/**
		 * 获取列表中所有的aipimId添到aipimList,用于获取这些aipimId对应的EntCC
		 */
		if(items != null){
			List<String> aipimList=new ArrayList<String>();
			for(MemberItem item : items){
				aipimList.add(item.getUserid());
			}
			List<FriendInfo> list = EnterpriseController.getInstance().getEntCCByAipim(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID),
					SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD), aipimList);
			if(list != null){
				//为每个成员设置对应的EntCC
				for(FriendInfo fi : list){
					for(MemberItem item : items){
						// The inner break means that when two members share a userid, only the
						// first in list order gets the EntCC.
						if(fi.getAipimAccount().equals(item.getUserid())){
							item.setEntCC(fi.getUser());
							break;
						}
					}
				}	
				return items;
			}else{
				return items;
			}
		}else{
			return items;
		}
	}
	
	/** 
	 * 发起审批, ifNotify为true时通知审批人和抄送人
	 *   */
	public boolean addApprove(ApproveItem mApproveItem,boolean ifNotify){
		boolean res = false;
		int id = ApproveManager.getInstance().sendApprove(mApproveItem);
		
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 id = ApproveManager.getInstance().sendApprove(mApproveItem);
				 }
			}
		}
		
		if(id != -1){
			res = true;
		}
		// With notification on, the returned result becomes that of sendApprovalNotify, so an
		// approval saved on the server can still return false. Example: id 57 becomes eventid "57"
		// before the notify messages are built.
		if(ifNotify && id != -1){
			mApproveItem.setEventid(String.valueOf(id));
			res = sendApprovalNotify(mApproveItem);
		}
		return res;
	}
	
	/**
	 * 同意或者拒绝 
	 */
	public boolean replyApprove(ApproveItem item, String msg, String status,String eventStatus){
		boolean res = ApproveManager.getInstance().replyApproveNew(item.getEventid(), msg, status, eventStatus);
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 res = ApproveManager.getInstance().replyApproveNew(item.getEventid(), msg, status, eventStatus);
				 }
			}
		}
		
		if(res){
			try {
				//发ECIM
				List<String> aipimList=new ArrayList<String>();
				// The applicant id "0" is treated the same as an empty one.
				if (StringUtil.isEmpty(item.getUserid()) || item.getUserid().equals("0")) {
					res=false;
					errCode=APPROVE_USERID_NULL;
				}else {
					aipimList.add(item.getUserid());
					Approval mApproval = new Approval();
					// The add time is the device's current time formatted to the minute, for
					// example 2 pm on a given day becomes "yyyy-MM-dd 14:00".
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					mApproval.setAddtime(sdf.format(new Date(System.currentTimeMillis())));
					mApproval.setStatus(status);
					mApproval.setEventid(item.getEventid());
					mApproval.setEventtype(item.getEventtype());
					mApproval.setTitle(item.getTitle());
					mApproval.setUsername(item.getUsername());
					// The type is fixed to 3 here, unlike sendApprovalNotify, which picks 1 or 4
					// per recipient. The event type name field gets the raw event type value, not
					// a display name.
					mApproval.setApprovalType(String.valueOf(3));
					mApproval.setEventTypeName(item.getEventtype());
					List<FriendInfo> list = EnterpriseController.getInstance().getEntCCByAipim(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID),
							SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD), aipimList);
					// No EntCC match marks the reply as failed, although the server-side reply has
					// already been stored.
					if (list.size() == 0) {
						res =false;
					}
					for(FriendInfo fi : list){
						if(!StringUtil.isEmpty(fi.getUser())){
							// The message is sent first; its user name and date are set afterwards
							// on the same object, so the local copy and the session row carry the
							// display name and a local timestamp.
							ImMsg imMsg = new ImMsg(null,fi.getUser(),IMApplication.context.getString(R.string.type_approve),mApproval,System.currentTimeMillis(),true,0);
							IMManager.getImManager().getChatController().sendMessage(imMsg);
							imMsg.setUserName(fi.getName());
							imMsg.setDate(System.currentTimeMillis());
							CoreDBProvider.getInstance().addMsg(imMsg);
							CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
						}
					}
				}
			
			} catch (IMException e) {
				// A send failure clears errCode to 0, so callers cannot tell it apart from a
				// missing applicant id by the return value alone.
				res = false;
				errCode=0;
				e.printStackTrace();
			}
			// The refresh is posted whenever the server reply succeeded, even if the notification
			// failed, and only when a session handler is registered.
			if (HandlerUnit.getSessionHandler() != null) {
				HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
			}
		}
		return res;
	}
	
	/**
	 * If no file exists at localFilePath, the server path's backslashes are turned into forward
	 * slashes, for example "att\x.jpg" becomes "att/x.jpg", and the file is downloaded there. An
	 * existing local file is reused without contacting the server. An IOException returns null.
	 */
	public Bitmap getApproveAttBitmap(String netFilePath,String localFilePath){
		Bitmap mBitmap = null;
		BitmapFactory bitmapFactory = new BitmapFactory();
		try {
			File file = new File(localFilePath);
			if(!file.exists()){
				String s = netFilePath.replace("\\", "/");
				HttpApi.downFile(FILE_SERVER_URL+s, localFilePath, null);
			}
			mBitmap = PictureUtil.loadBigPictureFromPath(localFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}
	
	/**
	 * Fetches the currency categories with the same single retry on -100.
	 */
	public List<CurrCate>getCurrCates(){
		List<CurrCate> temp = ApproveManager.getInstance().getCurrCates();
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 temp = ApproveManager.getInstance().getCurrCates();
				 }
			}
		}
		return temp;
	}
	
	/** 放弃审批
	*/
	public boolean abandonedApproval(String eventId,String eventType){
		boolean res = ApproveManager.getInstance().abandoneApproval(eventId, eventType);
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 res = ApproveManager.getInstance().abandoneApproval(eventId, eventType);
				 }
			}
		}
		return res;
	}
	
	/** 
	 * 撤回审批
	 */
	public boolean revokeApproval(String eventId){
		boolean res = ApproveManager.getInstance().revokeApplroval(eventId);
		
		if(ApproveController.getInstance().getErrorCode() == -100){
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
			if(!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid) && !StringUtil.isEmpty(aipimpwd)){
				 String newPwd = EnterpriseController.getInstance().syncPassWord(entid, entpwd, aipimid, aipimpwd);
				 if(!StringUtil.isEmpty(newPwd)){
					 SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
					 res = ApproveManager.getInstance().revokeApplroval(eventId);
				 }
			}
		}
		
		return res;
	}
	
	/** 编辑审批: 先撤回再重新发起
	 */
	public boolean editApproval(String eventId, ApproveItem item) {
		boolean res = false;
		if(revokeApproval(eventId)) {
			res = addApprove(item,true);
		}
		return res;
	}
	
	/** 
	 * 向审批人和抄送人发送审批通知
	 */
	public boolean sendApprovalNotify(ApproveItem item) {
		boolean res = false;
		if(item == null) {
			res = false;
		}else {
			try {
				Approval mApproval = new Approval();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mApproval.setAddtime(sdf.format(new Date(System.currentTimeMillis())));
				mApproval.setEventid(item.getEventid());
				mApproval.setEventtype(item.getEventtype());
				mApproval.setTitle(item.getTitle());
				mApproval.setUsername(item.getUsername());
				mApproval.setApprovalType(item.getEventtype());
				mApproval.setEventTypeName(item.getEventtypeName());
				mApproval.setStatus(item.getStatus());
				
				List<String> aipimList = new ArrayList<String>();
				if(item.getApprover() != null) {
					// Approver ids are added without an emptiness check, unlike the copy
					// recipients below.
					for(ApproveUser user : item.getApprover()) {
						aipimList.add(user.getUserid());
					}
				}
				if(item.getOther_approver() != null) {
					for(MemberItem member : item.getOther_approver()) {
						if(!StringUtil.isEmpty(member.getUserid())) {
							aipimList.add(member.getUserid());
						}
					}
				}
				
				List<FriendInfo> list = EnterpriseController.getInstance().getEntCCByAipim(
						SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID),
						SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD), aipimList);
				for(FriendInfo fi : list){
					if(!StringUtil.isEmpty(fi.getUser())){
						// 4: 抄送通知, 1: 审批人通知
						mApproval.setApprovalType(String.valueOf(4));
						if(item.getOther_approver() != null) {
							for(MemberItem member : item.getOther_approver()) {
								if(fi.getAipimAccount().equals(member.getUserid())){
									member.setEntCC(fi.getUser());
									break;
								}
							}
						}
						// Approvers are checked after copy recipients, so a user in both lists is
						// sent type 1. Example: approver A and copy recipient B give A type 1 and
						// B type 4.
						if(item.getApprover() != null) for(ApproveUser user : item.getApprover()){
							if(fi.getAipimAccount().equals(user.getUserid())){
								user.setEntCC(fi.getUser());
								mApproval.setApprovalType(String.valueOf(1));
								break;
							}
						}
						
						ImMsg imMsg = new ImMsg(null,fi.getUser(),IMApplication.context.getString(R.string.type_approve),mApproval,System.currentTimeMillis(),true,0);
						IMManager.getImManager().getChatController().sendMessage(imMsg);
						imMsg.setUserName(fi.getName());
						imMsg.setDate(System.currentTimeMillis());
						CoreDBProvider.getInstance().addMsg(imMsg);
						CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
					}
				}
				// The session refresh runs once after all messages have been sent, before true is
				// returned.
				if (HandlerUnit.getSessionHandler() != null) {
					HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
				}
				res = true;
			}catch(Exception e) {
				res = false;
				e.printStackTrace();
			}
		}
		return res;
	}
	/**
	 * Reads the manager's error code, which every retry check in this class compares with -100; it
	 * does not return this class's errCode field.
	 */
	public int getErrorCode() {
		return ApproveManager.getInstance().getErrCode();
	}
	
	/**
	 * Builds models for codes 1 to 12 in numeric order. With the filter on, codes 6, 7, 9, 10, 11
	 * and 12 are skipped, leaving 1, 2, 3, 4, 5 and 8. Code 11 is the forgotten punch-clock record
	 * and 12 is going out, the reverse of the order the fields are declared in.
	 */
	public static List<EventTypeModel> getAllEventList(boolean isOnlyHasAttachment){
		List<EventTypeModel> result = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			EventTypeModel model = new EventTypeModel();
			if (isOnlyHasAttachment && (i == 6 || i ==7 || i == 9 || i == 10 || i == 11 || i == 12)) {
				continue;
			}
			switch (i) {
			case 1:
				model.setCode("1");
				model.setName(TYPE_ASK_LEAVE);
				break;
			case 2:
				model.setCode("2");
				model.setName(TYPE_PURCHASE_ORDER);
				break;
			case 3:
				model.setCode("3");
				model.setName(TYPE_PRODUCT_RELEASE_APPLICATION);
				break;
			case 4:
				model.setCode("4");
				model.setName(TYPE_TRAVEL_EXPENSE_ORDER);
				break;
			case 5:
				model.setCode("5");
				model.setName(TYPE_DEPARTURE_APPLICATION);
				break;
			case 6:
				model.setCode("6");
				model.setName(TYPE_WORK_OVERTIME_APPLICATION);
				break;
			case 7:
				model.setCode("7");
				model.setName(TYPE_OFFICE_SUPPLIES_APPLICATION);
				break;
			case 8:
				model.setCode("8");
				model.setName(TYPE_OFFICIAL_SEAL_USER_APPLICATION);
				break;
			case 9:
				model.setCode("9");
				model.setName(TYPE_ENTERTAIN_LINES_APPLICATION);
				break;
			case 10:
				model.setCode("10");
				model.setName(TYPE_CONTRACT_APPROVAL);
				break;
			case 11:
				model.setCode("11");
				model.setName(TYPE_FORTGET_PUNCH_THE_CLOCK);
				break;
			case 12:
				model.setCode("12");
				model.setName(TYPE_OUT_DOOR);
				break;
			default:
				break;
			}
			result.add(model);
		}
		return result;
	}
	
	/**
	 * An exact string match against the type names gives the same codes as getAllEventList, for
	 * example TYPE_OUT_DOOR gives 12. An unknown name gives -1, and eventString must not be null
	 * because equals is called on it.
	 */
	public static int getEventIdByEventString(String eventString) {
		int eventId = -1;
		if (eventString.equals(TYPE_ASK_LEAVE)) {
			eventId = 1;
		}else if (eventString.equals(TYPE_CONTRACT_APPROVAL)) {
			eventId = 10;
		}else if (eventString.equals(TYPE_DEPARTURE_APPLICATION)) {
			eventId = 5;
		}else if (eventString.equals(TYPE_ENTERTAIN_LINES_APPLICATION)) {
			eventId = 9;
		}else if (eventString.equals(TYPE_FORTGET_PUNCH_THE_CLOCK)) {
			eventId = 11;
		}else if (eventString.equals(TYPE_OFFICE_SUPPLIES_APPLICATION)) {
			eventId = 7;
		}else if (eventString.equals(TYPE_OFFICIAL_SEAL_USER_APPLICATION)) {
			eventId = 8;
		}else if (eventString.equals(TYPE_OUT_DOOR)) {
			eventId = 12;
		}else if (eventString.equals(TYPE_PRODUCT_RELEASE_APPLICATION)) {
			eventId = 3;
		}else if (eventString.equals(TYPE_PURCHASE_ORDER)) {
			eventId = 2;
		}else if (eventString.equals(TYPE_TRAVEL_EXPENSE_ORDER)) {
			eventId = 4;
		}else if (eventString.equals(TYPE_WORK_OVERTIME_APPLICATION)) {
			eventId = 6;
		}
		return eventId;
	} 
}
