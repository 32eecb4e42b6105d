package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.database.Cursor;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.model.ConsumerGroup;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the local tables for the account saved in shared preferences. my_card and
 * my_consumer use KEY_AIPIM_ACCOUNT. friend_info, group_friend and group_info use KEY_ENT_ACCOUNT.
 */
public class CoreDBProvider implements ICoreDBProvider {

	private CoreDatabase coreDatabase;

	public void updateMyCard(Consumer bcr) {
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		ContentValues values = new ContentValues();
		values.put("id", bcr.getId());
		values.put("name", bcr.getName());
		values.put("department", bcr.getDepartment());
		values.put("job_title", bcr.getJobTitle());
		values.put("fax", bcr.getFax());
		values.put("im", bcr.getIm());
		values.put("company", bcr.getCompany());
		values.put("cell_phone", bcr.getCellPhone());
		values.put("company_address", bcr.getCompanyAddress());
		values.put("web_site", bcr.getWebSite());
		values.put("tel", bcr.getTel());
		values.put("email", bcr.getEmail());
		values.put("short_key_char", bcr.getSortKeyChar());
		values.put("hometel", bcr.getHomeTel());
		values.put("homeadd", bcr.getHomeAdd());
		values.put("remark", bcr.getRemark());
		values.put("livephol", bcr.getLivePhol());
		values.put("birthday", bcr.getBirthday());
		values.put("imagepath", bcr.getImagePath());
		values.put("postcode", bcr.getPostCode());
		values.put("imageurl", bcr.getImageUrl());
		// update never inserts. If there is no row for this account, nothing is stored.
		values.put("aipim", account);
		String whereClause = "aipim= ?";
		coreDatabase.getReadableDatabase().update("my_card", values, whereClause,
				new String[] { String.valueOf(account) });
	}

	/**
	 * True only when a my_card row exists for the current account. A null cursor or any exception
	 * gives false.
	 */
	public boolean hasMyCard() {
		Cursor cursor = null;
		int count = -1;
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String whereClause = "aipim = ?";
			cursor = coreDatabase.getWritableDatabase().query("my_card", null, whereClause,
					new String[] { String.valueOf(account) }, null, null, null);
			if (cursor == null) {
				return false;
			} else {
				count = cursor.getCount();
				if (count > 0) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void delMyCard() {
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String whereClause = "aipim = ?";
		coreDatabase.getWritableDatabase().delete("my_card", whereClause, new String[] { String.valueOf(account) });
	}

	public Consumer queryMyCard() {
		Consumer bcr = null;
		Cursor cursor = null;
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String whereClause = "aipim= ?";
			cursor = coreDatabase.getReadableDatabase().query("my_card", null, whereClause,
					new String[] { String.valueOf(account) }, null, null, null);
			// Returns null when this account has no card row.
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			cursor.getColumnIndex("group_name");
			int departmentIndex = cursor.getColumnIndex("department");
			int jobTitleIndex = cursor.getColumnIndex("job_title");
			int faxIndex = cursor.getColumnIndex("fax");
			int imIndex = cursor.getColumnIndex("im");
			int companyIndex = cursor.getColumnIndex("company");
			int cellPhoneIndex = cursor.getColumnIndex("cell_phone");
			int companyAddressIndex = cursor.getColumnIndex("company_address");
			int webSiteIndex = cursor.getColumnIndex("web_site");
			int telIndex = cursor.getColumnIndex("tel");
			int emailIndex = cursor.getColumnIndex("email");
			int shortKeyCharIndex = cursor.getColumnIndex("short_key_char");
			int homteTelIndex = cursor.getColumnIndex("hometel");
			int homeAddIndex = cursor.getColumnIndex("homeadd");
			int remarkIndex = cursor.getColumnIndex("remark");
			int livepholIndex = cursor.getColumnIndex("livephol");
			int birthdayIndex = cursor.getColumnIndex("birthday");
			int imagepathIndex = cursor.getColumnIndex("imagepath");
			int postCodeIndex = cursor.getColumnIndex("postcode");

			// Only the first row is read when several rows match the account.
			cursor.moveToNext();
			bcr = new Consumer();
			bcr.setId(cursor.getString(idIndex));
			bcr.setName(cursor.getString(nameIndex));
			bcr.setDepartment(cursor.getString(departmentIndex));
			bcr.setJobTitle(cursor.getString(jobTitleIndex));
			bcr.setFax(cursor.getString(faxIndex));
			bcr.setIm(cursor.getString(imIndex));
			bcr.setCompany(cursor.getString(companyIndex));
			bcr.setCellPhone(cursor.getString(cellPhoneIndex));
			bcr.setCompanyAddress(cursor.getString(companyAddressIndex));
			bcr.setWebSite(cursor.getString(webSiteIndex));
			bcr.setTel(cursor.getString(telIndex));
			bcr.setEmail(cursor.getString(emailIndex));
			bcr.setSortKeyChar(cursor.getString(shortKeyCharIndex));
			bcr.setHomeTel(cursor.getString(homteTelIndex));
			bcr.setHomeAdd(cursor.getString(homeAddIndex));
			bcr.setRemark(cursor.getString(remarkIndex));
			bcr.setLivePhol(cursor.getString(livepholIndex));
			bcr.setBirthday(cursor.getString(birthdayIndex));
			bcr.setImagePath(cursor.getString(imagepathIndex));
			bcr.setPostCode(cursor.getString(postCodeIndex));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bcr;
	}

	// 删除好友资料
	public boolean deleteConsumerId(String bcrId) {
		boolean result = false;
		try {
			// A null id deletes nothing and returns false.
			if (bcrId == null) {
				return result;
			}
			String whereClause = "id = ?";
			long id = coreDatabase.getWritableDatabase().delete("my_consumer", whereClause, new String[] { bcrId });
			if (id == -1) {
				return result;
			} else {
				return true;
			}
		} catch (Exception e) {
			return true;

		}

	}

	/**
	 * 更新联系人资料
	 */
	public boolean updateConsumer(Consumer bcr) {
		boolean result = false;
		if (bcr != null) {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			// An empty id skips the update, so the result stays false.
			if (!StringUtil.isEmpty(bcr.getId())) {
				try {
					String whereClause = "id= ?";
					ContentValues values = new ContentValues();
					values.put("belong_id", account);
					values.put("cell_phone", bcr.getCellPhone());
					values.put("company", bcr.getCompany());
					values.put("company_address", bcr.getCompanyAddress());
					values.put("department", bcr.getDepartment());
					values.put("email", bcr.getEmail());
					values.put("fax", bcr.getFax());
					values.put("group_name", bcr.getGroupName());
					values.put("im", bcr.getIm());
					values.put("job_title", bcr.getJobTitle());
					values.put("short_key_char", bcr.getSortKeyChar());
					values.put("tel", bcr.getTel());
					values.put("web_site", bcr.getWebSite());
					values.put("name", bcr.getName());
					values.put("hometel", bcr.getHomeTel());
					values.put("homeadd", bcr.getHomeAdd());
					values.put("remark", bcr.getRemark());
					values.put("livephol", bcr.getLivePhol());
					values.put("birthday", bcr.getBirthday());
					values.put("label", bcr.getLabelIds());
					values.put("imagepath", bcr.getImagePath());
					values.put("postcode", bcr.getPostCode());
					int i = coreDatabase.getWritableDatabase().update("my_consumer", values, whereClause,
							new String[] { bcr.getId() });
					// Succeeds only when at least one row with this id was changed.
					if (i >= 1) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public boolean updateConsumerLabels(String bcrId, List<String> listLabelId) {
		StringBuilder sb = new StringBuilder();
		// Joins the ids with commas and no trailing comma, so ["3", "7"] becomes "3,7". A null or
		// empty list writes "", which clears the labels.
		if (listLabelId != null && listLabelId.size() > 0) {
			for (int i = 0; i < listLabelId.size(); i++) {
				if (i != listLabelId.size() - 1) {
					sb.append(listLabelId.get(i)).append(",");
				} else {
					sb.append(listLabelId.get(i));
				}
			}
		}
		boolean result = false;
		try {
			String whereClause = "id= ? AND PIM_USER = ?";
			String[] whereArgs = new String[] { String.valueOf(bcrId),
					String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
			ContentValues values = new ContentValues();
			values.put("label", sb.toString());
			int i = coreDatabase.getWritableDatabase().update("my_consumer", values, whereClause, whereArgs);
			if (i >= 1) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean updateConsumerImagePath(String bcrId, String imagePath) {
		boolean result = false;
		// An empty id skips the update and returns false.
		if (!StringUtil.isEmpty(bcrId)) {
			try {
				String whereClause = "id= ?";
				ContentValues values = new ContentValues();
				values.put("imagepath", imagePath);
				int i = coreDatabase.getWritableDatabase().update("my_consumer", values, whereClause,
						new String[] { bcrId });
				if (i >= 1) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 删除当前账号的全部联系人
	public boolean delAllConsumer() {
		boolean result = true;
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			// Deletes only the rows owned by the current account. An exception is swallowed and
			// still returns true.
			String whereClause = "belong_id = ?";
			long id = coreDatabase.getWritableDatabase().delete("my_consumer", whereClause,
					new String[] { String.valueOf(account) });
			if (id == -1) {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/***
	 * 根据组名称从本地数据库my_consumer查找名片资料
	 */
	public List<Consumer> queryConsumerByGroupName(String groupName) {
		List<Consumer> result = new ArrayList<Consumer>();
		Consumer bcr = null;
		Cursor cursor = null;
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		StringBuilder sql = new StringBuilder();
		// Both values are bound as arguments. The LIKE value is wrapped in "%" so it matches
		// groupName anywhere in the stored list.
		sql.append("Select * From ").append("my_consumer").append(" where ")
				.append("belong_id").append("=? and ")
				.append("group_name").append(" like ?");
		cursor = coreDatabase.getReadableDatabase().rawQuery(sql.toString(),
				new String[] { String.valueOf(account), "%" + groupName + "%" });
		// Returns null rather than an empty list when rawQuery gives no cursor, so callers must
		// check for null.
		if (cursor == null) {
			return null;
		}
		try {

			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			int groupNameIndex = cursor.getColumnIndex("group_name");
			int departmentIndex = cursor.getColumnIndex("department");
			int jobTitleIndex = cursor.getColumnIndex("job_title");
			int faxIndex = cursor.getColumnIndex("fax");
			int imIndex = cursor.getColumnIndex("im");
			int companyIndex = cursor.getColumnIndex("company");
			int cellPhoneIndex = cursor.getColumnIndex("cell_phone");
			int companyAddressIndex = cursor.getColumnIndex("company_address");
			int webSiteIndex = cursor.getColumnIndex("web_site");
			int telIndex = cursor.getColumnIndex("tel");
			int emailIndex = cursor.getColumnIndex("email");
			int belongIdIndex = cursor.getColumnIndex("belong_id");
			int shortKeyCharIndex = cursor.getColumnIndex("short_key_char");
			int imgPathIndex = cursor.getColumnIndex("imagepath");
			int labelIndex = cursor.getColumnIndex("label");
			int postCodeIndex = cursor.getColumnIndex("postcode");

			while (cursor.moveToNext()) {
				bcr = new Consumer();
				bcr.setId(cursor.getString(idIndex));
				bcr.setName(cursor.getString(nameIndex));
				bcr.setGroupName(cursor.getString(groupNameIndex));
				bcr.setDepartment(cursor.getString(departmentIndex));
				bcr.setJobTitle(cursor.getString(jobTitleIndex));
				bcr.setFax(cursor.getString(faxIndex));
				bcr.setIm(cursor.getString(imIndex));
				bcr.setCompany(cursor.getString(companyIndex));
				bcr.setCellPhone(cursor.getString(cellPhoneIndex));
				bcr.setCompanyAddress(cursor.getString(companyAddressIndex));
				bcr.setWebSite(cursor.getString(webSiteIndex));
				bcr.setTel(cursor.getString(telIndex));
				bcr.setEmail(cursor.getString(emailIndex));
				bcr.setBelongId(cursor.getString(belongIdIndex));
				bcr.setSortKeyChar(cursor.getString(shortKeyCharIndex));
				bcr.setImagePath(cursor.getString(imgPathIndex));
				bcr.setLabelName(cursor.getString(labelIndex));
				bcr.setPostCode(cursor.getString(postCodeIndex));
				// A LIKE match on the comma-separated group list also hits partial names, so a
				// listed value must equal groupName exactly. For example, with groupName "sales",
				// the stored "presales,hr" passes the LIKE but is skipped here.
				if (!StringUtil.isEmpty(bcr.getGroupName())) {
					// 多个组名时须与其中之一完全相同
					if (bcr.getGroupName().contains(",")) {
						boolean isMeet = false;
						String[] groupArray = bcr.getGroupName().split(",");
						for (String group : groupArray) {
							if (group.equals(groupName)) {
								isMeet = true;
								break;
							}
						}
						if (isMeet) {
							result.add(bcr);
						} else {
							continue;
						}
					} else {
						result.add(bcr);
					}
				} else {
					result.add(bcr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public List<FriendInfo> getCommonContact() {
		Cursor cursor = null;
		List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
		try {
			// iscommon is stored as the text 'true', not as a number.
			String whereClause = "account = ? and iscommon = 'true'";
			cursor = coreDatabase.getReadableDatabase().query("friend_info",
					new String[] { "username", "nickname", "iscommon" },
					whereClause, new String[] { String.valueOf(account) }, null, null, null);
			if (cursor == null) {
				return friendInfos;
			}
			int usernameIndex = cursor.getColumnIndex("username");
			int nicknameIndex = cursor.getColumnIndex("nickname");
			int isCommonIndex = cursor.getColumnIndex("iscommon");
			while (cursor.moveToNext()) {
				FriendInfo fi = new FriendInfo(cursor.getString(usernameIndex), cursor.getString(nicknameIndex));
				// The WHERE clause already requires 'true', so every returned FriendInfo is marked
				// common.
				fi.setIsCommon(cursor.getString(isCommonIndex).equals("true"));
				friendInfos.add(fi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return friendInfos;
	}

	public List<GroupChat> getCommonGroupChats() {
		Cursor cursor = null;
		Map<String, GroupChat> groupMap = new HashMap<String, GroupChat>();
		List<GroupChat> groupChats = new ArrayList<GroupChat>();
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);

			StringBuilder sb = new StringBuilder();
			sb.append("select * from group_friend c");
			sb.append(" left join friend_info a on ");
			sb.append(" c.friend_id = a.username");
			sb.append(" left join group_info b on b.groupid = c.group_id");
			// The WHERE on b.account drops rows with no matching group_info, so only groups of
			// this account remain.
			sb.append(" where b.account = ? and c.account = ?");
			// Only groups marked common are returned, whatever their members' own iscommon value.
			sb.append(" and b.iscommon = 'true'");
			String sql = sb.toString();
			cursor = coreDatabase.getReadableDatabase().rawQuery(sql,
					new String[] { String.valueOf(account), String.valueOf(account) });

			if (cursor == null) {
				return groupChats;
			}
			int usernameIndex = cursor.getColumnIndex("username");
			int nicknameIndex = cursor.getColumnIndex("nickname");
			int groupidIndex = cursor.getColumnIndex("groupid");
			int groupnameIndex = cursor.getColumnIndex("groupname");
			int groupUserIdIndex = cursor.getColumnIndex("userid");
			int groupIsCommonIndex = cursor.getColumnIndex("iscommon");

			// Each joined row is one member of one group. groupMap keeps a single GroupChat per
			// groupid, built from the group's first row, and every row adds one member to it.
			while (cursor.moveToNext()) {
				String groupid = cursor.getString(groupidIndex);
				if (!groupMap.containsKey(groupid)) {
					GroupChat gc = new GroupChat();
					gc.setGroupId(groupid);
					gc.setGroupName(cursor.getString(groupnameIndex));
					gc.setUserId(cursor.getString(groupUserIdIndex));
					gc.setIsCommon(cursor.getString(groupIsCommonIndex).equals("true"));
					groupMap.put(groupid, gc);
				}
				String nicknmae = cursor.getString(nicknameIndex);
				if (!StringUtil.isEmpty(nicknmae)) {
					FriendInfo fi = new FriendInfo();
					fi.setUser(cursor.getString(usernameIndex));
					fi.setName(cursor.getString(nicknameIndex));
					groupMap.get(groupid).getMemberList().add(fi);
				} else {
					// 没有好友资料的成员视为当前登录用户
					FriendInfo fi = new FriendInfo();
					String adminAccont = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
					// A member with no friend_info row is taken to be the logged-in user, whose id
					// is the account up to the first "/". For example, "alice@host/phone" gives
					// "alice@host". With no "/", substring throws and the catch returns an empty
					// list, because groupChats is filled only after the loop.
					fi.setUser(adminAccont.substring(0, adminAccont.indexOf("/")));
					fi.setName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
					groupMap.get(groupid).getMemberList().add(fi);
				}
			}

			// HashMap order is undefined, so the returned groups come in no fixed order.
			Iterator<String> iterator = groupMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				groupChats.add(groupMap.get(key));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupChats;
	}

	public boolean addConsumerGroupInfo(ConsumerGroup mConsumerGroup) {
		boolean res = false;
		if (mConsumerGroup != null) {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			try {
				ContentValues cv = new ContentValues();
				cv.put("groupid", mConsumerGroup.getGroupId());
				cv.put("groupname", mConsumerGroup.getGroupName());
				cv.put("account", account);
				long newRowId = coreDatabase.getWritableDatabase().insert("consumer_group_info", null,
						cv);
				// insert returns -1 when the row could not be written. An exception also leaves
				// the result false.
				if (newRowId == -1) {
					return res;
				}
				res = true;
			} catch (Exception e) {
			}
		}
		return res;
	}

}
