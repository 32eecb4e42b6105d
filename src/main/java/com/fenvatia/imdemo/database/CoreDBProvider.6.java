package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenvatia.im.controller.Approval;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.File;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Image;
import com.fenvatia.im.controller.MyLocation;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.controller.Vcard;
import com.fenvatia.im.controller.Video;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.im.controller.Voice;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Maps the "msg", "attendance", "my_consumer" and "my_card" tables to model objects for the
 * account stored in shared preferences. The generic columns (data1-3, netFileName1/2,
 * localFileName1/2, suffix, bigfilesize) mean different things per attachmentType, so changing
 * what a column holds affects several cases below.
 */
public class CoreDBProvider implements ICoreDBProvider {

	private CoreDatabase coreDatabase;
	
    /**
     * Returns the current account's rows whose status is '10' or '8' and whose groupid is null,
     * oldest first. Any exception is printed and the messages collected so far are returned, so a
     * bad row truncates the list instead of failing the call.
     */
    @Override
    public List<ImMsg> queryUnSendMsg() {
        Cursor c = null;
        List<ImMsg> msgList = new ArrayList<ImMsg>();
        String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
        // Rows with any groupid are excluded by "groupid is null".
        String sqlStr = "account = ? AND status in ('10','8') AND groupid is null";
        try {
            SQLiteDatabase db = coreDatabase.getReadableDatabase();
            c = db.query("msg", new String[] { "_id", "user",
                    "groupid", "date", "attachmentType",
                    "body", "netFileName1", "netFileName2",
                    "localFileName1", "localFileName2", "suffix",
                    "bigfilesize", "issend", "smalfilesize",
                    "status", "data1", "data2",
                    "data3", "packet_id" }, sqlStr, new String[] { String.valueOf(account) },
                    null, null, "date desc");
            if (c == null)
                return msgList;
            int idColumn = c.getColumnIndex("_id");
            int userColumn = c.getColumnIndex("user");
            int groupidColumn = c.getColumnIndex("groupid");
            int dateColumn = c.getColumnIndex("date");
            int typeColumn = c.getColumnIndex("attachmentType");
            int bodyColumn = c.getColumnIndex("body");
            int netFileName1Column = c.getColumnIndex("netFileName1");
            int netFileName2Column = c.getColumnIndex("netFileName2");
            int localFileName1Column = c.getColumnIndex("localFileName1");
            int localFileName2Column = c.getColumnIndex("localFileName2");
            int suffixColumn = c.getColumnIndex("suffix");
            int bigFileSizeColumn = c.getColumnIndex("bigfilesize");
            int smalFileSizeColumn = c.getColumnIndex("smalfilesize");
            int statusColumn = c.getColumnIndex("status");
            int isSendColumn = c.getColumnIndex("issend");
            int data1Column = c.getColumnIndex("data1");
            int data2Column = c.getColumnIndex("data2");
            int data3Column = c.getColumnIndex("data3");
            int packetidColumn = c.getColumnIndex("packet_id");
            while (c.moveToNext()) {
                ImMsg msg = new ImMsg();
                msg.setPacketId(c.getString(packetidColumn));
                msg.setId(c.getLong(idColumn));
                msg.setGroupid(c.getString(groupidColumn));
                msg.setUser(c.getString(userColumn));
                msg.setSend(c.getInt(isSendColumn) == 1);
                msg.setDate(c.getLong(dateColumn));
                msg.setBody(c.getString(bodyColumn));
                msg.setStatus(c.getInt(statusColumn));

                // An attachmentType outside 1-10 leaves the message without an attachment, but it
                // is still added to the list.
                switch (c.getInt(typeColumn)) {
                case 1: { // image
                    Image att = new Image();
                    att.setBigImageSize(c.getString(bigFileSizeColumn));
                    att.setSmallImageSize(c.getString(smalFileSizeColumn));
                    att.setLocalBigImage(c.getString(localFileName1Column));
                    att.setLocalSmallImage(c.getString(localFileName2Column));
                    att.setNetBigImage(c.getString(netFileName1Column));
                    att.setNetSmallImage(c.getString(netFileName2Column));
                    att.setSuffix(c.getString(suffixColumn));
                    msg.setAttachment(att);
                    break;
                }
                case 2: { // video
                    Video att = new Video();
                    att.setLocalFile(c.getString(localFileName1Column));
                    att.setNetFile(c.getString(netFileName1Column));
                    att.setSize(c.getString(bigFileSizeColumn));
                    att.setSuffix(c.getString(suffixColumn));
                    msg.setAttachment(att);
                    break;
                }
                case 3: { // voice
                    Voice att = new Voice();
                    att.setLocalFile(c.getString(localFileName1Column));
                    att.setNetFile(c.getString(netFileName1Column));
                    att.setSize(c.getString(bigFileSizeColumn));
                    att.setSuffix(c.getString(suffixColumn));
                    att.setTime(c.getInt(data1Column));
                    msg.setAttachment(att);
                    break;
                }
                case 4: { // location
                    // Both doubles and the text for a location come from data1, data2 and data3.
                    MyLocation att = new MyLocation(c.getDouble(data1Column), c.getDouble(data2Column),
                            c.getString(data3Column));
                    msg.setAttachment(att);
                    break;
                }
                case 5: { // vcard
                    Vcard att = new Vcard(c.getString(data1Column));
                    msg.setAttachment(att);
                    break;
                }
                case 6: { // verification
                    VerifyExtension att = new VerifyExtension();
                    att.setType(c.getString(data1Column));
                    msg.setAttachment(att);
                    msg.setStatus(c.getInt(statusColumn));
                    break;
                }
                case 7: { // file
                    File att = new File(c.getString(netFileName1Column), c.getString(localFileName1Column),
                            c.getString(suffixColumn), c.getString(bigFileSizeColumn));
                    msg.setAttachment(att);
                    break;
                }
                case 8: { // video chat invite
                    VideoChatInviteMsg mVideoChatInviteMsg = new VideoChatInviteMsg();
                    // data3 must not be null for type 8. A null here throws, and the outer catch
                    // ends the whole scan. The continue skips the add at the end of the loop, so a
                    // filtered invite is dropped entirely.
                    if (!c.getString(data3Column).equals("refuse") && !c.getString(data3Column).equals("end")) { // only refused or ended chats are kept
                        continue;
                    }
                    mVideoChatInviteMsg.setId(c.getString(data1Column));
                    mVideoChatInviteMsg.setNickName(c.getString(data2Column));
                    mVideoChatInviteMsg.setMsg_Type(c.getString(data3Column));
                    mVideoChatInviteMsg.setRoomId(c.getString(netFileName1Column));
                    mVideoChatInviteMsg.setTalktime(c.getString(netFileName2Column));
                    msg.setAttachment(mVideoChatInviteMsg);
                    break;
                }
                case 9: {// schedule; members are stored as "name,user;name,user"
                	Schedule mSchedule = new Schedule();
                	mSchedule.setId(c.getString(data1Column));
                	mSchedule.setSubject(c.getString(data2Column));
                	mSchedule.setStartTime(c.getString(data3Column));
                	// Schedules reuse the file columns for text fields, e.g. netFileName1 holds
                	// the end time and suffix the remind time.
                	mSchedule.setEndTime(c.getString(netFileName1Column));
                	mSchedule.setLocation(c.getString(netFileName2Column));
                	mSchedule.setScheduleType(c.getString(localFileName1Column));
                	mSchedule.setRemindTime(c.getString(suffixColumn));
                	mSchedule.setNote(c.getString(localFileName2Column));
                	// Every entry must contain a comma. For "n1,u1;n2,u2" this yields two members.
                	// A null column, an empty column or an entry without a comma throws, and the
                	// outer catch stops the scan with the messages read so far.
                	String[] fis = c.getString(bigFileSizeColumn).split(";");
                	if(fis.length > 0){
                		for (String string : fis) {
                			FriendInfo fi = new FriendInfo();        	
                			String[] s = string.split(",");
                			fi.setName(s[0]);
                			fi.setUser(s[1]);
                			mSchedule.getMembers().add(fi);
                		}
                	}
                	msg.setAttachment(mSchedule);
                	break;
                }
                case 10: { // approval
                	Approval mApproval = new Approval();                	
                	mApproval.setEventid(c.getString(data1Column));
                	mApproval.setTitle(c.getString(data2Column));
                	mApproval.setEventtype(c.getString(data3Column));
                	mApproval.setUsername(c.getString(netFileName1Column));
                	mApproval.setAddtime(c.getString(netFileName2Column));
                	mApproval.setApprovalType(c.getString(localFileName1Column));
                	mApproval.setEventTypeName(c.getString(localFileName2Column));
                	mApproval.setStatus(c.getString(suffixColumn));
                	msg.setAttachment(mApproval);
                	break;
                }
                }
                // The query returns the newest first. Inserting each row at index 0 reverses that,
                // e.g. dates 300, 200, 100 become 100, 200, 300.
                msgList.add(0, msg);// oldest first
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return msgList;
    }
    
	/**
	 * True only when a row has both this packet id and the stored account. A query failure is
	 * swallowed and reported as false.
	 */
	@Override
	public boolean msgIsExist(Message message) {
		Cursor mCursor = null;
		try {
			IMApplication.getInstance();
			EnterpriseStaff mySelf = IMApplication.mySelf;
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String sqlStr = "packet_id = ?"
					+ " AND account=?";
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			mCursor = db.query("msg", null, sqlStr,
					new String[] { String.valueOf(message.getPacketID()), String.valueOf(account) },
					null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			// The database is closed on every call, including the true return, so the next access
			// reopens it.
			coreDatabase.close();
		}
		return false;
	}

	/**
	 * Returns false for a null attendance, for a failed insert (insert returns -1) and for any
	 * exception, e.g. a null getLatlng().
	 */
	public boolean saveAttendance(Attendance attendance){
		boolean b = false;
		if(attendance != null){
			try{
				ContentValues values = new ContentValues();
				values.put("addr", attendance.getAddr());
				values.put("id", attendance.getId());
				// Stored as "latitude;longitude", e.g. 31.2 and 121.5 become "31.2;121.5". Readers
				// must split on ';' in that order.
				values.put("latlng", attendance.getLatlng().latitude + ";" + attendance.getLatlng().longitude);
				values.put("memo", attendance.getMemo());
				values.put("time", attendance.getTime());
				values.put("type", attendance.getAttendanceType());				
				b = (coreDatabase.getWritableDatabase().insert("attendance", null, values) != -1);
			}catch(Exception e){}
		}
		return b;
	}
	
	/**
	 * Lists the contacts whose belong_id equals the stored account. The result is null when the
	 * cursor is null and an empty list when no row matches. An exception while reading keeps the
	 * contacts already added.
	 */
	public List<Consumer> queryAllConsumer(){
		List<Consumer> consumers = new ArrayList<Consumer>();
		String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String sql = "Select * From my_consumer where belong_id=?";
		Cursor mCursor = coreDatabase.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(aipim) });
		if(mCursor == null) return null;
		if(mCursor.getCount() > 0){
			try {
				// The loop below relies on the cursor starting at the first row and stops at
				// isAfterLast, so moveToFirst must come before it.
				mCursor.moveToFirst();
				int id = mCursor.getColumnIndex("id");
				int name = mCursor.getColumnIndex("name");
				int group_name = mCursor.getColumnIndex("group_name");
				int department=mCursor.getColumnIndex("department");
				int job_title =mCursor.getColumnIndex("job_title");
				int fax = mCursor.getColumnIndex("fax");
				int im = mCursor.getColumnIndex("im");
				int company = mCursor.getColumnIndex("company");
				int cell_phone=mCursor.getColumnIndex("cell_phone");
				int company_address=mCursor.getColumnIndex("company_address");
				int web_site=mCursor.getColumnIndex("web_site");
				int tel = mCursor.getColumnIndex("tel");
				int email = mCursor.getColumnIndex("email");
				int belong_id = mCursor.getColumnIndex("belong_id");
				int short_key_char=mCursor.getColumnIndex("short_key_char");
				int hometel=mCursor.getColumnIndex("hometel");
				int homeadd=mCursor.getColumnIndex("homeadd");
				int remark=mCursor.getColumnIndex("remark");
				int livephol=mCursor.getColumnIndex("livephol");
				int birthday=mCursor.getColumnIndex("birthday");
				int label=mCursor.getColumnIndex("label");
				int imagepath=mCursor.getColumnIndex("imagepath");
				int postcode=mCursor.getColumnIndex("postcode");
				int imageurl=mCursor.getColumnIndex("imageurl");				
				
				while(!mCursor.isAfterLast()){
					Consumer c = new Consumer();
					c.setId(mCursor.getString(id));
					c.setName(mCursor.getString(name));
					c.setGroupName(mCursor.getString(group_name));
					c.setDepartment(mCursor.getString(department));
					c.setJobTitle(mCursor.getString(job_title));
					c.setFax(mCursor.getString(fax));
					c.setIm(mCursor.getString(im));
					c.setCompany(mCursor.getString(company));
					c.setCellPhone(mCursor.getString(cell_phone));
					c.setCompanyAddress(mCursor.getString(company_address));
					c.setWebSite(mCursor.getString(web_site));
					c.setTel(mCursor.getString(tel));
					c.setEmail(mCursor.getString(email));
					c.setBelongId(mCursor.getString(belong_id));
					c.setSortKeyChar(mCursor.getString(short_key_char));
					c.setHomeTel(mCursor.getString(hometel));
					c.setHomeAdd(mCursor.getString(homeadd));
					c.setRemark(mCursor.getString(remark));
					c.setLivePhol(mCursor.getString(livephol));
					c.setBirthday(mCursor.getString(birthday));
					c.setLabelIds(mCursor.getString(label));
					c.setImagePath(mCursor.getString(imagepath));
					c.setPostCode(mCursor.getString(postcode));
					c.setImageUrl(mCursor.getString(imageurl));					
					consumers.add(c);
					mCursor.moveToNext();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if (mCursor != null) {
		            mCursor.close();
		            // Closes the whole database along with the cursor, so later calls reopen it.
		            coreDatabase.close();
		        }
			}
		}
		return consumers;
	}

	/**
	 * Returns false for a null consumer, a failed insert or any exception. This is a plain insert,
	 * so each call adds a row.
	 */
	public boolean saveMyConsumer(Consumer consumer) {
	    boolean ret = false;
	    if(consumer!=null){
	    String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
	    try{
		ContentValues values = new ContentValues();
		values.put("id", consumer.getId());
		values.put("name", consumer.getName());
		values.put("group_name", consumer.getGroupName());
		values.put("department",consumer.getDepartment());
		values.put("job_title",consumer.getJobTitle());
		values.put("fax", consumer.getFax());
		values.put("im", consumer.getIm());
		values.put("company", consumer.getCompany());
		values.put("cell_phone",consumer.getCellPhone());
		values.put("company_address",consumer.getCompanyAddress());
		values.put("web_site",consumer.getWebSite());
		values.put("tel", consumer.getTel());
		values.put("email", consumer.getEmail());
		// belong_id comes from the stored account, not from the consumer, so queryAllConsumer
		// finds the row only while that same account is stored.
		values.put("belong_id", aipim);
		values.put("short_key_char", consumer.getSortKeyChar());
		values.put("hometel", consumer.getHomeTel());
		values.put("homeadd", consumer.getHomeAdd());
		values.put("remark", consumer.getRemark());
		values.put("livephol", consumer.getLivePhol());
		values.put("birthday", consumer.getBirthday());
		values.put("label",consumer.getLabelIds());
		values.put("imagepath",consumer.getImagePath());
		values.put("postcode",consumer.getPostCode());
		values.put("imageurl",consumer.getImageUrl());
		ret = (coreDatabase.getWritableDatabase().insert("my_consumer", null, values) != -1);
	    }catch(Exception e){}
	    }
		return ret;
	}
	
	/**
	 * Unlike saveMyConsumer, this stores the account in an "aipim" column rather than belong_id,
	 * and it writes no group_name or label. Failures and a null consumer return false.
	 */
	public boolean saveMyCard(Consumer consumer){
		boolean ret = false;
	    if(consumer!=null){
	    String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
	    try{
		ContentValues values = new ContentValues();
		values.put("id", consumer.getId());
		values.put("name", consumer.getName());
		values.put("department",consumer.getDepartment());
		values.put("job_title",consumer.getJobTitle());
		values.put("fax", consumer.getFax());
		values.put("im", consumer.getIm());
		values.put("company", consumer.getCompany());
		values.put("cell_phone",consumer.getCellPhone());
		values.put("company_address",consumer.getCompanyAddress());
		values.put("web_site",consumer.getWebSite());
		values.put("tel", consumer.getTel());
		values.put("email", consumer.getEmail());
		values.put("short_key_char", consumer.getSortKeyChar());
		values.put("hometel", consumer.getHomeTel());
		values.put("homeadd", consumer.getHomeAdd());
		values.put("remark", consumer.getRemark());
		values.put("livephol", consumer.getLivePhol());
		values.put("birthday", consumer.getBirthday());		
		values.put("imagepath",consumer.getImagePath());
		values.put("postcode",consumer.getPostCode());
		values.put("imageurl",consumer.getImageUrl());
		values.put("aipim", aipim);
		ret = (coreDatabase.getWritableDatabase().insert("my_card", null, values) != -1);
	    }catch(Exception e){}
	    }
		return ret;
	}
}
