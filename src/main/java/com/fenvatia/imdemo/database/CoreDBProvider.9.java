package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.database.Cursor;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Every query and write is scoped to the account stored under KEY_AIPIM_ACCOUNT. That is PIM_USER
 * in t_label_con_map and belong_id in my_consumer.
 */
public class CoreDBProvider implements ICoreDBProvider {
	private CoreDatabase coreDatabase;

	/**
	 * 更新联系人和标签的映射关系
	 */
	public void updateConsumerMap(String consumerId,String[] labelIds) {
		String whereClause = "SERVER_ID = ? AND PIM_USER = ?";
		// If no account is stored, String.valueOf turns the null into the text "null", and that
		// text is then what the delete matches.
		String[] whereArgs = new String[] { String.valueOf(consumerId),
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		// The delete and all inserts share one transaction, so the old label set is replaced as a
		// whole. The commit only happens after setTransactionSuccessful runs.
		coreDatabase.getWritableDatabase().beginTransaction();
		//先删除原有的数据
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		// A null or empty labelIds array stores the fixed label ids 1001 and 1002. Otherwise it
		// stores 1001 plus each given id, so labelIds {"7","9"} gives rows 1001, 7 and 9. Either
		// way the consumer keeps at least one mapping row.
		if(null != labelIds && labelIds.length != 0){
			ContentValues defaultCv = new ContentValues();
			defaultCv.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			defaultCv.put("SERVER_ID", consumerId);
			defaultCv.put("SERVER_LABEL_ID", Integer.valueOf(1001));
			coreDatabase.getWritableDatabase().insert("t_label_con_map", null, defaultCv);
			String[] temp = labelIds;
			for (String item : temp) {
				ContentValues labelCv = new ContentValues();
				labelCv.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
				labelCv.put("SERVER_ID", consumerId);
				labelCv.put("SERVER_LABEL_ID", item);
				coreDatabase.getWritableDatabase().insert("t_label_con_map", null, labelCv);
			}
		} else {
			FenvatiaLog.d("kkkkkkkkk");
			ContentValues labelCv = new ContentValues();
			labelCv.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			labelCv.put("SERVER_ID", consumerId);
			labelCv.put("SERVER_LABEL_ID", Integer.valueOf(1001));
			coreDatabase.getWritableDatabase().insert("t_label_con_map", null, labelCv);
			ContentValues labelUnCl = new ContentValues();
			labelUnCl.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			labelUnCl.put("SERVER_ID", consumerId);
			labelUnCl.put("SERVER_LABEL_ID", Integer.valueOf(1002));
			coreDatabase.getWritableDatabase().insert("t_label_con_map", null, labelUnCl);
		}
		coreDatabase.getWritableDatabase().setTransactionSuccessful();
		coreDatabase.getWritableDatabase().endTransaction();
		coreDatabase.close();
	}

	@Override
	public List<Consumer> queryConsumerByIds(List<String> consId) {
		// Ids are joined into the SQL text rather than bound, and only the account is a bound
		// argument. Integer.valueOf throws NumberFormatException on a non-numeric id before any
		// query runs, so only integers reach the clause. For ["3","12"] the clause is "belong_id =
		// ? and id in(3,12)".
		String whereClause = "belong_id = ? and id in(";
		// ids are parsed as integers, so they can be put into the clause directly
		for(int i=0; i<consId.size(); i++){
			if (i == consId.size()-1) {
				whereClause += Integer.valueOf(consId.get(i))+")";
			} else {
				whereClause += Integer.valueOf(consId.get(i))+",";
			}
		}
		Cursor ret = coreDatabase.getReadableDatabase().query("my_consumer", null,  
                whereClause, new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
                null, null, null);
		// A null cursor gives null, not an empty list, so callers must handle both.
		if (ret == null) {
			return null;
		}
		List<Consumer> result = new ArrayList<Consumer>();
		try {
			// Column indexes are looked up once, before the loop. Any exception while reading
			// stops the loop, but the consumers already added are still returned.
			int idColumnInd = ret.getColumnIndex("id");
			int imnameColumnInd = ret.getColumnIndex("name");
			int groupnameColumnInd = ret.getColumnIndex("group_name");
			int departmentColumnInd = ret.getColumnIndex("department");
			int jobtitleColumnInd = ret.getColumnIndex("job_title");
			int faxColumnInd = ret.getColumnIndex("fax");
			int imColumnInd = ret.getColumnIndex("im");
			int companyColumnInd = ret.getColumnIndex("company");
			int cellphoneColumnInd = ret.getColumnIndex("cell_phone");
			int companyaddressColumnInd = ret.getColumnIndex("company_address");
			int websiteColumnInd = ret.getColumnIndex("web_site");
			int telColumnInd = ret.getColumnIndex("tel");
			int emailColumnInd = ret.getColumnIndex("email");
			int imOwnerColumnInd = ret.getColumnIndex("belong_id");
			int sortKeyCharColumnInd = ret.getColumnIndex("short_key_char");
			int hometelColumnInd = ret.getColumnIndex("hometel");
			int homeaddColumnInd = ret.getColumnIndex("homeadd");
			int remarkColumnInd = ret.getColumnIndex("remark");
			int liveholColumnInd = ret.getColumnIndex("livephol");
			int birthdayColumnInd = ret.getColumnIndex("birthday");
			int labelColumnInd = ret.getColumnIndex("label");
			int imagepathColumnInd = ret.getColumnIndex("imagepath");
			int postCodeColumnInd = ret.getColumnIndex("postcode");
			while(ret.moveToNext()) {
				Consumer temp = new Consumer();
				temp.setId(ret.getString(idColumnInd));
				temp.setName(ret.getString(imnameColumnInd));
				temp.setGroupName(ret.getString(groupnameColumnInd));
				temp.setDepartment(ret.getString(departmentColumnInd));
				temp.setJobTitle(ret.getString(jobtitleColumnInd));
				temp.setFax(ret.getString(faxColumnInd));
				temp.setIm(ret.getString(imColumnInd));
				temp.setCompany(ret.getString(companyColumnInd));
				temp.setCellPhone(ret.getString(cellphoneColumnInd));
				temp.setCompanyAddress(ret.getString(companyaddressColumnInd));
				temp.setWebSite(ret.getString(websiteColumnInd));
				temp.setTel(ret.getString(telColumnInd));
				temp.setEmail(ret.getString(emailColumnInd));
				temp.setBelongId(ret.getString(imOwnerColumnInd));
				temp.setSortKeyChar(ret.getString(sortKeyCharColumnInd));
				temp.setHomeTel(ret.getString(hometelColumnInd));
				temp.setHomeAdd(ret.getString(homeaddColumnInd));
				temp.setRemark(ret.getString(remarkColumnInd));
				temp.setLivePhol(ret.getString(liveholColumnInd));
				temp.setBirthday(ret.getString(birthdayColumnInd));
				temp.setLabelIds(ret.getString(labelColumnInd));
				temp.setImagePath(ret.getString(imagepathColumnInd));
				temp.setPostCode(ret.getString(postCodeColumnInd));
				result.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ret != null) {
				ret.close();
			}
		}
		return result;
		
	}

	/**
	 * 根据标签ID统计映射的联系人数量
	 * @param id 标签ID
	 * @return 该标签的映射数量
	 */
	public int queryLabelCountById(String id) {
		String whereClause = "SERVER_LABEL_ID = ? AND PIM_USER = ?";
		String[] whereArgs = new String[] { String.valueOf(id),
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		Cursor query = coreDatabase.getReadableDatabase().query("t_label_con_map", null, whereClause, whereArgs, null, null, null);
		// A null cursor counts as zero mappings.
		return null != query ? query.getCount() : 0;
	}

	/**
	 * 根据标签ID查询该标签下的所有联系人ID
	 * @param id 标签ID
	 * @return 该标签所属的所有联系人ID
	 */
	public List<String> queryBcrIdsById(String id) {
		List<String> bcrIdList = new ArrayList<String>();
		String whereClause = "SERVER_LABEL_ID = ? AND PIM_USER = ?";
		String[] whereArgs = new String[] { String.valueOf(id),
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		Cursor ret = coreDatabase.getReadableDatabase().query("t_label_con_map", null, whereClause, whereArgs, null, null, null);
		// Rows are read only when the query matched at least one, otherwise the empty list is
		// returned.
		if(ret.getCount() > 0){
			ret.moveToFirst();
			while(!ret.isAfterLast()) {
				int index = ret.getColumnIndex("SERVER_ID");
				bcrIdList.add(ret.getString(index));
				ret.moveToNext();
			}
		}
		ret.close();
		return bcrIdList;
	}
	
	/**
	 * 根据联系人ID查询所在的分组映射表
	 */
	@Override
	public List<Integer> queryLabelIdByConId(String id){
		// Returns null when the cursor is null, and an empty list when no rows match.
		List<Integer> labelIds = null;
		String whereClause = "PIM_USER = ? and SERVER_ID = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)),
				String.valueOf(id) };

		Cursor ret = coreDatabase.getReadableDatabase().query("t_label_con_map", null, whereClause, whereArgs, null, null, null);
		if(null != ret){
			labelIds = new ArrayList<Integer>();
			if(ret.getCount() > 0){
				while(ret.moveToNext()){
					// Column 3 is read by position from the full column list, because the
					// projection is null. Reordering the columns of t_label_con_map changes which
					// value is returned.
					int serVerId = ret.getInt(3);
					labelIds.add(serVerId);
				}
			}
			ret.close();
			coreDatabase.close();
		}
		return labelIds;
	}

	/**
	 * 根据联系人ID删除分组映射表
	 */
	@Override
	public void delLabelMapById(String id) {
		String whereClause = "PIM_USER = ? and SERVER_ID = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)),
				String.valueOf(id) };
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		coreDatabase.close();
	}

	@Override
	public void delLabelMapByUserId() {
		// Removes every label mapping of the current account, whatever consumer or label it
		// belongs to.
		String whereClause = "PIM_USER = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		coreDatabase.close();
	}

	@Override
	public void delLabelMapByLabelId(String labelId) {
		// Removes this label from every consumer of the current account.
		String whereClause = "PIM_USER = ? and SERVER_LABEL_ID = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)),
				String.valueOf(labelId) };
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		coreDatabase.close();
	}
	
	/**
	 * 根据目标ID修改目标
	 */
	@Override
	public boolean updateConsumer(Consumer consumer,String labelName) {
		// Returns false for a null consumer, an empty id, no matched row, or any exception during
		// the update.
		boolean ret = false;
		if (consumer == null) {
			return ret;
		}
		String shandleuserid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		if (StringUtil.isEmpty(consumer.getId())) {
			return ret;
		}
		try {
			// The row is matched by id alone, but belong_id is overwritten with the current
			// account, so an update also moves the row to that account.
			String whereClause = "id= ?";
			String[] whereArgs = new String[] { consumer.getId() };
			ContentValues contentValues = new ContentValues();
			contentValues.put("belong_id", shandleuserid);
			contentValues.put("cell_phone",consumer.getCellPhone());
			contentValues.put("company",consumer.getCompany());
			contentValues.put("company_address",consumer.getCompanyAddress());
			contentValues.put("department",consumer.getDepartment());
			contentValues.put("email",consumer.getEmail());
			contentValues.put("fax",consumer.getFax());
			contentValues.put("group_name",consumer.getGroupName());
			contentValues.put("im",consumer.getIm());
			contentValues.put("job_title",consumer.getJobTitle());
			contentValues.put("short_key_char",consumer.getSortKeyChar());
			contentValues.put("tel",consumer.getTel());
			contentValues.put("web_site",consumer.getWebSite());
			contentValues.put("name",consumer.getName());
			contentValues.put("hometel", consumer.getHomeTel());
			contentValues.put("homeadd", consumer.getHomeAdd());
			contentValues.put("remark", consumer.getRemark());
			contentValues.put("livephol", consumer.getLivePhol());
			contentValues.put("birthday",  consumer.getBirthday());
			contentValues.put("imagepath",consumer.getImagePath());
			// The label column takes the labelName argument, not the consumer's own label ids.
			contentValues.put("label",labelName);
			contentValues.put("postcode",consumer.getPostCode());
			int effectRows = coreDatabase.getWritableDatabase().update(
					"my_consumer", contentValues,
					whereClause, whereArgs);
			if (effectRows >= 1) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据联系人Id列表查询联系人
	 */
	@Override
	public List<Consumer> queryConsumerByConsumerId(List<String> cons_ids) {
		String shandleuserid=SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		List<Consumer> result=new ArrayList<Consumer>();
		List<String> args=new ArrayList<String>();
		args.add(String.valueOf(shandleuserid));
		// Each id gets its own placeholder, so ids need not be numeric. The account is the first
		// argument because belong_id=? comes first. Two ids give "... id in (?,?)" with the
		// arguments [account, id0, id1].
		StringBuilder filter=new StringBuilder("Select * From my_consumer where belong_id=? and id in (");
		for(int i=0;i<cons_ids.size();i++){
			args.add(String.valueOf(cons_ids.get(i)));
			if(i==cons_ids.size()-1){
				filter.append("?").append(")");
			}else{
				filter.append("?").append(",");
			}
		}
		Cursor ret = coreDatabase.getReadableDatabase().rawQuery(filter.toString(), args.toArray(new String[args.size()]));
		if (ret == null) {
			return null;
		}
		try {
			// Fewer columns are read here than in queryConsumerByIds. Home tel, home address,
			// remark, livephol and birthday stay unset on the returned consumers.
			int idColumnInd = ret.getColumnIndex("id");
			int imnameColumnInd = ret.getColumnIndex("name");
			int groupnameColumnInd = ret.getColumnIndex("group_name");
			int departmentColumnInd = ret.getColumnIndex("department");
			int jobtitleColumnInd = ret.getColumnIndex("job_title");
			int faxColumnInd = ret.getColumnIndex("fax");
			int imColumnInd = ret.getColumnIndex("im");
			int companyColumnInd = ret.getColumnIndex("company");
			int cellphoneColumnInd = ret.getColumnIndex("cell_phone");
			int companyaddressColumnInd = ret.getColumnIndex("company_address");
			int websiteColumnInd = ret.getColumnIndex("web_site");
			int telColumnInd = ret.getColumnIndex("tel");
			int emailColumnInd = ret.getColumnIndex("email");
			int imOwnerColumnInd = ret.getColumnIndex("belong_id");
			int sortKeyCharColumnInd = ret.getColumnIndex("short_key_char");
			int labelColumnInd = ret.getColumnIndex("label");
			int imagepathColumnInd = ret.getColumnIndex("imagepath");
			int postCodeColumnInd = ret.getColumnIndex("postcode");
			while(ret.moveToNext()) {
				Consumer temp = new Consumer();
				temp.setId(ret.getString(idColumnInd));
				temp.setName(ret.getString(imnameColumnInd));
				temp.setGroupName(ret.getString(groupnameColumnInd));
				temp.setDepartment(ret.getString(departmentColumnInd));
				temp.setJobTitle(ret.getString(jobtitleColumnInd));
				temp.setFax(ret.getString(faxColumnInd));
				temp.setIm(ret.getString(imColumnInd));
				temp.setCompany(ret.getString(companyColumnInd));
				temp.setCellPhone(ret.getString(cellphoneColumnInd));
				temp.setCompanyAddress(ret.getString(companyaddressColumnInd));
				temp.setWebSite(ret.getString(websiteColumnInd));
				temp.setTel(ret.getString(telColumnInd));
				temp.setEmail(ret.getString(emailColumnInd));
				temp.setBelongId(ret.getString(imOwnerColumnInd));
				temp.setSortKeyChar(ret.getString(sortKeyCharColumnInd));
				temp.setLabelIds(ret.getString(labelColumnInd));
				temp.setImagePath(ret.getString(imagepathColumnInd));
				temp.setPostCode(ret.getString(postCodeColumnInd));
				result.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ret != null) {
				ret.close();
			}
		}
		return result;
	}
	
}
