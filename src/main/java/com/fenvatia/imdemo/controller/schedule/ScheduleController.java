/*
 * Wraps meeting and schedule operations in one lazily created instance. Each method that calls
 * mScheduleManager first runs syncPassword, so the stored account password is refreshed before the
 * server request. sendScheduleNotify posts a meeting notice into a group chat. It reuses a group
 * in MainActivity.groupMap whose name equals the subject and whose members match. Otherwise it
 * creates a chat room, joins it, invites the members, and stores the group, session and message
 * through CoreDBProvider before signalling the session handler. Schedule types are fetched from
 * the server, topped up with three default types and cached locally for the current account.
 */
package com.fenvatia.imdemo.controller.schedule;

import android.util.Log;

import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleModel;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.packet.Presence;

public class ScheduleController {

	private final static String TAG = ScheduleController.class.getSimpleName();
	/**
	 * Every server request in this class is delegated to this manager; the controller adds
	 * password syncing, conversion to Schedule and local storage around it.
	 */
	public ScheduleManager mScheduleManager = new ScheduleManager();
	
	private static ScheduleController instance; 
	private ScheduleController(){
		
	}
	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static ScheduleController getInstance(){
		if(instance == null){
			instance = new ScheduleController();
		}
		return instance;
	}
	
	/**
	 * 生成发送会议通知时创建的群名
	 */
	private String generateGroupNameForSendScheduleNotify(String subject){
		String newGroupName;
		int times = 0;
		// Tries the bare subject, then subject(1), subject(2) and so on, rescanning all groups
		// each time. For example, if "Weekly" and "Weekly(1)" already exist, it returns
		// "Weekly(2)".
		do{
			if(times == 0){
				newGroupName = subject;
			}else{
				newGroupName = subject + "(" + times + ")";
			}
			boolean hasSameName = false;
			for (Map.Entry<String, GroupChat> entry : MainActivity.groupMap.entrySet()) {
				GroupChat gcTemp = entry.getValue();
				if(gcTemp.getGroupName().equals(newGroupName)){
					hasSameName = true;
				} 
			}
			if(!hasSameName){
				return newGroupName;
			}
			times ++;
		}while(true);
	}
	
	/**
	 * 判断是否需要发送会议通知时创建群
	 */
	private boolean isNeedSponsorGroupChat(Schedule mSchedule){
		// Stays true unless a group with the subject's name passes every member check. Only the
		// first group with that name, in map iteration order, is examined, because each branch for
		// a same-named group ends in break.
		boolean flag = true;
		for (Map.Entry<String, GroupChat> entry : MainActivity.groupMap.entrySet()) {
			GroupChat gc = entry.getValue();
			//群名称是否相同
			if(gc != null && gc.getGroupName() != null && gc.getGroupName().equals(mSchedule.getSubject())){
				//群成员个数是否相同(包含自己)
				List<FriendInfo> friends = gc.getMemberList();
				// The +1 counts the current user, who is in the group's member list but not in the
				// schedule's members. For example, 3 schedule members require a group of 4.
				int count = mSchedule.getMembers().size() + 1;
				FenvatiaLog.d(count + "<>" + friends.size());
				if(count == friends.size()){
					//群成员是否相同
					//人员列表放到list里
					List<String> memberUserList = new ArrayList<String>();
					for (FriendInfo friendInfo : friends) {
						// Member ids in the group are given the "@" + domain suffix in place, so
						// they compare with schedule members written as full ids.
						if(!friendInfo.getUser().contains("@" + IMManager.domain)){
							friendInfo.setUser(friendInfo.getUser() + "@" + IMManager.domain);
						}
						memberUserList.add(friendInfo.getUser());
						FenvatiaLog.d("memberUserList==>" + friendInfo.getUser());
					}
					if(memberUserList.size() > 0){
						//依次验证会议中包含的成员是否在群名名单中
						boolean isExist = false;
						for (FriendInfo entMember : mSchedule.getMembers()) {
							FenvatiaLog.d("entMember==>" + entMember.getUser());
							// Schedule member ids may be wrapped as "<id>". Stripping the brackets
							// lets "<a@d>" match the group entry "a@d".
							String user = entMember.getUser().replace("<", "").replace(">", "");
							// A single schedule member missing from the group sets isExist to
							// false and stops the check, so a new group will be created.
							if(memberUserList.contains(user)){
								isExist = true;
							}else{
								isExist = false;
								break;
							}
						}
						if(!isExist){
							flag = true;
							FenvatiaLog.e("not isExist");
						}else{
							flag = false;
							FenvatiaLog.e("isExist");
						}
						break;
					}else{
						FenvatiaLog.e("群名成员不一样");
						flag = true;
						break;
					}
				}else{
					FenvatiaLog.e("群名成员大小不一样");
					flag = true;
					break;
				}
			}else{
				// Groups with a different name leave flag true, and scanning continues to the next
				// group.
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 发送会议通知
	 * @return 新建群并发送成功时为true
	 */
	public boolean sendScheduleNotify(Schedule mSchedule,boolean isUpdate){
		//参数合理性检测
		boolean isSuccess = false;
		// Null or member-less schedules return false without sending anything.
		if(mSchedule == null || mSchedule.getMembers().size() == 0){
			return isSuccess;
		}
		// A new group is created only for a fresh notice when no matching group exists. Updates
		// always take the reuse branch, which sends nothing if no group carries the subject's
		// name.
		if(isNeedSponsorGroupChat(mSchedule) && !isUpdate){
			FenvatiaLog.e("创建会议需要建群->" + mSchedule.getSubject());
			try {
				//生成群名和房间ID
				String newGroupName = generateGroupNameForSendScheduleNotify(mSchedule.getSubject());
				// Adds a random int in [100000, 999999] to the current millis. For example, 5000
				// millis plus a random factor of 2.5 gives 5000 + 250000 = 255000 as the room id.
				long newId = System.currentTimeMillis() + (int) ((Math.random() * 9 + 1) * 100000);
				String roomId = new StringBuilder().append(newId).toString();
				
				//群成员信息
				Set<FriendInfo> selectedUsers = new HashSet<FriendInfo>();
				if(mSchedule.getMembers() != null && mSchedule.getMembers().size() > 0){
					for (FriendInfo ff : mSchedule.getMembers()) {
						// Cleans member ids in place, so the caller's Schedule members also lose
						// their brackets and spaces.
						String user = ff.getUser().replace("<", "").replace(">", "").trim();
						ff.setUser(user);
						selectedUsers.add(ff);
					}
				}
				int resultCode = IMManager.getImManager().getChatRoomController().addChatRoom(roomId, newGroupName, selectedUsers);
		
				// Only a result code of 1 continues. Any other code skips all steps below, and the
				// method returns false.
				if (resultCode == 1) {
					GroupChat createGroupChat = new GroupChat();
					createGroupChat.setGroupId(roomId);// 设置房间ID
					createGroupChat.setGroupName(newGroupName);// 设置房间名称
					createGroupChat.setUserId(roomId);// 设置房间主人
					
					if(mSchedule.getMembers() != null){
						FriendInfo f = new FriendInfo(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)+ "@" + IMManager.domain, 
								SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
						// Self is appended after selectedUsers was filled, so the current user
						// gets no invitation. The same list becomes the group's member list.
						mSchedule.getMembers().add(f);//add self
					}
					createGroupChat.setMemberList(mSchedule.getMembers()); //设置成员列表.
					// add new group
					MainActivity.groupMap.put(createGroupChat.getGroupId(), createGroupChat);

					ImMsg msgSession = new ImMsg();
					msgSession.setGroupid(roomId);
					msgSession.setUserName(newGroupName);
					msgSession.setDate(System.currentTimeMillis());
					msgSession.setUser(roomId);
					// The group is stored before its session entry. It is stored again after the
					// notice, once the message exists.
					CoreDBProvider.getInstance()
							.addGroupInfo(
									MainActivity.groupMap
											.get(createGroupChat
													.getGroupId()));
					CoreDBProvider.getInstance().updateOrCreateSession(
							msgSession); 
					/** 入群presence */
					Presence p = new Presence(Presence.Type.available);
					p.setTo(roomId
							+ "@conference." + IMManager.domain + "/"
							+ SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID));// 发送给自己;
					final String packetID = UUID.randomUUID().toString();
					p.setPacketID(packetID);
					p.setType(Presence.Type.available);
					IMManager.getImManager().getChatController().sendPresence(p);

					// 发送进群书
					for(FriendInfo f : selectedUsers){
						ImMsg msg = new ImMsg(null, f.getUser(), "",
								null, System.currentTimeMillis(), true, 0);
						msg.setGroupid(roomId);
						msg.setJoinRoomExtension(new JoinRoomExtension(
								roomId, newGroupName));
						try {
							IMManager.getImManager().getChatController()
									.sendMessage(msg);
						} catch (IMException e) {
							e.printStackTrace();
						}
					}
					
					// The notice carries the Schedule object itself as its payload, with the fixed
					// marker text as the body.
					ImMsg msgSend = new ImMsg(null, createGroupChat.getGroupId(), "[/会议通知]", mSchedule, System.currentTimeMillis(),
							  true,0);
					msgSend.setGroupid(createGroupChat.getGroupId());
					msgSend.setUserName(newGroupName);
					msgSend.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)+ "@" + IMManager.domain, 
							SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME), newGroupName));
					// Only an IMException while sending the notice makes the result false. The
					// message is still stored locally either way.
					boolean isSent = true;
					try {
						IMManager.getImManager().getChatController().sendMessage(msgSend);
					} catch (IMException e) {
						e.printStackTrace();
						isSent = false;
					}
					
					// 先存对象，再把消息对象存入数据库
					CoreDBProvider.getInstance().addMsg(msgSend);
					// 存入群信息到数据库
					CoreDBProvider.getInstance().updateOrCreateSession(msgSend);
					CoreDBProvider.getInstance()
					.addGroupInfo(
							MainActivity.groupMap
									.get(createGroupChat
											.getGroupId()));
					
					// Asks the session list to refresh when a handler is registered.
					if (HandlerUnit.getSessionHandler() != null) {
						HandlerUnit.getSessionHandler().obtainMessage(
								MainActivity.SESSION_REFRESH).sendToTarget();

					}
					isSuccess = isSent;
				}
			} catch (Exception e) {
				Log.e(TAG, "sendScheduleNotify error", e);
			}
		}else{
			FenvatiaLog.e("创建会议不需要建群->" + mSchedule.getSubject());
			GroupChat gc = null;
			// There is no break here, so the last group in iteration order whose name equals the
			// subject is used.
			for (Map.Entry<String, GroupChat> entry : MainActivity.groupMap.entrySet()) {
				GroupChat gcTemp = entry.getValue();
				if(gcTemp.getGroupName().equals(mSchedule.getSubject())){
					gc = gcTemp;
				} 
			}
			// When no group has the subject's name, nothing is sent or stored.
			if(gc != null){
				if(mSchedule.getMembers() != null && mSchedule.getMembers().size() > 0){
					for (FriendInfo f : mSchedule.getMembers()) {
						String nUser = f.getUser().replace("<", "").replace(">", "").trim();
						f.setUser(nUser);
					}
					FriendInfo f = new FriendInfo(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)+ "@" + IMManager.domain, 
							SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
					mSchedule.getMembers().add(f);//add self
				}
				ImMsg msgSend = new ImMsg(null, gc.getGroupId(), "[/会议通知]", mSchedule, System.currentTimeMillis(),
						  true,0);
				msgSend.setGroupid(gc.getGroupId());
				msgSend.setUserName(gc.getGroupName());
				msgSend.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)+ "@" + IMManager.domain, 
						SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME), gc.getGroupName()));
				try {
					IMManager.getImManager().getChatController().sendMessage(msgSend);
				} catch (IMException e) {
					e.printStackTrace();
				}
				
				// The date is reset after sending, so the stored message carries the time after
				// the send returned.
				msgSend.setDate(System.currentTimeMillis());
				// 先存对象，再把消息对象存入数据库
				CoreDBProvider.getInstance().addMsg(msgSend);
				// 存入群信息到数据库
				CoreDBProvider.getInstance().updateOrCreateSession(msgSend);
				CoreDBProvider.getInstance()
				.addGroupInfo(
						MainActivity.groupMap
								.get(gc
										.getGroupId()));
				
				if (HandlerUnit.getSessionHandler() != null) {
					HandlerUnit.getSessionHandler().obtainMessage(
							MainActivity.SESSION_REFRESH).sendToTarget();
				}
			}
		}
		// The reuse branch never sets isSuccess, so it returns false even when the notice was
		// sent.
		return isSuccess;
	}
	
	/**
	 * 获取会议列表
	 * */
	public List<Schedule> getMeetingList(String startTime, String endTime
			, HttpUtils.TimeOutCallBack listener) {
		// Refreshes the stored password before the server is asked for meetings in the time range.
		syncPassword();
		return mScheduleManager.getMeetingList(startTime, endTime 
				, listener);
	}
	
	/**
	 * 获取日程列表
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * */
	public List<Schedule> getCalList(int startNum, int pageSize, String order, String direction,
			String startTime, String endTime){
		syncPassword();
		List<Schedule> scheduleList = new ArrayList<Schedule>();
		// Each ScheduleModel from the manager is copied field by field into a Schedule.
		List<ScheduleModel> list = mScheduleManager.gegCal_List(startNum, pageSize, order
				, direction, startTime, endTime);
		if(list != null){
			for (ScheduleModel scheduleModel : list) {
				Schedule mSchedule = new Schedule();
				mSchedule.setId(scheduleModel.getId());
				mSchedule.setSubject(scheduleModel.getSubject());
				mSchedule.setStartTime(scheduleModel.getDstart());
				mSchedule.setEndTime(scheduleModel.getDend());
				mSchedule.setLocation(scheduleModel.getLocation());
				mSchedule.setNote(scheduleModel.getBodyShow());
				mSchedule.setCreator(scheduleModel.getCreator());
				
				// An empty category, or the literal text "null" from the server, defaults the type
				// to MEETING.
				if(!StringUtil.isEmpty(scheduleModel.getCategories()) 
						&& !scheduleModel.getCategories().equals("null")){
					mSchedule.setScheduleType(scheduleModel.getCategories());
				}else{
					mSchedule.setScheduleType(Schedule.Type.MEETING);//默认是会议
				}
				
				mSchedule.setMembers(scheduleModel.getMembers());
				// An empty remind time or the literal text "null" becomes "", so callers never see
				// the text "null".
				mSchedule.setRemindTime(!StringUtil.isEmpty(scheduleModel.getRemindTime())
						&& !scheduleModel.getRemindTime().equals("null") ? scheduleModel.getRemindTime() : "");
				scheduleList.add(mSchedule);
			}
			return scheduleList;
		}else{
			// Returns null when the manager returned null, and an empty list when it returned an
			// empty one, so callers can tell the two cases apart.
			return null;
		}
	}
	
	/**
	 * 删除会议、日程
	 * @param id 会议、日程id
	 * */
	public boolean DelData(String id){
		syncPassword();
		return mScheduleManager.DelData(id);
	}
	
	/**
	 * 增加/修改会议、日程
	 */
	public String addOrupdate(Schedule mSchedule)
			{
				Log.e("meeting","syncPassword-start");
		syncPassword();
		Log.e("meeting","syncPassword-end");
		// Passes the fixed value "none" and two nulls into sendData. The returned string comes
		// unchanged from the manager.
		return mScheduleManager.sendData(mSchedule.getId(),
				"none", mSchedule.getSubject(),
				mSchedule.getStartTime(), mSchedule.getEndTime(), mSchedule.getLocation(), 
				mSchedule.getNote(), mSchedule.getScheduleType(), mSchedule.getMembers(), 
				mSchedule.getRemindTime(),null,null);
	}
	
	/**
	 * 增加会议
	 * @param mSchedule　会议信息
	 * */
	public String addMeeting(Schedule mSchedule,HttpUtils.TimeOutCallBack timeout){
		syncPassword();
		return mScheduleManager.addMeeting(mSchedule,timeout);
	}
	
	/**
	 * 修改会议
	 * @param mSchedule　会议信息
	 * */
	public String updateMeeting(Schedule mSchedule,HttpUtils.TimeOutCallBack timeout){
		syncPassword();
		return mScheduleManager.updateMeeting(mSchedule,timeout);
	}
	
	/**
	 * 添加、修改日程分类
	 * */
	public boolean addOrUpdateCalType(ScheduleType type){
		boolean isSuccess = false;
		if(type != null){
			syncPassword();
			// The server is updated first, and the local table is touched only after the server
			// reports success.
			if(mScheduleManager.addOrUpdCalType(type)){
				try {
					// Deleting by server id before inserting keeps one local row per type. The
					// result reflects only the local insert.
					CoreDBProvider.getInstance().delScheduleTypeByServerId(type.getId());
					isSuccess = CoreDBProvider.getInstance().addScheduleType(type);
				} catch (Exception e) {
					Log.e(TAG, "addOrUpdateCalType local save error", e);
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * 删除日程分类
	 * @param calId 日程分类id
	 * */
	public boolean delCalType(String calId){
		boolean isSuccess = false;
		if(!StringUtil.isEmpty(calId)){
			syncPassword();
			if(mScheduleManager.delCalType(calId)){
				// The returned value is the local deletion result, checked only after the server
				// deletion succeeded.
				isSuccess = CoreDBProvider.getInstance().delScheduleTypeByServerId(calId);
			}
		}
		return isSuccess;
	}
	
	/**
	 * 获取日程分类列表
	 * */
	public boolean queryServerScheduleTypes(){
		boolean isSuccess = false;
		try {
			syncPassword();
			List<ScheduleType> list = mScheduleManager.queryScheduleTypes("id", "desc");
			if(list != null){
				// Missing defaults are created on the server through addOrUpdateCalType and
				// appended to the list. The account's local rows are then deleted, and the whole
				// list is written back.
				addDefaultScheduleType(list);//查询之后需要加默认的类型，再保存到本地数据库
				String aipimAccount = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
				CoreDBProvider.getInstance().delScheduleTypeByAccount(aipimAccount);
				for (ScheduleType st : list) {
					CoreDBProvider.getInstance().addScheduleType(st);
				}
			}
			// Also true when the server returned null; in that case the local cache is left
			// unchanged.
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}   
	
	/**
	 * 查询所有日程类型
	 * */
	public List<ScheduleType> queryScheduleTypes(){
		String aipimAccount = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		return CoreDBProvider.getInstance().getScheduleTypes(aipimAccount);
	}
	
	/**
	 * 添加默认的日程类型
	 * */
	private void addDefaultScheduleType(List<ScheduleType> list){
		String [] defaultType = new String[]{
				Schedule.Type.MEETING,//会议
				Schedule.Type.APPOINTMENT,//约会
				Schedule.Type.ACTIVITIES,//活动
		};
		boolean flag = false;
		// For each default, scans the server list for a matching type. Example: if the list holds
		// only MEETING, APPOINTMENT and ACTIVITIES are created.
		for (String s : defaultType) {
			for (ScheduleType mScheduleType : list) {
				if(mScheduleType.getType().equals(s)){
					flag = true;
					break;
				}
			}
			if(flag){
				// The flag is reset so that the next default type is checked on its own.
				flag = false;
				continue;
			}else{
				ScheduleType st = new ScheduleType();
				st.setType(s);
				// A default is added to the list only if both the server save and the local save
				// succeeded.
				if(addOrUpdateCalType(st)){
					list.add(st);
				}
			}
		}
	}
	
	/**
	 * Does nothing unless all four stored values are non-empty. The stored password changes only
	 * when the server returns a non-empty value that differs from it.
	 */
	private void syncPassword() {
		String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
		String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
		String aipimid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String aipimpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);

		if (!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd) && !StringUtil.isEmpty(aipimid)
				&& !StringUtil.isEmpty(aipimpwd)) {
			String newPwd = EnterpriseController.getInstance().syncPassWord(
					entid, entpwd, aipimid, aipimpwd);
			if (!StringUtil.isEmpty(newPwd) && !aipimpwd.equals(newPwd)) {
				SharedPreferenceUtil.saveStringValue(
						SharedPreferenceUtil.KEY_AIPIM_PASSWORD, newPwd);
			}
		}
	}
	
	/**
	 * 获取下级会议
	 * @param underlingAipim 下级aipim名称
	 * */
	public List<Schedule> getUnderlingCalList(String underlingAipim, int startNum, int pageSize, String startTime
			, String endTime){
		// Both this method and the aipim overload of getCalList below pass the given account to
		// getUnderlingScheduleList.
		syncPassword();
		return mScheduleManager.getUnderlingScheduleList(underlingAipim, startNum, pageSize, startTime, endTime);
	}
	
	/**
	 * 获取某用户会议
	 * @param aipim 用户aipim账号
	 * */
	public List<Schedule> getCalList(String aipim, int startNum, int pageSize, String startTime
			, String endTime){
		syncPassword();
		return mScheduleManager.getUnderlingScheduleList(aipim, startNum, pageSize, startTime, endTime);
	}
}
