package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.model.ConsumerGroup;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method reads the current account from KEY_AIPIM_ACCOUNT on each call. String.valueOf turns
 * a missing account into the text "null", which then matches only rows stored under that text.
 * Most methods close coreDatabase before returning, so the next call reopens it.
 */
public class CoreDBProvider implements ICoreDBProvider {
	private CoreDatabase coreDatabase;
	private Context mContext;


	/**
	 * Only the current account's groups are deleted. Returns true even when no row matched, and
	 * false only when an exception is thrown.
	 */
	public boolean deleteAllConsumerGroup() {
		boolean flag = false;
		try {
			String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String where = "account = ?";
			int rets = coreDatabase.getWritableDatabase().delete("consumer_group_info", where,
					new String[] { String.valueOf(aipim) });
			if (rets != -1) {
				flag = true;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * Returns an empty list when the account has no groups, and null only when the query gives no
	 * cursor.
	 */
	public List<ConsumerGroup> queryAllConsumerGroup() {
		ArrayList<ConsumerGroup> result = null;
		result = new ArrayList<ConsumerGroup>();
		String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String where = "account = ?";
		Cursor cursor = coreDatabase.getReadableDatabase().query("consumer_group_info", null, where,
				new String[] { String.valueOf(aipim) }, null, null, null);
		if (cursor != null) {
			try {

				int groupIdIndex = cursor.getColumnIndex("groupid");
				int groupNameIndex = cursor.getColumnIndex("groupname");

				while (cursor.moveToNext()) {
					ConsumerGroup temp = new ConsumerGroup();
					temp.setGroupId(cursor.getString(groupIdIndex));
					temp.setGroupName(cursor.getString(groupNameIndex));
					result.add(temp);
				}
			} catch (Exception e) {
				// the groups read so far are still returned
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Returns true when the current account already has a label with exactly this name.
	 */
	public boolean isConLabelRename(String labelName) {
		boolean isrename = false;
		String where = "LABEL_NAME=? AND PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query("t_con_label", null, where,
				new String[] { String.valueOf(labelName),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null, null, null);
		if (rets.moveToNext()) {
			isrename = true;
			rets.close();
		}
		coreDatabase.getReadableDatabase().close();
		return isrename;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long addConLabel(String serverLabelId,String labelName) {
		ContentValues values = new ContentValues();
		values.put("LABEL_NAME", labelName);
		values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
		values.put("SERVER_LABEL_ID",serverLabelId);
		long id = coreDatabase.getWritableDatabase().insert(
				"t_con_label", null, values);
		coreDatabase.close();
		return id;
	}

	/**
	 * Replaces the labels of a local contact. Nothing changes when labelList is null. The delete
	 * and all inserts run in one transaction, so a reader sees either the old or the new mapping.
	 * An empty list, or one with nothing checked, leaves a single 1002 row.
	 */
	public void addConLabelMap(int conId, List<DLabel> labelList) {
		if (labelList != null) {
			coreDatabase.getWritableDatabase().beginTransaction();
			boolean hasChecked = false;
			for (DLabel d : labelList) {
				if (d.isChecked()) {
					hasChecked = true;
					break;
				}
			}
			// Rows with SERVER_LABEL_ID 1001 are kept because this overload never re-inserts them.
			String where = "CON_ID = " + conId + " AND "
					+ "SERVER_LABEL_ID != 1001 AND PIM_USER = ?";
			coreDatabase.getWritableDatabase().delete(
					"t_label_con_map", where,
					new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
			if (hasChecked) {
				for (DLabel label : labelList) {
					if (label.isChecked()) {
						ContentValues values = new ContentValues();
						values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
						values.put("CON_ID", conId);
						values.put("SERVER_LABEL_ID",
									label.getLabelId());
						values.put("LABEL_NAME",
									label.getLabelName());
						coreDatabase.getWritableDatabase().insert(
									"t_label_con_map", null, values);
					}
				}
			} else {
				// no label checked: map the contact to the "no label" entry
				ContentValues values = new ContentValues();
				values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
				values.put("CON_ID", conId);
				values.put("SERVER_LABEL_ID", 1002);
				values.put("LABEL_NAME", mContext
						.getResources().getString(R.string.label_no));
				coreDatabase.getWritableDatabase().insert(
						"t_label_con_map", null, values);
			}
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
			coreDatabase.close();
		}
	}

	/**
	 * Keys rows by SERVER_ID, not CON_ID, and removes no existing rows. Calling it twice for one
	 * contact repeats its rows. Labels ["7","9"] give three rows: 1001, 7 and 9. Null or empty
	 * gives two rows: 1001 and 1002.
	 */
	public void addConLabelMap(String conId, String[] labelArray) {
		coreDatabase.getWritableDatabase().beginTransaction();
		if (labelArray != null && labelArray.length != 0) {
			ContentValues values1 = new ContentValues();
			values1.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			values1.put("SERVER_ID", conId);
			values1.put("SERVER_LABEL_ID", 1001);
			coreDatabase.getWritableDatabase().insert(
					"t_label_con_map", null, values1);
			for (String labelId : labelArray) {
				ContentValues values = new ContentValues();
				values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
				values.put("SERVER_ID", conId);
				values.put("SERVER_LABEL_ID", labelId);
				coreDatabase.getWritableDatabase().insert(
						"t_label_con_map", null, values);
			}
		} else {
			// without labels the contact goes into "all" and "no label"
			ContentValues values1 = new ContentValues();
			values1.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			values1.put("SERVER_ID", conId);
			values1.put("SERVER_LABEL_ID", 1001);
			coreDatabase.getWritableDatabase().insert(
					"t_label_con_map", null, values1);
			ContentValues values2 = new ContentValues();
			values2.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			values2.put("SERVER_ID", conId);
			values2.put("SERVER_LABEL_ID", 1002);
			coreDatabase.getWritableDatabase().insert(
					"t_label_con_map", null, values2);
		}
		coreDatabase.getWritableDatabase().setTransactionSuccessful();
		coreDatabase.getWritableDatabase().endTransaction();
		coreDatabase.close();
	}

	/**
	 * Returns the account's labels except 1001 and 1002, or an empty list when there are none. The
	 * local _ID goes into labelId and the server id stays a string.
	 */
	public List<DLabel> getConLabelsNotContainAll() {
		List<DLabel> labelList = new ArrayList<DLabel>();
		String where = "SERVER_LABEL_ID != '1001' AND SERVER_LABEL_ID != '1002' AND "
				+ "PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query(
				"t_con_label", null, where,
				new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null, null, null);
		if (rets.getCount() > 0) {
			rets.moveToFirst();
			while (!rets.isAfterLast()) {
				DLabel lebel = new DLabel();
				lebel.setLabelId(rets.getInt(rets
						.getColumnIndex("_ID")));
				lebel.setLabelName(rets.getString(rets
						.getColumnIndex("LABEL_NAME")));
				lebel.setServerLabelId(rets.getString(rets
						.getColumnIndex("SERVER_LABEL_ID")));
				labelList.add(lebel);
				rets.moveToNext();
			}
		}
		rets.close();
		coreDatabase.close();
		return labelList;
	}

	/**
	 * Label id "1001" ignores SERVER_LABEL_ID and returns every contact of the account. GROUP BY
	 * SERVER_ID gives each contact once. For example, a contact mapped to 1001 and to 5 appears
	 * once, not twice.
	 */
	public List<String> getConLabelByLabelId(String labelId) {
		String sql = "";
		String[] selectionArgs;
		if ((1001+"").equals(labelId)) {
			sql = "select * from t_label_con_map"
					+ " where  PIM_USER = ? group by SERVER_ID";
			selectionArgs = new String[] {
					String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		} else {
			sql = "select * from t_label_con_map"
					+ " where SERVER_LABEL_ID = ? AND PIM_USER"
					+ " = ? group by SERVER_ID";
			selectionArgs = new String[] { String.valueOf(labelId),
					String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		}

		Cursor rets = coreDatabase.getReadableDatabase().rawQuery(sql, selectionArgs);
		FenvatiaLog.d("rets count:" + labelId + "<>" + rets.getCount());
		ArrayList<String> con_ids = new ArrayList<String>();
		if (rets != null && rets.getCount() > 0) {
			while (rets.moveToNext()) {
				con_ids.add(rets.getString(rets
						.getColumnIndex("SERVER_ID")));
			}
		}
		rets.close();
		coreDatabase.close();
		return con_ids;
	}

	/**
	 * Not filtered by PIM_USER: the first row with this server id from any account supplies the
	 * name. Returns null when no row matches.
	 */
	public String getLabelNameById(String labelId) {
		String labelName = null;
		String sql = "select * from t_con_label"
				+ " where SERVER_LABEL_ID= ?";
		Cursor rets = coreDatabase.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(labelId) });
		if (rets != null && rets.getCount() > 0) {
			if (rets.moveToNext()) {
				labelName = rets.getString(rets
						.getColumnIndex("LABEL_NAME"));
			}
		}else{
			rets.close();
			coreDatabase.close();
		}
		return labelName;
	}

	/**
	 * Only LABEL_NAME changes, and only for the row of this server id under the current account.
	 */
	public void updateConLabel(DLabel label) {
		String where = "SERVER_LABEL_ID = ? AND "
				+ "PIM_USER = ?";
		ContentValues values = new ContentValues();
		values.put("LABEL_NAME", label.getLabelName());
		coreDatabase.getWritableDatabase().update(
				"t_con_label", values, where,
				new String[] { String.valueOf(label.getServerLabelId()),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
		coreDatabase.close();
		
	}

	/**
	 * Returns the number of label rows deleted. Mapping rows in t_label_con_map are not touched.
	 */
	public int deleteConLabelById(String id) {
		String where = "SERVER_LABEL_ID = ? AND "
				+ "PIM_USER = ?";
		int count = coreDatabase.getWritableDatabase().delete("t_con_label",where,
				new String[] { String.valueOf(id),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
		coreDatabase.close();
		return count;
	}

	/**
	 * Returns true whether or not any row was deleted.
	 */
	public boolean deleteAllConLabels() {
		String where = "PIM_USER = ?";
		coreDatabase.getWritableDatabase().delete("t_con_label",where,
				new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
		coreDatabase.close();
		return true;
	}

	/**
	 * Same result as getConLabelsNotContainAll, except that here 1001 and 1002 are compared as
	 * numbers rather than quoted text.
	 */
	public List<DLabel> getLabelsNotContainAll() {
		List<DLabel> labelList = new ArrayList<DLabel>();
		String where = "SERVER_LABEL_ID != 1001 AND SERVER_LABEL_ID != 1002 AND "
				+ "PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query(
				"t_con_label", null, where,
				new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null, null, null);
		if (rets.getCount() > 0) {
			rets.moveToFirst();
			while (!rets.isAfterLast()) {
				DLabel lebel = new DLabel();
				lebel.setLabelId(rets.getInt(rets
						.getColumnIndex("_ID")));
				lebel.setLabelName(rets.getString(rets
						.getColumnIndex("LABEL_NAME")));
				lebel.setServerLabelId(rets.getString(rets
						.getColumnIndex("SERVER_LABEL_ID")));
				labelList.add(lebel);
				rets.moveToNext();
			}
		}
		rets.close();
		coreDatabase.close();
		return labelList;
	}

	/**
	 * Has no GROUP BY, so a contact mapped twice to the same label appears twice.
	 */
	public List<String> queryConMapLabelById(String labelId){
		List<String> cons_id = new ArrayList<String>();
		String where = "SERVER_LABEL_ID = ? AND "
				+ "PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query("t_label_con_map",null,where,
				new String[] { String.valueOf(labelId),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null,null,null);
		if (rets != null && rets.getCount()>0) {
			while (rets.moveToNext()) {
				cons_id.add(rets.getString(rets.getColumnIndex("SERVER_ID")));
			}
		}
		rets.close();
		coreDatabase.close();
		return cons_id;
	}
	
	/**
	 * Selects the account's consumers whose label is empty or null. The result is null when no
	 * cursor is returned and empty when nothing matches.
	 */
	public List<Consumer> queryUArchiveConsumer() {
		ArrayList<Consumer> result = new ArrayList<Consumer>();
		String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String sql = "Select * From my_consumer where belong_id=? "+
				"and label = "+"'"+"'"+" or label is null";
		Cursor cursor = coreDatabase.getReadableDatabase().rawQuery(sql,new String[] { String.valueOf(aipim) });
		if (cursor == null) {
			result = null;
			return result;
		}
		try {

			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			int groupNameIndex = cursor
					.getColumnIndex("group_name");
			int departmentIndex = cursor
					.getColumnIndex("department");
			int jobTitleIndex = cursor
					.getColumnIndex("job_title");
			int faxIndex = cursor.getColumnIndex("fax");
			int imIndex = cursor.getColumnIndex("im");
			int companyIndex = cursor
					.getColumnIndex("company");
			int cellPhoneIndex = cursor
					.getColumnIndex("cell_phone");
			int companyAddressIndex = cursor
					.getColumnIndex("company_address");
			int webSiteIndex = cursor
					.getColumnIndex("web_site");
			int telIndex = cursor.getColumnIndex("tel");
			int emailIndex = cursor.getColumnIndex("email");
			int belongIdIndex = cursor
					.getColumnIndex("belong_id");
			int shortKeyCharIndex = cursor
					.getColumnIndex("short_key_char");
			int homeTelIndex = cursor
					.getColumnIndex("hometel");
			int homeAddIndex = cursor
					.getColumnIndex("homeadd");
			int remarkIndex = cursor.getColumnIndex("remark");
			int livepholIndex = cursor
					.getColumnIndex("livephol");
			int birthdayIndex = cursor
					.getColumnIndex("birthday");
			int lalelIndex = cursor
					.getColumnIndex("label");
			while (cursor.moveToNext()) {
				Consumer temp = new Consumer();
				temp.setId(cursor.getString(idIndex));
				temp.setName(cursor.getString(nameIndex));
				temp.setGroupName(cursor.getString(groupNameIndex));
				temp.setDepartment(cursor.getString(departmentIndex));
				temp.setJobTitle(cursor.getString(jobTitleIndex));
				temp.setFax(cursor.getString(faxIndex));
				temp.setIm(cursor.getString(imIndex));
				temp.setCompany(cursor.getString(companyIndex));
				temp.setCellPhone(cursor.getString(cellPhoneIndex));
				temp.setCompanyAddress(cursor.getString(companyAddressIndex));
				temp.setWebSite(cursor.getString(webSiteIndex));
				temp.setTel(cursor.getString(telIndex));
				temp.setEmail(cursor.getString(emailIndex));
				temp.setBelongId(cursor.getString(belongIdIndex));
				temp.setSortKeyChar(cursor.getString(shortKeyCharIndex));
				temp.setHomeTel(cursor.getString(homeTelIndex));
				temp.setHomeAdd(cursor.getString(homeAddIndex));
				temp.setRemark(cursor.getString(remarkIndex));
				temp.setLivePhol(cursor.getString(livepholIndex));
				temp.setBirthday(cursor.getString(birthdayIndex));
				temp.setLabelName(cursor.getString(lalelIndex));
				result.add(temp);
			}
		} catch (Exception e) {
			// the consumers read so far are still returned
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Drops 1001 and 1002, so the list holds only the contact's own labels and is empty when it
	 * has none.
	 */
	public List<String> queryLabelsById(String bcrId) {
		List<String> labelIds = new ArrayList<String>();
		String where = "SERVER_ID = ? AND "
				+ "PIM_USER = ?" + " AND "
				+ "SERVER_LABEL_ID != 1001 AND "
				+ "SERVER_LABEL_ID != 1002";
		Cursor rets = coreDatabase.getReadableDatabase().query("t_label_con_map",null,where,
				new String[] { String.valueOf(bcrId),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null,null,null);
		if (rets != null && rets.getCount()>0) {
			while (rets.moveToNext()) {
				labelIds.add(rets.getString(rets.getColumnIndex("SERVER_LABEL_ID")));
			}
		}
		rets.close();
		coreDatabase.close();
		return labelIds;
	}

}
