package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.database.Cursor;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库的增、删、改、查
 * 
 */
public class CoreDBProvider implements ICoreDBProvider{

	private CoreDatabase coreDatabase;

	public List<ScheduleType> getScheduleTypes(String account) {
		List<ScheduleType> list = new ArrayList<ScheduleType>();
		Cursor cursor = null;
		try {
			// An empty account returns an empty list without touching the database.
			if (StringUtil.isEmpty(account)) {
				return list;
			}

			String scheduleTypeTable = "schedule_type";
			// Both the column and the argument are upper-cased, so "Alice" and "ALICE" match the
			// same rows.
			String selection = "Upper(schedule_type_account) = ?";

			cursor = coreDatabase.getReadableDatabase().query(
					scheduleTypeTable,
					new String[] { "schedule_id",
							"schedule_type",
							"schedule_type_account", }, selection,
					new String[] { account.toUpperCase() },
					null, null, null);
			if (cursor == null) {
				return list;
			}

			int idIndex = cursor.getColumnIndex("schedule_id");
			int typeIndex = cursor
					.getColumnIndex("schedule_type");
			int userIndex = cursor
					.getColumnIndex("schedule_type_account");

			// Columns missing from the cursor would give index -1, and getString would then throw
			// into the catch. Whatever rows were read by then are returned.
			while (cursor.moveToNext()) {
				ScheduleType st = new ScheduleType();
				st.setId(cursor.getString(idIndex));
				st.setType(cursor.getString(typeIndex));
				st.setUserid(cursor.getString(userIndex));
				list.add(st);
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	public boolean addFriendInfo(String account, List<FriendInfo> infos) {
		boolean res = false;
		// A null or empty list returns false with no database access.
		if (infos == null || infos.size() == 0) {
			return res;
		}
		try {
			List<ContentValues> contentValues = new ArrayList<ContentValues>();

			ContentValues cv = null;
			for (FriendInfo fi : infos) {
				cv = new ContentValues();
				cv.put("account", account);
				cv.put("nickname", fi.getName());
				cv.put("username", fi.getUser());
				// iscommon is stored as the text of a boolean, "true" or "false". Readers test
				// equals("true"), so any other stored text reads as false.
				cv.put("iscommon",
						String.valueOf(fi.getIsCommon()));
				contentValues.add(cv);
			}
			// All rows are built before the transaction opens, so a failure while reading the
			// FriendInfo list leaves the database untouched. endTransaction in finally rolls back
			// every insert unless setTransactionSuccessful was reached.
			coreDatabase.getWritableDatabase().beginTransaction();
			for (ContentValues value : contentValues) {
				coreDatabase.getWritableDatabase().insert(
						"friend_info", null, value);
			}
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			coreDatabase.getWritableDatabase().endTransaction();
		}
		return res;
	}

	public boolean updateFriendInfo(FriendInfo mFriendInfo) {
		boolean res = false;
		// A group with no user cannot be matched by the where clause, so it is rejected up front.
		if (mFriendInfo == null || StringUtil.isEmpty(mFriendInfo.getUser())) {
			return res;
		}
		try {
			// The account comes from preferences, not from the caller. Only the current account's
			// row for this user is changed.
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "username = ? and account = ?";

			ContentValues cv = new ContentValues();
			cv.put("nickname", mFriendInfo.getName());
			cv.put("iscommon",
					String.valueOf(mFriendInfo.getIsCommon()));

			int rows = coreDatabase.getWritableDatabase().update(
					"friend_info", cv, where,
					new String[] { mFriendInfo.getUser(), account });
			// Zero matched rows gives false, the same as an exception.
			if (rows > 0) {
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public List<FriendInfo> queryFriendInfos(String account) {
		List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
		Cursor cursor = null;
		try {
			String where = "account = ?";
			cursor = coreDatabase.getReadableDatabase().query(
					"friend_info",
					new String[] { "username",
							"nickname",
							"iscommon" }, where, new String[] { account },
					null, null, null);
			if (null == cursor) {
				return friendInfos;
			}

			int username_index = cursor
					.getColumnIndex("username");
			int nickname_index = cursor
					.getColumnIndex("nickname");
			int iscommon_index = cursor
					.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				FriendInfo fi = new FriendInfo(cursor.getString(username_index),
						cursor.getString(nickname_index));
				// A null iscommon column makes equals throw. The catch then ends the loop, and the
				// friends read so far are returned.
				fi.setIsCommon(cursor.getString(iscommon_index).equals("true"));
				friendInfos.add(fi);
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return friendInfos;
	}

	public List<String> queryFriendInfos(List<String> accounts) {
		List<String> friendInfos = new ArrayList<String>();
		Cursor cursor = null;
		// Only the first two entries of accounts are matched. The list must hold at least two, or
		// get throws before the query runs.
		String where = "account in (?,?);";
		String[] whereArgs = new String[] { accounts.get(0), accounts.get(1) };
		try {
			cursor = coreDatabase.getReadableDatabase().query(
					"friend_info",
					new String[] { "username",
							"nickname",
							"iscommon" }, where, whereArgs,
					null, null, null);
			if (null == cursor) {
				return friendInfos;
			}

			int username_index = cursor
					.getColumnIndex("username");

			while (cursor.moveToNext()) {
				friendInfos.add(cursor.getString(username_index));
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return friendInfos;
	}

	public boolean addGroupInfo(String account, Map<String, GroupChat> map) {
		boolean res = false;
		if (map == null || map.size() == 0) {
			return res;
		}
		String xmppUser = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
		// The stored account must contain an '@' followed later by a '/'. The result keeps the '@'
		// and drops the '/' part: "alice@host/res" gives "@host". If either sign is missing,
		// substring throws before the transaction starts.
		String server = xmppUser.substring(xmppUser.indexOf("@"), xmppUser
				.indexOf("/"));

		try {
			coreDatabase.getWritableDatabase().beginTransaction();

			Set<String> keySet = map.keySet();
			ContentValues cv = null;
			for (String groupid : keySet) {
				cv = new ContentValues();
				cv.put("groupid", map.get(groupid)
						.getGroupId());
				cv.put("groupname", map.get(groupid)
						.getGroupName());
				cv.put("account", account);
				cv.put("userid", map.get(groupid)
						.getUserId());
				cv.put("iscommon",
						String.valueOf(map.get(groupid).getIsCommon()));

				long index = coreDatabase.getWritableDatabase().insert(
						"group_info", null, cv);

				// insert returns -1 when the group row fails. In that case none of that group's
				// members are written, so group_friend never gets rows for a group that is not in
				// group_info.
				if (index != -1) {
					ContentValues value = null;

					for (FriendInfo fi : map.get(groupid).getMemberList()) {
						value = new ContentValues();
						value.put("account",
								account);
						value.put("group_id", map
								.get(groupid).getGroupId());

						// Member ids are stored as the bare user plus the server suffix, e.g.
						// "bob" + "@host" = "bob@host". The join in queryGroupChats matches this
						// value against friend_info.username.
						value.put("friend_id", fi
								.getUser() + server);
						coreDatabase
								.getWritableDatabase()
								.insert("group_friend", null,
										value);
					}
				}
			}
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();

		} catch (Exception e) {
		}
		return res;
	}

	public boolean addGroupInfo(GroupChat mGroupChat) {
		boolean res = false;
		String xmppUser = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
		try {
			coreDatabase.getWritableDatabase().beginTransaction();
			ContentValues cv = null;
			cv = new ContentValues();
			cv.put("groupid", mGroupChat.getGroupId());
			cv.put("groupname",
					mGroupChat.getGroupName());
			// Unlike the map overload, the account column here takes the preference value, not a
			// parameter.
			cv.put("account", xmppUser);
			cv.put("userid", mGroupChat.getUserId());
			cv.put("iscommon",
					String.valueOf(mGroupChat.getIsCommon()));
			coreDatabase.getWritableDatabase().insert(
					"group_info", null, cv);
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
		} catch (Exception e) {
		}
		return res;
	}

	public Map<String, GroupChat> queryGroupChats(String account) {
		Map<String, GroupChat> map = new HashMap<String, GroupChat>();
		Cursor cursor = null;
		try {
			// joins friends, groups and their membership for the account
			String where = "select a.username,a.nickname,b.groupid,b.groupname,b.userid,b.iscommon"
					+ " from friend_info a,group_info b,group_friend c where "
					+ "b.groupid = c.group_id and "
					+ " c.friend_id = a.username and c.account = ?";
			cursor = coreDatabase.getReadableDatabase().rawQuery(where,
					new String[] { account });
			if (cursor == null) {
				return map;
			}

			int username_index = cursor
					.getColumnIndex("username");
			int nickname_index = cursor
					.getColumnIndex("nickname");
			int groupid_index = cursor
					.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			int groupUserId_index = cursor
					.getColumnIndex("userid");
			int iscommon_index = cursor
					.getColumnIndex("iscommon");

			// The join yields one row per group member. The first row of a group creates the
			// GroupChat, and each later row only appends a member. Group fields come from
			// whichever row is seen first.
			while (cursor.moveToNext()) {
				String groupid = cursor.getString(groupid_index);

				if (!map.containsKey(groupid)) {
					GroupChat gc = new GroupChat();
					gc.setGroupId(groupid);
					gc.setGroupName(cursor.getString(groupname_index));
					gc.setUserId(cursor.getString(groupUserId_index));
					gc.setIsCommon(cursor.getString(iscommon_index).equals(
							"true"));
					map.put(groupid, gc);
				}

				FriendInfo fi = new FriendInfo();
				fi.setUser(cursor.getString(username_index));
				fi.setName(cursor.getString(nickname_index));
				map.get(groupid).getMemberList().add(fi);
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return map;
	}

	public List<GroupChat> queryChatRooms() {
		List<GroupChat> gcList = new ArrayList<GroupChat>();
		Cursor cursor = null;
		String account = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);;
		try {
			String where = "select * from group_info  where account = ?";
			cursor = coreDatabase.getReadableDatabase().rawQuery(where,
					new String[] { account });
			if (cursor == null) {
				// A null cursor gives null, while no rows gives an empty list, so callers must
				// handle both.
				return null;
			}

			int groupid_index = cursor
					.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			int groupUserId_index = cursor
					.getColumnIndex("userid");
			int iscommon_index = cursor
					.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				GroupChat gc = new GroupChat();
				gc.setGroupId(cursor.getString(groupid_index));
				gc.setGroupName(cursor.getString(groupname_index));
				gc.setUserId(cursor.getString(groupUserId_index));
				gc.setIsCommon(cursor.getString(iscommon_index).equals("true"));
				gcList.add(gc);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return gcList;
	}

	public String queryGroupChatNameByGroupId(String groupId) {
		String groupName = "";
		Cursor cursor = null;
		try {
			String where = "groupid = ?";
			cursor = coreDatabase.getReadableDatabase().query(
					"group_info", null, where, new String[] { groupId }, null,
					null, null);
			if (null == cursor) {
				return "";
			}

			cursor.getColumnIndex("username");
			cursor.getColumnIndex("nickname");
			cursor.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			cursor.getColumnIndex("userid");
			cursor.getColumnIndex("iscommon");

			// If several rows share the group id, the last one wins. With no row the result stays
			// "".
			while (cursor.moveToNext()) {
				groupName = cursor.getString(groupname_index);
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return groupName;
	}

	public GroupChat queryChatRoomByGroupId(String groupId) {
		GroupChat groupChat = null;
		Cursor cursor = null;
		try {
			String where = "groupid = ?";
			cursor = coreDatabase.getReadableDatabase().query(
					"group_info", null, where, new String[] { groupId }, null,
					null, null);
			if (null == cursor) {
				return null;
			}

			cursor.getColumnIndex("username");
			cursor.getColumnIndex("nickname");
			int groupid_index = cursor
					.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			int groupUserId_index = cursor
					.getColumnIndex("userid");
			cursor.getColumnIndex("iscommon");

			// The last matching row wins, and null means no group. iscommon is not read here, so
			// it keeps the GroupChat default.
			while (cursor.moveToNext()) {
				groupChat = new GroupChat();
				groupChat.setGroupId(cursor.getString(groupid_index));
				groupChat.setGroupName(cursor.getString(groupname_index));
				groupChat.setUserId(cursor.getString(groupUserId_index));
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return groupChat;
	}

	public boolean updateGroupChat(GroupChat mGroupChat) {
		boolean res = false;
		// Without a group id the update could not target a row, so false is returned at once.
		if (mGroupChat == null || StringUtil.isEmpty(mGroupChat.getGroupId())) {
			return res;
		}
		try {
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "groupid = ? and account = ?";

			ContentValues cv = new ContentValues();
			cv.put("groupname",
					mGroupChat.getGroupName());
			cv.put("iscommon",
					String.valueOf(mGroupChat.getIsCommon()));

			int rows = coreDatabase.getWritableDatabase().update(
					"group_info", cv, where,
					new String[] { mGroupChat.getGroupId(), account });
			if (rows > 0) {
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public boolean delGroupInfo(String groupid) {
		boolean success = false;
		// An empty id returns false before any delete or transaction.
		if (StringUtil.isEmpty(groupid)) {
			return success;
		}
		try {

			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			// The same arguments serve both deletes. group_info names the column groupid, while
			// group_friend names it group_id.
			String[] whereArgs = new String[] { groupid, String.valueOf(account) };
			coreDatabase.getWritableDatabase().beginTransaction();
			String where = "groupid = ? and account= ?";
			coreDatabase.getWritableDatabase().delete(
					"group_info", where, whereArgs);

			where = "group_id = ? and account= ?";
			coreDatabase.getWritableDatabase().delete(
					"group_friend", where, whereArgs);
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public boolean delTableFriendInfo(String account){
		boolean success = false;
		// An empty account returns false, so it can never match and clear rows.
		if (StringUtil.isEmpty(account)) {
			return success;
		}
		try {
			String where = "account= ?";
			coreDatabase.getWritableDatabase().delete(
					"friend_info", where, new String[] { account });
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	public boolean delTableGroupInfo(String account){
		boolean success = false;
		if (StringUtil.isEmpty(account)) {
			return success;
		}
		try {
	
			coreDatabase.getWritableDatabase().beginTransaction();
			String where = "account= ?";
			// One account argument clears both tables inside one transaction, so group rows and
			// their members go together.
			String[] whereArgs = new String[] { account };
			coreDatabase.getWritableDatabase().delete(
					"group_info", where, whereArgs);

			coreDatabase.getWritableDatabase().delete(
					"group_friend", where, whereArgs);
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	public boolean updateApprovalType(String eventId,int approvalType) {
		boolean success = false;
		if (StringUtil.isEmpty(eventId)) {
			return success;
		}
		try {
			String where = "data1= ?";
			ContentValues values = new ContentValues();
			// approvalType is written as text into localFileName1 of every msg row whose data1
			// equals eventId. True is returned even when no row matches.
			values.put("localFileName1", String.valueOf(approvalType));
			coreDatabase.getWritableDatabase().update(
					"msg", values, where, new String[] { eventId });
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public boolean updateMsgStatus(String packetId, int msgStatus) {
		try {
			String where = "packet_id= ?";
			ContentValues values = new ContentValues();
			values.put("status", msgStatus);
			// update returns the number of changed rows. This method returns true unless that
			// number is -1, so no matching packet and a caught exception both give true.
			if(coreDatabase.getWritableDatabase().update(
					"msg", values, where, new String[] { packetId }) == -1){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean updateMsgStatus(String packetId) {
		try {
			String where = "packet_id= ?";
			ContentValues values = new ContentValues();
			// This sets the fixed status 9 and keeps the same return contract as the overload
			// above.
			values.put("status", 9);
			if(coreDatabase.getWritableDatabase().update(
					"msg", values, where, new String[] { packetId }) == -1){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
