package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.database.Cursor;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.TimeUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import java.util.ArrayList;
import java.util.List;

public class CoreDBProvider implements ICoreDBProvider {

	private CoreDatabase coreDatabase;
	/**
	 * 根据接收到的消息更新或插入Session
	 * 
	 * @param msg
	 * @return Session
	 */
	private Session updateOrCreateSession1(ImMsg msg) {
		Session session = new Session();
		Cursor c = null;
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			// Unlike the public variant, a message with no user returns an empty Session and
			// touches no row.
			if  (StringUtil.isEmpty(msg.getUser())) return session;
			String where = "user_id = ? AND account = ?";
			String[] whereArgs;
			if (!StringUtil.isEmpty(msg.getGroupid())) {
				// Group messages are keyed by group id, others by sender; rows are scoped to the
				// current account, and String.valueOf turns a missing account into the text
				// "null".
				whereArgs = new String[] { msg.getGroupid(), String.valueOf(account) };
			} else {
				whereArgs = new String[] { msg.getUser(), String.valueOf(account) };
			}
			c = coreDatabase.getReadableDatabase().query("session", null, where, whereArgs, null, null, null);
			if (c != null && c.getCount() != 0) {
				if (c.moveToFirst()) {
					session.setUser_id(c.getString(c.getColumnIndex("user_id")));
					session.setLastMsgContent(msg.getBody());
					if (msg.getStatus() == 8) {
						int unReadCount = c.getInt(c.getColumnIndex("unread_count"));
						session.setUnReadCount(unReadCount + 1);
					}
					session.setName(msg.getUserName());
					session.setTime(msg.getDate());
					updateSession(session);
				}
			} else {
				createSession(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return session;
	}
	
	/**
	 * 根据接收到的消息更新或插入Session
	 * 
	 * @param msg
	 * @return Session
	 */
	public Session updateOrCreateSession(ImMsg msg) {
		Session session = new Session();
		Cursor c = null;
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "user_id = ? AND account = ?";
			String[] whereArgs;
			if (!StringUtil.isEmpty(msg.getGroupid())) {
				whereArgs = new String[] { msg.getGroupid(), String.valueOf(account) };
			} else {
				whereArgs = new String[] { String.valueOf(msg.getUser()), String.valueOf(account) };
			}
			c = coreDatabase.getReadableDatabase().query("session", null, where, whereArgs, null, null, null);
			if (c != null && c.getCount() != 0) {
				if (c.moveToFirst()) {
					session.setUser_id(c.getString(c.getColumnIndex("user_id")));
					session.setLastMsgContent(msg.getBody());
					// Status 8 counts as unread and adds one to the stored count; for any other
					// status the count written back is the new Session's own value, not the stored
					// one.
					if (msg.getStatus() == 8) {
						int unReadCount = c.getInt(c.getColumnIndex("unread_count"));
						session.setUnReadCount(unReadCount + 1);
					}
					session.setName(msg.getUserName());
					session.setTime(msg.getDate());
					updateSession(session);
				}
			} else {
				coreDatabase.close();
				createSession(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return session;
	}
	
	/**
	 * 根据消息内容创建Session
	 * 
	 * @param msg
	 * @return
	 */
	private boolean createSession(ImMsg msg) {
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			ContentValues values = new ContentValues();
			// An empty but non-null group id is stored here as user_id, while the lookup falls
			// back to the user for it.
			if (msg.getGroupid() != null) {
				values.put("user_id", msg.getGroupid()); //userid是群组ID
			} else {
				values.put("user_id", msg.getUser());
			}
			//如果是未读消息，那么未读数+1
			if (msg.getStatus() == 8) {
				values.put("unread_count", 1);
			} else {
				values.put("unread_count", 0);
			}
			values.put("msg_content", msg.getBody());
			values.put("name", msg.getUserName());
			values.put("account", account);
			values.put("msg_time",msg.getDate());
			long success = coreDatabase.getWritableDatabase().insert("session", null, values);
			// insert returns -1 on failure; any exception also yields false.
			return success != -1;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 根据用户id删除消息列表展示的session
	 * 
	 * @param user_id
	 */
	public void deleteSessionByUserId(String user_id) {
		try {
			if (user_id != null && !user_id.equals("")) {
				// This deletion is not limited to the current account, so the session with this id
				// goes for every account.
				String deleteSQL = "delete from session where user_id=?";
				coreDatabase.getWritableDatabase().execSQL(deleteSQL, new Object[] { user_id });
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 删除消息列表展示的session
	 * 
	 * @param session
	 * @return boolean
	 */
	public boolean delSession(Session session) {
		try {
			String where = "_id = " + session.getId();
			// delete returns a row count, so true is also returned when no row matched.
			long success = coreDatabase.getWritableDatabase().delete("session", where, null);
			return success != -1;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新消息列表展示的session
	 * 
	 * @param session
	 * @return boolean
	 */
	public boolean updateSession(Session session) {
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "user_id = ? AND account = ?";
			String[] whereArgs = new String[] { String.valueOf(session.getUser_id()), String.valueOf(account) };
			ContentValues values = new ContentValues();
			values.put("unread_count", session.getUnReadCount());
			values.put("msg_content", session.getLastMsgContent());
			values.put("name", session.getName());
			values.put("account", account);
			values.put("msg_time",session.getTime());
            long success = coreDatabase.getWritableDatabase().update("session",
					values, where, whereArgs);
			// update returns a row count, so true is also returned when no row matched.
			return success != -1;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 查询全部消息列表展示的session
	 * 
	 * @return List<Session>
	 */
	public synchronized List<Session> querySessions() {
		Cursor c = null;
		List<Session> list = new ArrayList<Session>();
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			// The joins can yield several rows per session, so results are grouped by user_id.
			String sql = "s.account = ? and (fi.account = s.account or gi.account = s.account) group by s.user_id";
			sql = "select * from session s " +
					"left join group_info gi on s.user_id = gi.groupid " +
					"left join friend_info fi on fi.username = s.user_id " +
					"where " + sql;
            coreDatabase.getReadableDatabase().beginTransaction();
			c = coreDatabase.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(account) });
			if (c != null) {
				int _id = c.getColumnIndex("_id");
				int user_id = c.getColumnIndex("user_id");
				int unread_count = c.getColumnIndex("unread_count");
				int msg_content = c.getColumnIndex("msg_content");
				int name = c.getColumnIndex("name");
                int nickname = c.getColumnIndex("nickname");
                int groupname = c.getColumnIndex("groupname");
				int time = c.getColumnIndex("msg_time");
				while (c.moveToNext()) {
					Session s = new Session();
					s.setId(c.getInt(_id));
					s.setUser_id(c.getString(user_id));
					s.setUnReadCount(c.getInt(unread_count));
                    // Sessions whose user id matches neither a friend nickname nor a group name
                    // are left out; the nickname wins when both exist.
                    if(StringUtil.isEmpty(c.getString(nickname)) && StringUtil.isEmpty(c.getString(groupname))){
                        continue;
                    }
                    if(StringUtil.isEmpty(c.getString(nickname))){
                        s.setName(c.getString(groupname));
                    }else{
                        s.setName(c.getString(nickname));
                    }
					String uid = s.getUser_id();
					// The preview comes from the msg table rather than the stored msg_content, and
					// is "" when no message is found.
					String lastMsgContent = queryLastMsgContent(uid,account);
					if (StringUtil.isEmpty(lastMsgContent)) {
						lastMsgContent = "";
					}
					s.setLastMsgContent(lastMsgContent);
					// msg_time is parsed as a long; a null or non-numeric value throws, the outer
					// catch ends the loop, and only the sessions collected so far are returned.
					long messageTimes = Long.parseLong(c.getString(time));
					s.setTime(messageTimes);
					list.add(s);
				}
                coreDatabase.getReadableDatabase().setTransactionSuccessful();
                coreDatabase.getReadableDatabase().endTransaction();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	private String queryLastMsgContent(String session_userId, String account) {
		String content = null;
		Cursor mCursor = null;
		try {
			String sql = "select body from msg";
			// An id containing the enterprise break flag is matched as a one-to-one user with no
			// group; any other id is matched as a group id.
			if (session_userId.contains(EnterpriseController.ENT_ID_BREAK_FLAG)) {
				sql += " where account = ? and user = ? AND groupid is null group by user order by date desc";
			} else {
				sql += " where account = ? and groupid = ? group by groupid order by date desc";
			}
            mCursor = coreDatabase.getReadableDatabase().rawQuery(sql,
                    new String[] { String.valueOf(account), session_userId });
			if (mCursor != null && mCursor.moveToFirst()) {
				content = mCursor.getString(mCursor.getColumnIndex("body"));
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return content;
	}

	/**
	 * 根据用户id查询消息列表展示的session
	 * 
	 * @param user_id
	 *            用户id
	 * @return Session
	 */
	public Session querySessionByuserId(String user_id) {
		Cursor c = null;
		Session s = new Session();
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "user_id = ? AND account = ?";
			String[] whereArgs = new String[] { String.valueOf(user_id), String.valueOf(account) };
			c = coreDatabase.getReadableDatabase().query("session", null, where, whereArgs, null,
					null, null);
			if (c != null) {
				int _id = c.getColumnIndex("_id");
				int user_id_index = c.getColumnIndex("user_id");
				int unread_count = c.getColumnIndex("unread_count");
				int msg_content = c.getColumnIndex("msg_content");
				int name = c.getColumnIndex("name");
				int time = c.getColumnIndex("msg_time");
				// When no row matches, an empty Session is returned rather than null.
				if (c.moveToFirst()) {
					s.setId(c.getInt(_id));
					s.setUser_id(c.getString(user_id_index));
					s.setUnReadCount(c.getInt(unread_count));
					s.setLastMsgContent(c.getString(msg_content));
					s.setName(c.getString(name));
					long messageTimes = Long.parseLong(c.getString(time));
					s.setTime(messageTimes);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return s;
	}


	/**
	 * 查询日程
	 * @return
	 */
	public List<Schedule> queryAllScheule(){
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor c = null;
		try {
			String query  = "Select * From schedule";
			c = coreDatabase.getReadableDatabase().rawQuery(query,null);
			while(c.moveToNext()){
				Schedule temp = new Schedule();
				// Columns are read by position (0 id, 1 type, 2 subject, 3 start, 4 end, 5
				// location, 6 memo, 7 members, 8 remind, 9 creator), so the schedule table's
				// column order must stay as it is.
				temp.setSubject(c.getString(2));
				temp.setScheduleType(c.getString(1));
				temp.setLocation(c.getString(5));
				temp.setStartTime(c.getString(3));
				temp.setEndTime(c.getString(4));
				temp.setId(c.getString(0));
				temp.setNote(c.getString(6));
				temp.setRemindTime(c.getString(8));
				temp.setCreator(c.getString(9));
				list.add(temp);
			}
		}catch (Exception e){
			
		}finally {
			if(c != null){
				c.close();
			}
		}
		return  list;
	}

	/**
	 * 查询某个creator的某段时间的日程
	 * @param creator
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<Schedule> queryScheduleByCreatorAndTime(String creator, long startTime, long endTime) {
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor c = null;
		try {
			// The creator is compared upper-cased on both sides; saveSchedule also stores it
			// upper-cased.
			String query  = "Select * From schedule where Upper(schedule_creator) = ?";
			c = coreDatabase.getReadableDatabase().rawQuery(query, new String[] { creator.toUpperCase() });
			while(c.moveToNext()){
				long tempStartTime = TimeUtil.parseDate(c.getString(3), "yyyy-MM-dd HH:mm").getTime();
				long tempEndTime = TimeUtil.parseDate(c.getString(4), "yyyy-MM-dd HH:mm").getTime();
				// Only schedules lying wholly inside the range are kept, bounds inclusive: for a
				// 09:00–18:00 range, 17:00–19:00 is dropped and 09:00–18:00 is kept.
				if (tempStartTime >= startTime && tempStartTime <= endTime
						&& tempEndTime <= endTime && tempEndTime >= startTime) {
					Schedule temp = new Schedule();
					temp.setSubject(c.getString(2));
					temp.setScheduleType(c.getString(1));
					temp.setLocation(c.getString(5));
					temp.setStartTime(c.getString(3));
					temp.setEndTime(c.getString(4));
					temp.setId(c.getString(0));
					temp.setNote(c.getString(6));
					temp.setRemindTime(c.getString(8));
					temp.setCreator(c.getString(9));
					// 成员格式："名称,账号;名称,账号;"
					String[] strings = c.getString(7).split(";");
					for (String string : strings) {
						String strings2[] = string.split(",");
						if (strings2.length > 1) {
							FriendInfo friendInfo = new FriendInfo();
							friendInfo.setName(strings2[0]);
							friendInfo.setUser(strings2[1]);
							temp.getMembers().add(friendInfo);
						}
					}
					list.add(temp);
				}
			}
		}catch (Exception e){

		}finally {
			if(c != null){
				c.close();
			}
		}
		return  list;
	}
	
	/**
	 * 将schedule信息存入数据库
	 * @param schedule
	 * @return
	 */
	public boolean saveSchedule(Schedule schedule){
		if (schedule == null) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("schedule_id",schedule.getId());
			values.put("schedule_addr",schedule.getLocation());
			values.put("schedule_end_time",schedule.getEndTime());
			values.put("schedule_start_time",schedule.getStartTime());
			StringBuilder members = new StringBuilder();
			for (FriendInfo friendInfo : schedule.getMembers()) {
				members.append(friendInfo.getName()).append(",");
				members.append(friendInfo.getUser());
				members.append(";");
			}
			values.put("schedule_in_member", members.toString());
			values.put("schedule_memo",schedule.getNote());
			values.put("schedule_remind_time",schedule.getRemindTime());
			values.put("schedule_subject", schedule.getSubject());
			values.put("schedule_type", schedule.getScheduleType());
			// A null creator throws here and the method returns false.
			values.put("schedule_creator", schedule.getCreator().toUpperCase());
			long success = coreDatabase.getWritableDatabase().insert("schedule", null, values);
			return success != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除某个日期内的日程，并插入同一个日期的日程列表
	 * @param schedules
	 * @return
	 */
	public boolean delAndInsertSameDaySchedule(String user,List<Schedule> schedules,String[] times) {
		try {
			if (schedules != null && schedules.size() != 0) {
				StringBuffer sb = new StringBuffer();
				for (String string : times) {
					sb.append("schedule_start_time")
					.append(" like '%")
					.append(string)
					.append("%' ")
					.append("or ");
				}
				@SuppressWarnings("unused")
				String str = sb.substring(0, sb.length() - 3);

				String whereClause = "schedule_creator = ?";
				// Every schedule of this creator is deleted regardless of the times, then the list
				// is reinserted; the results of saveSchedule are ignored, so true is returned even
				// if inserts fail.
				coreDatabase.getWritableDatabase().delete("schedule",
						whereClause, new String[] { user.toUpperCase() });
				FenvatiaLog.d("creator.toUpperCase()==>" + user.toUpperCase());
				for (Schedule schedule : schedules) {
					schedule.setCreator(user);
					// Every reinserted schedule gets this type, whatever it had before.
					schedule.setScheduleType("会议");
					saveSchedule(schedule);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * 根据id删除日程
	 * @param id
	 * @return
	 */
	public boolean delScheduleById(String id){
		if(id != null){
			try {
				String where = "schedule_id = ?";
				long result = coreDatabase.getWritableDatabase().delete("schedule",where, new String[] { id });
				return result != -1;
			}catch (Exception e){
				return true;
			}
		}
		return false;
	}
	
	public boolean addScheduleType(ScheduleType schedule) {
		if (schedule != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("schedule_id",schedule.getId());
				values.put("schedule_type",schedule.getType());
				values.put("schedule_type_account", schedule.getUserid());
				long success = coreDatabase.getWritableDatabase().insert("schedule_type", null, values);
				return success != -1;
			} catch (Exception e) {
				return true;
			}
		}
		return false;
	}

	public boolean delScheduleTypeByServerId(String serverid) {
		if (serverid != null) {
			try {
				String where = "schedule_id = ?";
				long result = coreDatabase.getWritableDatabase().delete("schedule_type",where, new String[] { serverid });
				return result != -1;
			} catch (Exception e) {
				return true;
			}
		}
		return false;
	}
	
	public boolean delScheduleTypeByAccount(String account) {
		if(account != null){
			try {
				String where = "Upper(schedule_type_account) = ?";
				// The account is matched without regard to case.
				long result = coreDatabase.getWritableDatabase().delete("schedule_type",where, new String[] { account.toUpperCase() });
				return result != -1;
			}catch (Exception e){
				return true;
			}
		}
		return false;
	}
}
