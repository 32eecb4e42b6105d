/*
 * Plain data holder for one approval record, used both for submitting an approval and for reading
 * one back. No method here computes or checks anything: each getter returns the field as stored,
 * and each setter overwrites it. Lists and form objects are therefore shared by reference with
 * whoever set them. Nothing here ties the filled form field to eventtype; any mix of forms can be
 * set at once.
 */
package com.fenvatia.imdemo.controller.approve.model;

import java.util.List;

/**
 * 一条审批。
 * eventtype：提交时为类型编号（"1" 到 "12"），服务器返回的列表和详情里为类型名称。
 * status："0" 待审批，"1" 已通过，"2" 已拒绝，"3" 撤销中，"4" 已撤销，"5" 撤销被拒绝。
 * total 是列表查询时服务器上符合条件的总条数，每条都带着；isread 为 0 表示本人还没看过。
 * attachment：发起时为本地图片路径，详情里为服务器上的附件路径。
 * 各类型表单的内容：请假条 askForLeave，加班申请单 overTime（二者的时长 hours 由 TimeCounter 计算），
 * 采购申请单 purchaseDetails，办公用品申请单 officeSupplies，招待额度审批单 entertain；其余类型只有 content。
 */
public class ApproveItem {
	/**
	 * Kept as a string; nothing in this class parses or validates it.
	 */
	private String eventid;
	/**
	 * The same field carries either a type code or a type name, so code comparing it with an
	 * EventTypeModel code must know whether the item is being submitted or was read back.
	 */
	private String eventtype;
	/**
	 * Independent of eventtype; no code here keeps the two in step.
	 */
	private String eventtypeName;
	private String title;
	private String content;
	private String attachment;
	private String userid;
	private String username;
	private String addtime;
	/**
	 * Compared as text, so a null or unlisted value matches none of the six states.
	 */
	private String status;
	/**
	 * An int defaulting to 0, so a newly constructed item that never had this set reads as unread.
	 */
	private int isread;
	/**
	 * Defaults to 0 on a new item; each item in one list result holds its own copy of the count.
	 */
	private int total;
	/**
	 * Uses ApproveUser while other_approver uses MemberItem, so code that moves people between the
	 * two lists has to copy userid, name and entCC across types.
	 */
	private List<ApproveUser> approver;
	private List<MemberItem> other_approver;
	/**
	 * Same type as approver; here each entry's msg holds that person's reply.
	 */
	private List<ApproveUser> replymsg;
	/**
	 * AskForLeave extends OutDoor, so a leave form would also fit this field; the class keeps a
	 * separate askForLeave field for it.
	 */
	private OutDoor outDoor;
	private ForgetPunchTheClock forgetPunchTheClock;
	private AskForLeave askForLeave;
	private OverTimeApplication overTime;
	/**
	 * Stored as a string, so any number format used for it is decided by the code that sets it.
	 */
	private String hours;
	/**
	 * Null until set; an empty list and null are kept distinct.
	 */
	private List<PurchaseDetail> purchaseDetails;
	private List<OfficeSupplies> officeSupplies;
	private EntertainLinesApplication entertain;

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getEventtype() {
		return eventtype;
	}

	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}

	public String getEventtypeName() {
		return eventtypeName;
	}

	public void setEventtypeName(String eventtypeName) {
		this.eventtypeName = eventtypeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this item.
	 */
	public List<ApproveUser> getApprover() {
		return approver;
	}

	/**
	 * Keeps the caller's list, not a copy; later edits by the caller show up here.
	 */
	public void setApprover(List<ApproveUser> approver) {
		this.approver = approver;
	}

	public List<MemberItem> getOther_approver() {
		return other_approver;
	}

	public void setOther_approver(List<MemberItem> other_approver) {
		this.other_approver = other_approver;
	}

	public List<ApproveUser> getReplymsg() {
		return replymsg;
	}

	public void setReplymsg(List<ApproveUser> replymsg) {
		this.replymsg = replymsg;
	}

	public OutDoor getOutDoor() {
		return outDoor;
	}

	public void setOutDoor(OutDoor outDoor) {
		this.outDoor = outDoor;
	}

	public ForgetPunchTheClock getForgetPunchTheClock() {
		return forgetPunchTheClock;
	}

	public void setForgetPunchTheClock(ForgetPunchTheClock forgetPunchTheClock) {
		this.forgetPunchTheClock = forgetPunchTheClock;
	}

	public AskForLeave getAskForLeave() {
		return askForLeave;
	}

	public void setAskForLeave(AskForLeave askForLeave) {
		this.askForLeave = askForLeave;
	}

	public OverTimeApplication getOverTime() {
		return overTime;
	}

	public void setOverTime(OverTimeApplication overTime) {
		this.overTime = overTime;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public List<PurchaseDetail> getPurchaseDetails() {
		return purchaseDetails;
	}

	public void setPurchaseDetails(List<PurchaseDetail> purchaseDetails) {
		this.purchaseDetails = purchaseDetails;
	}

	public List<OfficeSupplies> getOfficeSupplies() {
		return officeSupplies;
	}

	public void setOfficeSupplies(List<OfficeSupplies> officeSupplies) {
		this.officeSupplies = officeSupplies;
	}

	public EntertainLinesApplication getEntertain() {
		return entertain;
	}

	public void setEntertain(EntertainLinesApplication entertain) {
		this.entertain = entertain;
	}
}
