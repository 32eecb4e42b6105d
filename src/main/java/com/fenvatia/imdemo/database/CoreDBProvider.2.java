package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores and reads chat messages in the "msg" table, scoped to the enterprise account held in
 * SharedPreferenceUtil. Each attachment kind reuses the same generic columns, and attachmentType
 * says what each column means.
 */
public class CoreDBProvider implements ICoreDBProvider{

	private CoreDatabase coreDatabase;

	/**
	 * Returns false for null input, a failed insert or any exception. Returns true without writing
	 * anything for video chat messages that are not "refuse" or "end".
	 */
	@Override
	public boolean addMsg(ImMsg data) {
		if(data == null){
			return false;
		}
		try {
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			ContentValues values = new ContentValues();
			// 消息uid
			values.put("packet_id", data.getPacketId());
			// 所属用户
			values.put("account", account);
			values.put("groupid", data.getGroupid());
			// The stored date is the local insert time, not any time carried by the message.
			values.put("date", System.currentTimeMillis());
			values.put("body", data.getBody());
			values.put("status", data.getStatus());
			// 1 means sent and 2 means received. The readers treat every value other than 1 as
			// received.
			if (data.isSend()) {
				values.put("issend", 1);
			} else {
				values.put("issend", 2);
			}
			// 判断是否是群聊消息
			if (data.getChatRoomExtension() != null) {
				// For group messages, the user column holds the sender's jid rather than the
				// conversation peer. queryMsg relies on this to rebuild the sender.
				values.put("user", data.getChatRoomExtension()
						.getSenderJid());
			} else {
				values.put("user", data.getUser());
			}
			// Every branch here must stay in step with the switch in queryAllMsg and queryMsg. A
			// column written here under one attachmentType is read back under the same code there.
			// Changing a column or a code breaks rows already stored.
			Object att = data.getAttachment();
			if (att instanceof Attendance) {
				values.put("attachmentType", 11);

				values.put("localFileName1",
						((Attendance) att).getId());
				values.put("localFileName2",
						((Attendance) att).getAddr());
				values.put("netFileName1",
						((Attendance) att).getMemo());
				// The readers parse this back with Integer.valueOf, and bigfilesize with
				// Long.valueOf. Both must hold plain numbers.
				values.put("netFileName2",
						((Attendance) att).getAttendanceType());
				values.put("bigfilesize",
						((Attendance) att).getTime());
				LatLng latlng = ((Attendance) att).getLatlng();
				// Latitude and longitude share one text column, joined by ";". For example, 31.2
				// and 121.5 become "31.2;121.5", which the readers split on ";" back into two
				// doubles.
				values.put("smalfilesize", latlng.latitude
						+ ";" + latlng.longitude);
				values.put("data1",
						((Attendance) att).getFileLocalPath());
				values.put("data2",
						((Attendance) att).getFileNetPath());

			} else if (att instanceof Image) {
				// 存入数据库 消息内容类型
				values.put("attachmentType", 1);

				values.put("localFileName1",
						((Image) att).getLocalBigImage());
				values.put("localFileName2",
						((Image) att).getLocalSmallImage());
				values.put("netFileName1",
						((Image) att).getNetBigImage());
				values.put("netFileName2",
						((Image) att).getNetSmallImage());
				values.put("bigfilesize",
						((Image) att).getBigImageSize());
				values.put("smalfilesize",
						((Image) att).getSmallImageSize());
			} else if (att instanceof Video) {
				values.put("attachmentType", 2);

				values.put("localFileName1",
						((Video) att).getLocalFile());
				values.put("netFileName1",
						((Video) att).getNetFile());
				values.put("suffix", ((Video) att).getSuffix());
				values.put("bigfilesize",
						((Video) att).getSize());
			} else if (att instanceof Voice) {
				values.put("attachmentType", 3);
				values.put("localFileName1",
						((Voice) att).getLocalFile());
				values.put("netFileName1",
						((Voice) att).getNetFile());
				values.put("suffix", ((Voice) att).getSuffix());
				values.put("bigfilesize",
						((Voice) att).getSize());
				values.put("data1", ((Voice) att).getTime());

			} else if (att instanceof MyLocation) {
				values.put("attachmentType", 4);
				values.put("data1",
						((MyLocation) att).getLatitude());
				values.put("data2",
						((MyLocation) att).getLongitude());
				values.put("data3",
						((MyLocation) att).getPlaceName());

			} else if (att instanceof Vcard) {
				values.put("attachmentType", 5);

				values.put("data1",
						((Vcard) att).getVcardString());

			} else if (att instanceof VerifyExtension) {
				values.put("attachmentType", 6);
				values.put("data1",
						((VerifyExtension) att).getType());
			} else if (att instanceof File) {
				values.put("attachmentType", 7);
				values.put("localFileName1",
						((File) att).getLocalFile());
				values.put("netFileName1",
						((File) att).getNetFile());
				values.put("suffix", ((File)att).getFileName());
				values.put("bigfilesize",
						((File) att).getSize());
			} else if (att instanceof VideoChatInviteMsg) {
				// Only "refuse" and "end" are stored, under type 8. Every other invite state is
				// skipped. A null type throws here and the method returns false.
				if (((VideoChatInviteMsg) att).getMsg_Type().equals("refuse")
						|| ((VideoChatInviteMsg) att).getMsg_Type().equals(
								"end")) {
					values.put("attachmentType", 8);
					values.put("data1",
							((VideoChatInviteMsg) att).getId());
					values.put("data2",
							((VideoChatInviteMsg) att).getNickName());
					values.put("data3",
							((VideoChatInviteMsg) att).getMsg_Type());
					values.put("netFileName1",
							((VideoChatInviteMsg) att).getRoomId());
					values.put("netFileName2",
							((VideoChatInviteMsg) att).getTalktime());
				} else {

					// Counts as success so callers treat the skipped message as handled, even
					// though no row exists.
					return true;// 不统计
				}
			} else if (att instanceof Schedule) {
				values.put("attachmentType", 9);
				values.put("data1",
						((Schedule) att).getId());
				values.put("data2",
						((Schedule) att).getSubject());
				values.put("data3",
						((Schedule) att).getStartTime());
				values.put("netFileName1",
						((Schedule) att).getEndTime());
				values.put("netFileName2",
						((Schedule) att).getLocation());
				values.put("localFileName1",
						((Schedule) att).getScheduleType());
				values.put("localFileName2",
						((Schedule) att).getNote());
				values.put("suffix", 
						((Schedule) att).getRemindTime());
				// Members are flattened to "name,user;" pairs. Two members become "n1,u1;n2,u2;",
				// with a trailing ";". An empty member list stores "".
				StringBuffer sb = new StringBuffer();
				for (FriendInfo fi : ((Schedule) att).getMembers()) {
					sb.append(fi.getName()).append(",")
							.append(fi.getUser()).append(";");
				}
				values.put("bigfilesize", sb.toString());
			} else if (att instanceof Approval) {
				values.put("attachmentType", 10);
				
				values.put("data1",
						((Approval) att).getEventid());
				values.put("data2",
						((Approval) att).getTitle());
				values.put("data3",
						((Approval) att).getEventtype());
				values.put("netFileName1",
						((Approval) att).getUsername());
				values.put("netFileName2",
						((Approval) att).getAddtime());
				values.put("localFileName1",
						((Approval) att).getApprovalType());
				values.put("localFileName2",
						((Approval) att).getEventTypeName());
				values.put("suffix", 
						((Approval) att).getStatus());
				
			}
			SQLiteDatabase db = coreDatabase.getWritableDatabase();
			long id = db.insert("msg", null, values);
			if (id == -1) {
				return false;
			} else {
				// The row id is written back into the caller's object, so later lookups such as
				// queryMsg can find it.
				data.setId(id);
//				更新会话列表偏好设置
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				
				FenvatiaLog.d("entId=======>"+SharedPreferenceUtil
						.getStringValue(SharedPreferenceUtil.KEY_ENTID));
				// The preference key is the value stored under KEY_ENTID, not KEY_ENTID itself.
				// The value is the current time in yyyy-MM-dd'T'HH:mm:ssZ form.
				SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil
						.getStringValue(SharedPreferenceUtil.KEY_ENTID), dateFormat.format(new Date()));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	// 更新最近聊天消息内容
			public void updateSessionLastMsgByUserId(String userid, String msg_content) {
				// Does nothing for a null or empty userid or a null message content. Errors are
				// swallowed, and a userid with no session row changes nothing.
				try {
					if (userid != null && !userid.equals("")&&msg_content!=null) {
						SQLiteDatabase db = coreDatabase.getWritableDatabase();
						String sql = "update session set msg_content=? where user_id=?";
						db.execSQL(sql, new Object[] { msg_content, userid });
					}
				} catch (Exception e) {
				}

			}
	
	/**
	 * Returns every message for the current account. Never returns null. An exception part way
	 * through returns the rows read up to that point.
	 */
	public List<ImMsg> queryAllMsg() {
		List<ImMsg> result = new ArrayList<ImMsg>();
		try {
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String sqlStr = "select * from msg"
					+ " where account=?";
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			Cursor cursor = db.rawQuery(sqlStr, new String[] { account });
			if (null != cursor) {
				int idIndex = cursor.getColumnIndex("_id");
				int userIndex = cursor.getColumnIndex("user");
				int groupidIndex = cursor
						.getColumnIndex("groupid");
				int dateIndex = cursor.getColumnIndex("date");
				int attTypeIndex = cursor
						.getColumnIndex("attachmentType");
				int bodyIndex = cursor.getColumnIndex("body");
				int netFileName1Index = cursor
						.getColumnIndex("netFileName1");
				int netFileName2Index = cursor
						.getColumnIndex("netFileName2");
				int localFileName1Index = cursor
						.getColumnIndex("localFileName1");
				int localFileName2Index = cursor
						.getColumnIndex("localFileName2");
				int suffixIndex = cursor
						.getColumnIndex("suffix");
				int bigFileSizeIndex = cursor
						.getColumnIndex("bigfilesize");
				int smallFileSizeIndex = cursor
						.getColumnIndex("smalfilesize");
				int statusIndex = cursor
						.getColumnIndex("status");
				int issendIndex = cursor
				.getColumnIndex("issend");
				int dataIndex1 = cursor.getColumnIndex("data1");
				int dataIndex2 = cursor.getColumnIndex("data2");
				int dataIndex3 = cursor.getColumnIndex("data3");

				while (cursor.moveToNext()) {
					ImMsg tmp = new ImMsg();
					tmp.setId(cursor.getLong(idIndex));
					tmp.setGroupid(cursor.getString(groupidIndex));
					tmp.setUser(cursor.getString(userIndex));
					tmp.setSend(cursor.getInt(issendIndex)==1);

					tmp.setDate(cursor.getLong(dateIndex));
					tmp.setBody(cursor.getString(bodyIndex));
					tmp.setStatus(cursor.getInt(statusIndex));
					// Types 8, 9 and 10 are written by addMsg but have no case here. Those rows
					// come back with no attachment.
					switch (cursor.getInt(attTypeIndex)) {
					case 1:
						Image image = new Image();
						image.setBigImageSize(cursor.getString(bigFileSizeIndex));
						image.setSmallImageSize(cursor.getString(smallFileSizeIndex));
						image.setLocalBigImage(cursor.getString(localFileName1Index));
						image.setLocalSmallImage(cursor.getString(localFileName2Index));
						image.setNetBigImage(cursor.getString(netFileName1Index));
						image.setNetSmallImage(cursor.getString(netFileName2Index));
						image.setSuffix(cursor.getString(suffixIndex));
						tmp.setAttachment(image);
						break;
					case 2:
						Video video = new Video();
						video.setLocalFile(cursor.getString(localFileName1Index));
						video.setNetFile(cursor.getString(netFileName1Index));
						video.setSize(cursor.getString(bigFileSizeIndex));
						video.setSuffix(cursor.getString(suffixIndex));
						tmp.setAttachment(video);
						break;
					case 3:
						Voice voice = new Voice();
						voice.setLocalFile(cursor.getString(localFileName1Index));
						voice.setNetFile(cursor.getString(netFileName1Index));
						voice.setSize(cursor.getString(bigFileSizeIndex));
						voice.setSuffix(cursor.getString(suffixIndex));
						voice.setTime(cursor.getInt(dataIndex1));
						tmp.setAttachment(voice);
						break;
					case 4:
						MyLocation location = new MyLocation(
								cursor.getDouble(dataIndex1),cursor.getDouble(dataIndex2),
								cursor.getString(dataIndex3));
						tmp.setAttachment(location);
						break;
					case 5:
						Vcard vcard = new Vcard(cursor.getString(dataIndex1));
						tmp.setAttachment(vcard);
						break;
					case 6:
						VerifyExtension verifyExtension = new VerifyExtension();
						verifyExtension.setType(cursor.getString(dataIndex1));
						tmp.setAttachment(verifyExtension);
						tmp.setStatus(cursor.getInt(statusIndex));
						break;
					case 7:
						File file = new File(cursor.getString(netFileName1Index),
								cursor.getString(localFileName1Index),
								cursor.getString(suffixIndex),
								cursor.getString(bigFileSizeIndex));
						tmp.setAttachment(file);
						break;
					case 11:
						Attendance attendance = new Attendance();
						attendance.setAddr(cursor.getString(localFileName2Index));
						attendance.setAttendanceType(Integer.valueOf(cursor.getString(netFileName2Index)));
						attendance.setId(cursor.getString(localFileName1Index));
						
						// Expects the "lat;lng" form written by addMsg. Anything else throws,
						// which ends the read.
						String[] latLngStr = cursor.getString(smallFileSizeIndex).split(";");
						
						attendance.setLatlng(new LatLng(Double.valueOf(latLngStr[0]), Double.valueOf(latLngStr[1])));
						attendance.setMemo(cursor.getString(netFileName1Index));
						attendance.setTime(Long.valueOf(cursor.getString(bigFileSizeIndex)));
						attendance.setFileLocalPath(cursor.getString(dataIndex1));
						attendance.setFileNetPath(cursor.getString(dataIndex2));
						tmp.setAttachment(attendance);
						break;
					// Unknown types, and text messages with no attachment, keep only the common
					// fields.
					default:
						break;
					}
					result.add(tmp);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 通过msg主键查询msg
	 * 
	 * @param imMsgDatabaseId
	 */
	public ImMsg queryMsg(String imMsgDatabaseId) {
		// A missing id or any error yields an empty ImMsg, never null. Callers must check the id
		// rather than test for null.
		ImMsg result = new ImMsg();
		try {
			String sqlStr = "select * from msg"
					+ " where _id = ?";
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			Cursor cursor = db.rawQuery(sqlStr, new String[] { imMsgDatabaseId });
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("_id");
				int userIndex = cursor.getColumnIndex("user");
				int groupidIndex = cursor
						.getColumnIndex("groupid");
				int dateIndex = cursor.getColumnIndex("date");
				int attTypeIndex = cursor
						.getColumnIndex("attachmentType");
				int bodyIndex = cursor.getColumnIndex("body");
				int netFileName1Index = cursor
						.getColumnIndex("netFileName1");
				int netFileName2Index = cursor
						.getColumnIndex("netFileName2");
				int localFileName1Index = cursor
						.getColumnIndex("localFileName1");
				int localFileName2Index = cursor
						.getColumnIndex("localFileName2");
				int suffixIndex = cursor
						.getColumnIndex("suffix");
				int bigFileSizeIndex = cursor
						.getColumnIndex("bigfilesize");
				int smallFileSizeIndex = cursor
						.getColumnIndex("smalfilesize");
				int statusIndex = cursor
						.getColumnIndex("status");
				int issendIndex = cursor
				.getColumnIndex("issend");
				int dataIndex1 = cursor.getColumnIndex("data1");
				int dataIndex2 = cursor.getColumnIndex("data2");
				int dataIndex3 = cursor.getColumnIndex("data3");
				
				ImMsg tmp = new ImMsg();
				tmp.setId(cursor.getLong(idIndex));
				tmp.setGroupid(cursor.getString(groupidIndex));
				tmp.setUser(cursor.getString(userIndex));
				tmp.setSend(cursor.getInt(issendIndex)==1);
				tmp.setDate(cursor.getLong(dateIndex));
				
				tmp.setBody(cursor.getString(bodyIndex));
				tmp.setStatus(cursor.getInt(statusIndex));
				// 群聊消息补上发送者与群名信息
				if (tmp.getGroupid() != null) {
					// A non-null groupid marks a group message, so the sender and group name are
					// filled in from the user column and the group table.
					ChatRoomExtension cre = new ChatRoomExtension();
					cre.setSenderJid(cursor.getString(userIndex));
					// A matching friend sets the name and stops the loop. Until then each pass
					// sets the current user's own nickname. That nickname is what remains when no
					// friend matches, and an empty friend list leaves the name unset.
					for (FriendInfo f : MainActivity.friendsInfos) {
						if (f.getUser() != null
								&& cursor.getString(userIndex)
										.equals(f.getUser())) {
							cre.setSenderName(f.getName());
							break;
						}
						cre.setSenderName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
					}
					String groupName = queryGroupChatNameByGroupId(tmp.getGroupid());
					cre.setChatRoomName(groupName);
					tmp.setChatRoomExtension(cre);
				}

				// Keep this mapping identical to the switch in queryAllMsg and to the columns
				// written by addMsg.
				switch (cursor.getInt(attTypeIndex)) {
				case 1:
					Image image = new Image();
					image.setBigImageSize(cursor.getString(bigFileSizeIndex));
					image.setSmallImageSize(cursor.getString(smallFileSizeIndex));
					image.setLocalBigImage(cursor.getString(localFileName1Index));
					image.setLocalSmallImage(cursor.getString(localFileName2Index));
					image.setNetBigImage(cursor.getString(netFileName1Index));
					image.setNetSmallImage(cursor.getString(netFileName2Index));
					image.setSuffix(cursor.getString(suffixIndex));
					tmp.setAttachment(image);
					break;
				case 2:
					Video video = new Video();
					video.setLocalFile(cursor.getString(localFileName1Index));
					video.setNetFile(cursor.getString(netFileName1Index));
					video.setSize(cursor.getString(bigFileSizeIndex));
					video.setSuffix(cursor.getString(suffixIndex));
					tmp.setAttachment(video);
					break;
				case 3:
					Voice voice = new Voice();
					voice.setLocalFile(cursor.getString(localFileName1Index));
					voice.setNetFile(cursor.getString(netFileName1Index));
					voice.setSize(cursor.getString(bigFileSizeIndex));
					voice.setSuffix(cursor.getString(suffixIndex));
					voice.setTime(cursor.getInt(dataIndex1));
					tmp.setAttachment(voice);
					break;
				case 4:
					MyLocation location = new MyLocation(
							cursor.getDouble(dataIndex1),cursor.getDouble(dataIndex2),
							cursor.getString(dataIndex3));
					tmp.setAttachment(location);
					break;
				case 5:
					Vcard vcard = new Vcard(cursor.getString(dataIndex1));
					tmp.setAttachment(vcard);
					break;
				case 6:	
					VerifyExtension verifyExtension = new VerifyExtension();
					verifyExtension.setType(cursor.getString(dataIndex1));
					tmp.setAttachment(verifyExtension);
					tmp.setStatus(cursor.getInt(statusIndex));
					break;
				case 7:
					File file = new File(cursor.getString(netFileName1Index),
							cursor.getString(localFileName1Index),
							cursor.getString(suffixIndex),
							cursor.getString(bigFileSizeIndex));
					tmp.setAttachment(file);
					break;
				case 11:
					Attendance attendance = new Attendance();
					attendance.setAddr(cursor.getString(localFileName2Index));
					attendance.setAttendanceType(Integer.valueOf(cursor.getString(netFileName2Index)));
					attendance.setId(cursor.getString(localFileName1Index));
					
					String[] latLngStr = cursor.getString(smallFileSizeIndex).split(";");
					
					attendance.setLatlng(new LatLng(Double.valueOf(latLngStr[0]), Double.valueOf(latLngStr[1])));
					attendance.setMemo(cursor.getString(netFileName1Index));
					attendance.setTime(Long.valueOf(cursor.getString(bigFileSizeIndex)));
					attendance.setFileLocalPath(cursor.getString(dataIndex1));
					attendance.setFileNetPath(cursor.getString(dataIndex2));
					tmp.setAttachment(attendance);
					break;
				default:
					break;
				}
				result = tmp;
			}
		} catch (Exception e) {
		}
		return result;
	}

}
