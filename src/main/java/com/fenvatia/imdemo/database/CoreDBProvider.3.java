package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.mapapi.model.LatLng;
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
import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Persists chat messages in the "msg" table for the logged-in enterprise account. Each attachment
 * kind is stored under an attachmentType code (1 image through 11 attendance) and reuses the
 * generic columns. The column mapping in updateMsg and queryMsg must be kept in step.
 */
public class CoreDBProvider implements ICoreDBProvider {

	private CoreDatabase coreDatabase;

	@Override
	public List<ImMsg> queryMsg(String jid, int start, int limit) {
		ArrayList<ImMsg> list = new ArrayList<ImMsg>();
		Cursor cursor = null;
		String where = null;
		try {
			// SQLite "limit offset,count": start=40, limit=20 skips the 40 newest rows and takes
			// the next 20.
			String limitStr = " limit " + start + "," + (limit);
			if (StringUtil.isEmpty(jid))
				return list;

			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			// a jid holds '@'; anything else is a group id
			if (jid.contains("@")) {
				where = "account = ? AND user = ? AND groupid is null";
			} else {
				where = "account = ? AND groupid = ?";
			}
			// String.valueOf turns a missing account into the literal "null", so the query still
			// binds two arguments.
			String[] whereArgs = new String[] { String.valueOf(account), jid };
			cursor = coreDatabase.getReadableDatabase().query("msg",
					new String[] { "_id", "user", "groupid", "date", 
					"attachmentType", "body", "netFileName1",
					"netFileName2", "localFileName1", 
					"localFileName2", "suffix",
					"bigfilesize",
					"issend", "smalfilesize", "status",
					"data1", "data2", "data3", "packet_id" }, where, whereArgs, null, null,
					"date desc" + limitStr);

			if (cursor == null)
				return list;
			int primaryKeyIndex = cursor.getColumnIndex("_id");
			int userIndex = cursor.getColumnIndex("user");
			int groupIdIndex = cursor.getColumnIndex("groupid");
			int dateIndex = cursor.getColumnIndex("date");
			int attachmentIndex = cursor.getColumnIndex("attachmentType");
			int bodyIndex = cursor.getColumnIndex("body");
			int netFileIndex1 = cursor.getColumnIndex("netFileName1");
			int netFileIndex2 = cursor.getColumnIndex("netFileName2");
			int localFileIndex1 = cursor.getColumnIndex("localFileName1");
			int localFileIndex2 = cursor.getColumnIndex("localFileName2");
			int sufFixIndex = cursor.getColumnIndex("suffix");
			int bigFileSizeIndex = cursor.getColumnIndex("bigfilesize");
			int smalFileSizeIndex = cursor.getColumnIndex("smalfilesize");
			int statusIndex = cursor.getColumnIndex("status");
			int isSendIndex = cursor.getColumnIndex("issend");
			int data1Index = cursor.getColumnIndex("data1");
			int data2Index = cursor.getColumnIndex("data2");
			int data3Index = cursor.getColumnIndex("data3");
			int packetIdIndex = cursor.getColumnIndex("packet_id");
			
			while (cursor.moveToNext()) {
				ImMsg msg = new ImMsg();
				msg.setPacketId(cursor.getString(packetIdIndex));
				msg.setId(cursor.getLong(primaryKeyIndex));
				msg.setGroupid(cursor.getString(groupIdIndex));
				msg.setUser(cursor.getString(userIndex));
				// issend is written as 1 for sent and 2 otherwise, so only 1 reads as sent.
				msg.setSend(cursor.getInt(isSendIndex) == 1 ? true : false);
				msg.setDate(cursor.getLong(dateIndex));
				msg.setBody(cursor.getString(bodyIndex));
				msg.setStatus(cursor.getInt(statusIndex));
				// Only group messages get a ChatRoomExtension. The sender name comes from the
				// first entry in MainActivity.friendsInfos whose user matches the row's user.
				if(msg.getGroupid() != null){
					ChatRoomExtension extension = new ChatRoomExtension();
					extension.setSenderJid(cursor.getString(userIndex));
					Iterator<FriendInfo> iterator = MainActivity.friendsInfos.iterator();
					while (iterator.hasNext()) {
						FriendInfo info = iterator.next();
						if (info.getUser() != null && cursor.getString(userIndex).equals(info.getUser())) {
							extension.setSenderName(info.getName());
							break;
						}
						extension.setSenderName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
					}
					String groupName = queryGroupChatNameByGroupId(msg.getGroupid());
					extension.setChatRoomName(groupName);
					msg.setChatRoomExtension(extension);
				}
				// Codes must match those written in updateMsg. Any other value, including 0 for a
				// row with no attachment, leaves the attachment unset.
				switch (cursor.getInt(attachmentIndex)) {
				case 1:

					Image image = new Image();

					image.setBigImageSize(cursor.getString(bigFileSizeIndex));
					image.setSmallImageSize(cursor.getString(smalFileSizeIndex));
					image.setLocalBigImage(cursor
							.getString(localFileIndex1));
					image.setLocalSmallImage(cursor
							.getString(localFileIndex2));
					image.setNetBigImage(cursor
							.getString(netFileIndex1));
					image.setNetSmallImage(cursor
							.getString(netFileIndex2));
					image.setSuffix(cursor.getString(sufFixIndex));
					msg.setAttachment(image);
					break;
				case 2:
					Video video = new Video();
					video.setLocalFile(cursor
							.getString(localFileIndex1));
					video.setNetFile(cursor.getString(netFileIndex1));
					video.setSize(cursor.getString(bigFileSizeIndex));
					video.setSuffix(cursor.getString(sufFixIndex));
					msg.setAttachment(video);
					break;

				case 3:
					Voice voice = new Voice();
					voice.setLocalFile(cursor
							.getString(localFileIndex1));
					voice.setNetFile(cursor.getString(netFileIndex1));
					voice.setSize(cursor.getString(bigFileSizeIndex));
					voice.setSuffix(cursor.getString(sufFixIndex));
					// For voice, data1 holds the duration written from Voice.getTime().
					voice.setTime(cursor.getInt(data1Index));
					msg.setAttachment(voice);
					break;
				case 4:
					MyLocation location = new MyLocation(
							cursor.getDouble(data1Index),
							cursor.getDouble(data2Index),
							cursor.getString(data3Index));
					msg.setAttachment(location);
					break;
				case 5:
					Vcard card = new Vcard(cursor.getString(data1Index));
					msg.setAttachment(card);
					break;
				case 6:
					VerifyExtension verifyExtension = new VerifyExtension();
					verifyExtension.setType(cursor.getString(data1Index));
					msg.setAttachment(verifyExtension);
					msg.setStatus(cursor.getInt(statusIndex));
				break;
				case 7:
					File file = new File(cursor.getString(netFileIndex1), cursor.getString(localFileIndex1),  
							cursor.getString(sufFixIndex), cursor.getString(bigFileSizeIndex));
					msg.setAttachment(file);
					break;
				case 8:
					VideoChatInviteMsg mVideoChatInviteMsg = new VideoChatInviteMsg();
					// only refused or ended video chats are listed; other invites are skipped
					if(!cursor.getString(data3Index).equals("refuse") && !cursor.getString(data3Index).equals("end")){
						// Skips the rest of the row, including the duplicate check and the add, so
						// these invites never appear in the page.
						continue;
					}
					mVideoChatInviteMsg.setId(cursor.getString(data1Index));
					mVideoChatInviteMsg.setNickName(cursor.getString(data2Index));
					mVideoChatInviteMsg.setMsg_Type(cursor.getString(data3Index));
					mVideoChatInviteMsg.setRoomId(cursor.getString(netFileIndex1));
					mVideoChatInviteMsg.setTalktime(cursor.getString(netFileIndex2));
					msg.setAttachment(mVideoChatInviteMsg);
					break;
				case 9:
					Schedule mSchedule = new Schedule();
					mSchedule.setId(cursor.getString(data1Index));
					mSchedule.setSubject(cursor.getString(data2Index));
					mSchedule.setStartTime(cursor.getString(data3Index));
					mSchedule.setEndTime(cursor.getString(netFileIndex1));
					mSchedule.setLocation(cursor.getString(netFileIndex2));
					mSchedule.setScheduleType(cursor.getString(localFileIndex1));
					mSchedule.setRemindTime(cursor.getString(sufFixIndex));
					mSchedule.setNote(cursor.getString(localFileIndex2));
					// Members are read back from the "name,user;" string written by updateMsg.
					// "a,u1;b,u2;" splits into two entries, because Java's split drops the
					// trailing empty piece.
					String[] infos = cursor.getString(bigFileSizeIndex).split(";");
					if(infos.length>0){
						for (String info : infos) {
							FriendInfo fi = new FriendInfo();
							String[] s = info.split(",");
							fi.setName(s[0]);
							fi.setUser(s[1]);
							mSchedule.getMembers().add(fi);
						}
					}
					msg.setAttachment(mSchedule);
					break;
				case 10:
			        Approval mApproval = new Approval();
			        mApproval.setEventid(cursor.getString(data1Index));
			        mApproval.setTitle(cursor.getString(data2Index));
			        mApproval.setEventtype(cursor.getString(data3Index));
			        mApproval.setUsername(cursor.getString(netFileIndex1));
			        mApproval.setAddtime(cursor.getString(netFileIndex2));
			        mApproval.setApprovalType(cursor.getString(localFileIndex1));
			        mApproval.setEventTypeName(cursor.getString(localFileIndex2));
			        mApproval.setStatus(cursor.getString(sufFixIndex));
					msg.setAttachment(mApproval);
					break;
				case 11:
					Attendance mAttendance = new Attendance();
					mAttendance.setAddr(cursor.getString(localFileIndex2));
					mAttendance.setAttendanceType(Integer.valueOf(cursor.getString(netFileIndex2)));
					mAttendance.setId(cursor.getString(localFileIndex1));
					// smalfilesize holds "latitude;longitude" as written by updateMsg, for example
					// "31.2;121.5".
					String[] type = cursor.getString(smalFileSizeIndex).split(";");
					mAttendance.setLatlng(new LatLng(Double.valueOf(type[0]), Double.valueOf(type[1])));
					mAttendance.setMemo(cursor.getString(netFileIndex1));
					// bigfilesize holds the attendance time as a decimal string of a long.
					mAttendance.setTime(Long.valueOf(cursor.getString(bigFileSizeIndex)));
					mAttendance.setFileLocalPath(cursor.getString(data1Index));
					mAttendance.setFileNetPath(cursor.getString(data2Index));
					msg.setAttachment(mAttendance);
					break;
				} 
				// Rows with the same packet id are collapsed. Rows arrive newest first, so the
				// newest copy is kept and older copies are dropped.
				boolean hasSame = false;
				if(list != null){
					for (ImMsg ms : list) {
						if(ms.getPacketId().equals(msg.getPacketId())){
							hasSame = true;
							break;
						}
					}
				}
				if(!hasSame)
					list.add(0,msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including early returns and exceptions.
			if (cursor != null)
				cursor.close();
		}
		return list;
	}


	/**
	 * Counts every stored message of the conversation for the current account, with no paging. The
	 * jid is classified by '@' as in queryMsg. A null jid ends in the catch block, so 0 is
	 * returned.
	 */
	public int queryMsgCount(String jid) {


		Cursor cursor = null;
		String where = null;
		try { 
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			if (jid.contains("@")) {
				where = "account = ? AND user = ? AND groupid is null";
			} else {
				where = "account = ? AND groupid = ?";
			}
			String[] whereArgs = new String[] { String.valueOf(account), jid };
			cursor = coreDatabase.getReadableDatabase().query("msg",
					new String[] { "user", "groupid", "date", 
					"attachmentType", "body", "netFileName1",
					"netFileName2", "localFileName1", 
					"localFileName2", "suffix", "bigfilesize",
					"issend", "smalfilesize", "status",
					"data1", "data2", "data3" }, where, whereArgs, null, null, null);
			
			
			if (cursor == null)
				return 0;
			
			// The count is read before the finally block closes the cursor.
			return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	

	@Override
	public boolean updateMsg(ImMsg imm, boolean isUpdateTime) {
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "_id= ?";
			String[] whereArgs = new String[] { String.valueOf(imm.getId()) };
			ContentValues valuesgome = new ContentValues();
			valuesgome.put("packet_id", imm.getPacketId());
			valuesgome.put("account", account);
			// Group messages store the sender's jid in "user" instead of imm.getUser(). This
			// matches how queryMsg rebuilds the ChatRoomExtension.
			if(imm.getChatRoomExtension() != null)
				valuesgome.put("user", imm.getChatRoomExtension().getSenderJid());
			else
				valuesgome.put("user", imm.getUser());

			if(isUpdateTime)
				valuesgome.put("date", System.currentTimeMillis()); 
			valuesgome.put("groupid", imm.getGroupid());
			valuesgome.put("body", imm.getBody());
			valuesgome.put("status", imm.getStatus());
			// Stored as 1 or 2, never 0, so a written row always has an explicit direction.
			if (imm.isSend()) {
				valuesgome.put("issend", 1);
			} else {
				valuesgome.put("issend", 2);
			}
			// Columns for an attachment kind are only ever put, never cleared. When the attachment
			// is null or of another kind, previously stored attachment columns keep their values
			// in the row.
			Object obj = imm.getAttachment();
			if (obj instanceof Image) {
				valuesgome.put("attachmentType", 1);
				valuesgome.put("localFileName1", ((Image) obj).getLocalBigImage());
				valuesgome.put("localFileName2", ((Image) obj).getLocalSmallImage());
				valuesgome.put("netFileName1", ((Image) obj).getNetBigImage());
				valuesgome.put("netFileName2", ((Image) obj).getNetSmallImage());
				valuesgome.put("bigfilesize", ((Image) obj).getBigImageSize());
				valuesgome.put("smalfilesize", ((Image) obj).getSmallImageSize());
			} else if(obj instanceof Attendance){
				valuesgome.put("attachmentType", 11);
				valuesgome.put("localFileName1", ((Attendance) obj).getId());
				valuesgome.put("localFileName2", ((Attendance) obj).getAddr());
				valuesgome.put("netFileName1", ((Attendance) obj).getMemo());
				// The attendance type goes into netFileName2, and queryMsg parses it back with
				// Integer.valueOf.
				valuesgome.put("netFileName2", ((Attendance) obj).getAttendanceType());
				valuesgome.put("bigfilesize", ((Attendance) obj).getTime());
				LatLng latlng = ((Attendance) obj).getLatlng();
				// Joined with ';' so that queryMsg can split it back into a LatLng.
				valuesgome.put("smalfilesize", latlng.latitude + ";"+latlng.longitude);
				valuesgome.put("data1", ((Attendance) obj).getFileLocalPath());
				valuesgome.put("data2", ((Attendance) obj).getFileNetPath());
			} else if (obj instanceof Video) {
				valuesgome.put("attachmentType", 2);
				valuesgome.put("localFileName1", ((Video) obj)
						.getLocalFile());
				valuesgome.put("netFileName1", ((Video) obj)
						.getNetFile());
				valuesgome.put("suffix", ((Video) obj).getSuffix());
				valuesgome.put("bigfilesize", ((Video) obj).getSize());

			} else if (obj instanceof Voice) {
				valuesgome.put("attachmentType", 3);
				valuesgome.put("localFileName1", ((Voice) obj)
						.getLocalFile());
				valuesgome.put("netFileName1", ((Voice) obj)
						.getNetFile());
				valuesgome.put("suffix", ((Voice) obj).getSuffix());
				valuesgome.put("bigfilesize", ((Voice) obj).getSize());
				valuesgome.put("data1", ((Voice) obj).getTime());

			} else if (obj instanceof MyLocation) {
				valuesgome.put("attachmentType", 4);
				valuesgome.put("data1", ((MyLocation) obj)
						.getLatitude());
				valuesgome.put("data2", ((MyLocation) obj)
						.getLongitude());
				valuesgome.put("data3", ((MyLocation) obj)
						.getPlaceName());
			} else if (obj instanceof Vcard) {
				valuesgome.put("attachmentType", 5);
				valuesgome.put("data1", ((Vcard) obj)
						.getVcardString());
			} else if (obj instanceof VerifyExtension) {
				valuesgome.put("attachmentType", 6);
				valuesgome.put("data1", ((VerifyExtension) obj)
						.getType());
			} else if (obj instanceof File) {
				valuesgome.put("attachmentType", 7);
				valuesgome.put("localFileName1", ((File) obj)
						.getLocalFile());
				valuesgome.put("netFileName1", ((File) obj)
						.getNetFile());
				// For File, the "suffix" column carries the file name, not an extension.
				valuesgome.put("suffix", ((File) obj).getFileName());
				valuesgome.put("bigfilesize", ((File) obj).getSize());
			} else if(obj instanceof VideoChatInviteMsg){
				valuesgome.put("attachmentType", 8);
				valuesgome.put("data1", ((VideoChatInviteMsg) obj).getId());
				valuesgome.put("data2", ((VideoChatInviteMsg) obj).getNickName());
				valuesgome.put("data3", ((VideoChatInviteMsg) obj).getMsg_Type());
				valuesgome.put("netFileName1", ((VideoChatInviteMsg) obj).getRoomId());
				valuesgome.put("netFileName2", ((VideoChatInviteMsg) obj).getTalktime());
			} else if(obj instanceof Schedule){
				valuesgome.put("attachmentType", 9);
				valuesgome.put("data1", ((Schedule) obj).getId());
				valuesgome.put("data2", ((Schedule) obj).getSubject());
				valuesgome.put("data3", ((Schedule) obj).getStartTime());
				valuesgome.put("netFileName1", ((Schedule) obj).getEndTime());
				valuesgome.put("netFileName2", ((Schedule) obj).getLocation());
				valuesgome.put("localFileName1", ((Schedule) obj).getScheduleType());
				valuesgome.put("localFileName2", ((Schedule) obj).getNote());
				valuesgome.put("suffix", ((Schedule) obj).getRemindTime());
				// members are stored as "name,user;name,user;..."
				StringBuffer sb = new StringBuffer();
				// Each member appends "name,user;". Two members give "Ann,u1;Bob,u2;", and no
				// members give an empty string.
				for (FriendInfo info : ((Schedule) obj).getMembers()) {
					sb.append(info.getName()).append(",").append(info.getUser()).append(";");
				}
				valuesgome.put("bigfilesize", sb.toString());
			}else if(obj instanceof Approval){
				valuesgome.put("attachmentType", 10);
				valuesgome.put("data1", ((Approval) obj).getEventid());
				valuesgome.put("data2", ((Approval) obj).getTitle());
				valuesgome.put("data3", ((Approval) obj).getEventtype());
				valuesgome.put("netFileName1", ((Approval) obj).getUsername());
				valuesgome.put("netFileName2", ((Approval) obj).getAddtime());
				valuesgome.put("localFileName1", ((Approval) obj).getApprovalType());
				valuesgome.put("localFileName2", ((Approval) obj).getEventTypeName());
				valuesgome.put("suffix", ((Approval) obj).getStatus());
			}
			return coreDatabase.getWritableDatabase().update("msg", valuesgome, where, whereArgs)!=-1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
